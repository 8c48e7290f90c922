package com.obvetro.grownup.ui.games

// 数据类
data class Idiom(
    val id: Int,
    val idiom: String
)
