package com.obvetro.grownup.ui.profile

/**
 * 加载折线图数据（带时间范围）
 */
internal fun ProfileFragment.loadLineChartDataWithRange(timeRange: ProfileFragment.TimeRange) {
    try {
        // The points arrive through statisticsViewModel.lineChartData, which the fragment observes
        // once (ProfileDataCallback mode 8); an empty result shows the no-data state there.
        statisticsViewModel.loadLineChartData(timeRange)
    } catch (e: Exception) {
        // This catches errors raised while starting the load, not errors inside the later observer
        // callback.
        println("加载折线图数据异常: ${e.message}")
        e.printStackTrace()
        showNoChartData()
    }
}
