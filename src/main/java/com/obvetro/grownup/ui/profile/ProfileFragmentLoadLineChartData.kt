/*
 * Loads time-based activity stats, which arrive as either daily or weekly entries. The first
 * entry's type decides how the whole list is mapped into chart points, labelled by date or by
 * week, which are then passed to ProfileDataCallback mode 8. Empty results and exceptions show the
 * no-data state.
 */
package com.obvetro.grownup.ui.profile

import com.obvetro.grownup.data.dao.DailyActivityStat
import com.obvetro.grownup.data.dao.WeeklyActivityStat
import com.obvetro.grownup.data.repository.DailyChartDataPoint

/**
 * 加载折线图数据（使用ActivityRecord数据）
 */
private suspend fun ProfileFragment.loadLineChartData() {
    try {
        val timeBasedStats = activityRecordRepository.getTimeBasedActivityStats()
        
        if (timeBasedStats.isNotEmpty()) {
            // The when has no else branch, so a first element of any other type renders nothing.
            when (timeBasedStats.first()) {
                is DailyActivityStat -> {
                    // An unchecked cast; a mixed list would fail while mapping and fall into the
                    // catch below.
                    @Suppress("UNCHECKED_CAST")
                    ProfileDataCallback(this, 8)((timeBasedStats as List<DailyActivityStat>).map { DailyChartDataPoint(it.date, it.totalExp, it.activityCount) })
                }
                is WeeklyActivityStat -> {
                    @Suppress("UNCHECKED_CAST")
                    ProfileDataCallback(this, 8)((timeBasedStats as List<WeeklyActivityStat>).map { DailyChartDataPoint(it.week, it.totalExp, it.activityCount) })
                }
            }
        } else {
            showNoChartData()
        }
    } catch (e: Exception) {
        println("加载折线图数据异常: ${e.message}")
        e.printStackTrace()
        showNoChartData()
    }
}
