/*
 * Stores an ActivityRecord tied to a required task and an optional subtask, logs it and returns
 * the id from the DAO insert. Unlike in addRecordWithAll, taskId cannot be null here.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType

// 支持任务关联的活动记录函数
internal suspend fun addRecordWithTask(
        repository: ActivityRecordRepository,
        attributeType: AttributeType,
        taskId: Long,
        subTaskId: Long?,
        description: String,
        expGained: Int,
        iconRes: Int? = null
    ): Long {
        val record = ActivityRecord(
            attributeType = attributeType,
            taskId = taskId,
            subTaskId = subTaskId,
            description = description,
            expGained = expGained,
            iconRes = iconRes
        )
        val id = repository.activityRecordDao.insert(record)
        // For taskId 4 and subTaskId 7 the log ends "(任务ID: 4, 子任务ID: 7)"; a null subtask leaves
        // only the task id.
        val subTaskInfo = subTaskId?.let { ", 子任务ID: $it" } ?: ""
        println("添加活动记录: $description -> ${attributeType.displayName} +$expGained EXP (任务ID: $taskId$subTaskInfo)")
        return id
    }
