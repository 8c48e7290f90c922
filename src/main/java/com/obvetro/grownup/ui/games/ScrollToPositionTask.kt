/*
 * Scrolls the fragment's list so the item at position sits 100 px from the list's top edge. Both
 * modes perform the same scroll and differ only in the log line, and id is used only in logs.
 */
package com.obvetro.grownup.ui.games

import androidx.recyclerview.widget.LinearLayoutManager

class ScrollToPositionTask(
    private val fragment: IdiomDialogFragment,
    private val position: Int,
    private val id: Int,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            // 滚动到指定成语位置
            0 -> {
                // If the layout manager is not a LinearLayoutManager, the cast yields null and
                // nothing scrolls.
                val layoutManager = fragment.recyclerView.layoutManager as? LinearLayoutManager
                layoutManager?.scrollToPositionWithOffset(position, 100)
                println("成语学习：滚动到成语位置 - position=$position, id=$id")
            }
            // 恢复到上次查看的成语位置
            else -> {
                val layoutManager = fragment.recyclerView.layoutManager as? LinearLayoutManager
                layoutManager?.scrollToPositionWithOffset(position, 100)
                println("成语学习：自动滚动到上次查看的成语位置 - position=$position, id=$id")
            }
        }
    }
}
