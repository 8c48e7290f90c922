/*
 * Loads a task's subtasks from the local store and sends the task with them to the sync service,
 * logging the outcome instead of throwing.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.service.DataSyncService

internal suspend fun runTaskSync(
    repository: TaskRepository,
    task: Task,
    oldTaskName: String?,
    syncService: DataSyncService
) {
    val subTasks = repository.subTaskDao.getSubTasksByTaskIdSync(task.id)
    // A null oldTaskName falls back to task.name, so the old and new names match in the request.
    val effectiveOldTaskName = oldTaskName ?: task.name

    syncService.updateTaskWithSubTasks(task, effectiveOldTaskName, subTasks)
        .onSuccess {
            println("✅ 任务更新同步成功: $effectiveOldTaskName -> ${task.name} (含${subTasks.size}个子任务)")
        }.onFailure { e ->
            println("❌ 任务更新同步失败: ${task.name} - ${e.message}")
        }
}
