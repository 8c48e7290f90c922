package com.obvetro.grownup.ui.games

/*
 * 英语单词
 */

data class EnglishWord(
    val wordId: Int,
    val word: String,
    val level: Int) {     // 词汇等级
}
