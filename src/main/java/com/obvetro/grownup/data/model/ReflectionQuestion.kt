package com.obvetro.grownup.data.model

// 自省问题数据类
data class ReflectionQuestion(
    val id: Int,
    val category: QuestionCategory,
    val name: String,
    val question: String
) {
    // The trait's name is the heading (and what the summary lists); the question stands beneath it.
    val text: String get() = name
    val description: String get() = question
}
