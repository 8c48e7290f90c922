/*
 * Room entity for one step under a task, linked by taskId, whose progress is measured in
 * experience points; its percentage and completion flag are both derived from currentExp and
 * requiredExp.
 */
package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Example: currentExp 3 of requiredExp 5 gives 60%, and 7 of 5 gives 140%. A requiredExp of zero
 * or below always reports 100%.
 */
@Entity
data class SubTask(
    @PrimaryKey
    val id: Long = 0,
    val taskId: Long,  // 关联的主任务ID
    val name: String,  // 子任务名称
    val description: String = "",  // 详细描述
    val status: TaskStatus = TaskStatus.INCOMPLETE,
    val currentExp: Int = 0,  // 当前经验值
    val requiredExp: Int = 5,  // 完成所需经验值（默认5）
    val createdAt: Date = Date(),
    val completedAt: Date? = null,
    val isActive: Boolean = true,  // 是否生效
    val sortOrder: Int = 0  // 排序顺序
) {
    // 计算完成百分比 - 基于经验值
    val expProgressPercentage: Float
        get() = if (requiredExp > 0) (currentExp.toFloat() / requiredExp) * 100f else 100f
    
    // 判断是否可以标记为完成 - 基于经验值是否达到要求
    val isExpCompleted: Boolean
        get() = currentExp >= requiredExp
}
