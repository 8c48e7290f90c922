package com.obvetro.grownup.data.model

/**
 * Status is stored separately from exp, so nothing here forces COMPLETED to match isExpCompleted.
 */
enum class TaskStatus {
    INCOMPLETE,  // 未完成
    COMPLETED,   // 已完成
    FAILED,      // 取消完成（TaskRepository 的状态更新使用）
    TERMINATED   // 已中断
}
