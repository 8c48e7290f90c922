package com.obvetro.grownup.data.dao

/**
 * 每日活动统计
 */
data class DailyActivityStat(
    val date: String,
    val activityCount: Int,
    val totalExp: Int
)
