/*
 * Creates an ActivityRecord with no skill or task links, stores it through the repository's
 * activityRecordDao and returns the Long that the DAO's insert yields.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType

internal suspend fun addRecord(
        repository: ActivityRecordRepository,
        attributeType: AttributeType,
        description: String,
        expGained: Int,
        iconRes: Int? = null
    ): Long {
        val record = ActivityRecord(
            attributeType = attributeType,
            description = description,
            expGained = expGained,
            iconRes = iconRes
        )
        val id = repository.activityRecordDao.insert(record)
        // The log line runs only after insert returns, so a failing insert prints nothing.
        println("添加活动记录: $description -> ${attributeType.displayName} +$expGained EXP")
        return id
    }
