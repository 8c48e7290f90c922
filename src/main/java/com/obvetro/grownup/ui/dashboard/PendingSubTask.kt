package com.obvetro.grownup.ui.dashboard

/**
 * 暂存的子任务数据类（创建模式下使用）
 */
data class PendingSubTask(
    val name: String,
    val description: String,
    val requiredExp: Int
)
