package com.obvetro.grownup.ui.games

// 数据类
data class Idiom(
    val idiomId: Int,
    val idiomText: String,
    val idiomExplanation: String? = null,
    val learnMarkCount: Long = 0
)
