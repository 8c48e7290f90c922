package com.obvetro.grownup.data.dao

/**
 * 用于获取活动历史记录的简化数据类
 */
data class ActivityHistoryItem(
    val description: String,
    val count: Int,
    val lastUsed: Long
)
