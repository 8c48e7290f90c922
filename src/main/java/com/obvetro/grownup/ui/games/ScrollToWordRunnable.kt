/*
 * Scrolls the English word list so that position sits 100 pixels below the top edge, then logs the
 * word id and level. As a Runnable, it can be posted to run later.
 */
package com.obvetro.grownup.ui.games

import androidx.recyclerview.widget.LinearLayoutManager

class ScrollToWordRunnable(
    val fragment: EnglishWordDialogFragment,
    val position: Int,
    val wordId: Int,
    val level: Int,
) : Runnable {
    override fun run() {
        // With any other layout manager the safe cast gives null and nothing scrolls, but the log
        // line still prints.
        val layoutManager = fragment.recyclerView.layoutManager as? LinearLayoutManager
        layoutManager?.scrollToPositionWithOffset(position, 100)
        println("英语学习：滚动到单词位置 - position=$position, id=$wordId, level=$level")
    }
}
