package com.obvetro.grownup.data.model

// 自省问题数据类
data class ReflectionQuestion(
    val id: Int,
    val category: QuestionCategory,
    val text: String,
    val description: String = ""
)
