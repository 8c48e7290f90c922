/*
 * Stores an ActivityRecord that may be linked to a skill, logs it and returns the id from the
 * activityRecordDao insert. The task and subtask fields are left at the ActivityRecord defaults.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType

// 支持技能关联的活动记录函数
internal suspend fun addRecordWithSkill(
        repository: ActivityRecordRepository,
        attributeType: AttributeType,
        skillId: Long?,
        description: String,
        expGained: Int,
        iconRes: Int? = null
    ): Long {
        val record = ActivityRecord(
            attributeType = attributeType,
            skillId = skillId,
            description = description,
            expGained = expGained,
            iconRes = iconRes
        )
        val id = repository.activityRecordDao.insert(record)
        // A null skillId leaves the log without a skill suffix; skillId 5 appends " (技能ID: 5)".
        val skillInfo = skillId?.let { " (技能ID: $it)" } ?: ""
        println("添加活动记录: $description -> ${attributeType.displayName} +$expGained EXP$skillInfo")
        return id
    }
