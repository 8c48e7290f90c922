package com.obvetro.grownup.ui.games

/**
 * 一条绕口令：id（百位为难度，如 101）、难度（1=初级, 2=中级, 3=高级）和内容
 */
data class TongueTwister(
    @JvmField val id: Int,
    @JvmField val level: Int,
    @JvmField val content: String
)
