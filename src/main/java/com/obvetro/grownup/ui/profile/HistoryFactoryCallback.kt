/*
 * Acts as a no-argument callback whose result depends on type: 0 returns a
 * StatisticsViewModelFactory built from the fragment's context, and any other value clears the
 * fragment's records, calls loadMoreData and returns Unit.
 */
package com.obvetro.grownup.ui.profile

import com.obvetro.grownup.ui.statistics.StatisticsViewModelFactory

class HistoryFactoryCallback(private val fragment: ActivityHistoryDialogFragment, private val type: Int) :
    (() -> Any) {
    override fun invoke(): Any {
        when (type) {
            0 -> {
                return StatisticsViewModelFactory(fragment.requireContext())
            }

            else -> {
                // 刷新历史记录列表
                println("收到删除回调，开始刷新历史记录列表")
                fragment.clearRecords()
                fragment.loadMoreData() // 使用现有的刷新方法
                println("历史记录列表已刷新")
                return Unit
            }
        }
    }
}
