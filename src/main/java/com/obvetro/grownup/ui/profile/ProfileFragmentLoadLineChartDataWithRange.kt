package com.obvetro.grownup.ui.profile

/**
 * 加载折线图数据（带时间范围）
 */
private fun ProfileFragment.loadLineChartDataWithRange(timeRange: ProfileFragment.TimeRange) {
    try {
        statsViewModel().updateTimeRange(timeRange)
        
        // 观察LiveData获取图表数据
        statsViewModel().chartData.observe(viewLifecycleOwner) { chartData ->
            if (chartData.values.any { it.isNotEmpty() }) {
                // One non-empty series is enough to draw the chart.
                barChartHelper.setupLineChart(chartData)
            } else {
                showEmptyLineChart()
            }
        }
    } catch (e: Exception) {
        // This catches errors raised while subscribing, not errors inside the later observer
        // callback.
        println("加载折线图数据异常: ${e.message}")
        e.printStackTrace()
        showEmptyLineChart()
    }
}
