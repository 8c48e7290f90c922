/*
 * Builds a Task from the given values and inserts it into the local database only, returning the
 * ID the DAO assigns.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Task
import java.util.Date

internal suspend fun createTaskLocal(
    repository: TaskRepository,
    attributeType: AttributeType?,
    name: String,
    description: String,
    currentExp: Int,
    requiredExp: Int
): Long {
    val attrType = attributeType ?: AttributeType.INTELLIGENCE // 默认使用智力属性
    // slotIndex is -1 when no attribute type was passed and INTELLIGENCE was substituted, and 0
    // otherwise.
    val task = Task(
        name = name,
        description = description,
        attributeType = attrType,
        slotIndex = if (attributeType == null) -1 else 0,
        currentExp = currentExp,
        requiredExp = requiredExp,
        createdAt = Date()
    )
    // No remote sync happens here; the returned ID comes straight from insertTask.
    val taskId = repository.taskDao.insertTask(task)
    println("✅ 任务已创建（本地）: $name, ID=$taskId")
    return taskId
}
