/*
 * Stores an ActivityRecord that may reference a skill, a task and a subtask, each of which may be
 * null. It then logs which links were set and returns the id from the DAO insert.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType

// 支持技能、任务和子任务的活动记录函数
internal suspend fun addRecordWithAll(
        repository: ActivityRecordRepository,
        attributeType: AttributeType,
        skillId: Long?,
        taskId: Long?,
        subTaskId: Long?,
        description: String,
        expGained: Int,
        iconRes: Int? = null
    ): Long {
        val record = ActivityRecord(
            attributeType = attributeType,
            skillId = skillId,
            taskId = taskId,
            subTaskId = subTaskId,
            description = description,
            expGained = expGained,
            iconRes = iconRes
        )
        val id = repository.activityRecordDao.insert(record)
        // A null id becomes an empty string, which the filter drops. For skillId 3, a null taskId
        // and subTaskId 9, the result is " 技能ID: 3, 子任务ID: 9,", trailing comma included.
        val associations = listOf(
            skillId?.let { " 技能ID: $it," } ?: "",
            taskId?.let { " 任务ID: $it," } ?: "",
            subTaskId?.let { " 子任务ID: $it," } ?: ""
        ).filter { it.isNotEmpty() }.joinToString("")
        // When all three ids are null the suffix stays empty, so no parentheses are printed.
        val associationInfo = if (associations.isNotEmpty()) " ($associations)" else ""
        println("添加活动记录: $description -> ${attributeType.displayName} +$expGained EXP$associationInfo")
        return id
    }
