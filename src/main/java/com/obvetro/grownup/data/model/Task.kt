/*
 * Room entity for a task held in a slot of an attribute type, with experience-based progress that
 * mirrors SubTask's.
 */
package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Example: currentExp 4 of requiredExp 10 gives 40%. A requiredExp of zero or below reports 100%.
 */
@Entity
data class Task(
    @PrimaryKey
    val id: Long = 0,
    val name: String,  // 任务名称
    val description: String = "",  // 详细描述
    val attributeType: AttributeType,  // 属性类别
    val slotIndex: Int,  // 属性下的槽位
    val status: TaskStatus = TaskStatus.INCOMPLETE,  // 任务状态
    val currentExp: Int = 0,  // 当前经验值
    val requiredExp: Int = 10,  // 完成所需经验值（默认为10）
    val createdAt: Date = Date(),
    val completedAt: Date? = null,
    val isActive: Boolean = true  // 是否生效
) {
    // 计算完成百分比 - 基于经验值
    val expProgressPercentage: Float
        get() = if (requiredExp > 0) (currentExp.toFloat() / requiredExp) * 100f else 100f
    
    // 判断是否可以标记为完成 - 基于经验值是否达到要求
    fun canMarkAsCompleted(subTasks: List<SubTask> = emptyList()): Boolean {
        // 基础经验值需要达到要求
        val basicCompletion = currentExp >= requiredExp
        
        // 如果使用了子任务，所有子任务也需要完成
        val subTaskCompletion = subTasks.all { it.isExpCompleted }
        
        // Example: a task at 10/10 with one subtask at 3/5 returns false. An empty list leaves
        // only the task's own experience deciding, because all() is true on an empty list.
        return basicCompletion && subTaskCompletion
    }
    
    // 判断是否达到经验值要求
    val isExpCompleted: Boolean
        get() = currentExp >= requiredExp
}
