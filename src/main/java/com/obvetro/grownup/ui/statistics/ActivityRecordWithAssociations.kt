package com.obvetro.grownup.ui.statistics

import com.obvetro.grownup.data.model.ActivityRecord

/**
 * 活动记录及其关联信息（包含技能、任务、子任务名称）
 */
data class ActivityRecordWithAssociations(
    val record: ActivityRecord,
    val skillName: String?,
    val taskName: String?,
    val subTaskName: String?
)
