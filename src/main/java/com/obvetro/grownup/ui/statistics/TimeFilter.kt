package com.obvetro.grownup.ui.statistics

/**
 * 统计时间范围（本周 / 本月 / 全部）。The name is saved as "ProfileFragment".last_time_filter.
 */
enum class TimeFilter(val displayName: String) {
    THIS_WEEK("本周"),
    THIS_MONTH("本月"),
    ALL_TIME("全部")
}
