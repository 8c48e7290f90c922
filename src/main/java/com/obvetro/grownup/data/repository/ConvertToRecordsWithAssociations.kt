/*
 * Pairs each ActivityRecord with the names of its linked skill, task and subtask, looking them up
 * one record at a time through the repository's skillRepository and taskRepository.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.ActivityRecord

// 辅助方法：将ActivityRecord转换为ActivityRecordWithAssociations
    internal suspend fun convertToRecordsWithAssociations(
        repository: ActivityRecordRepository,
        records: List<ActivityRecord>
    ): List<com.obvetro.grownup.ui.statistics.ActivityRecordWithAssociations> {
        // The output keeps the input order with one entry per record, and an empty list returns an
        // empty list.
        return records.map { record ->
            val skillName = record.skillId?.let { repository.skillRepository?.getSkillById(it)?.name }
            val taskName = record.taskId?.let { repository.taskRepository?.getTaskById(it)?.name }
            val subTaskName = record.subTaskId?.let { repository.taskRepository?.getSubTaskById(it)?.name }
            
            com.obvetro.grownup.ui.statistics.ActivityRecordWithAssociations(
                record = record,
                skillName = skillName,
                taskName = taskName,
                subTaskName = subTaskName
            )
        }
    }
