/*
 * Task-level counterpart of the subtask flow: stores the status and completion time, rereads the
 * task, and hands it to runTaskStatusSync on a detached IO coroutine when a sync service is set.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.TaskStatus
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun runTaskStatusUpdate(
    repository: TaskRepository,
    taskId: Long,
    status: TaskStatus
) {
    val completedAt = if (status == TaskStatus.COMPLETED) Date() else null
    repository.taskDao.updateTaskStatus(taskId, status, completedAt?.time)
    println("更新任务$taskId 状态为: $status")

    // The task is read after the write, and sync is skipped silently when the task or the service
    // is missing.
    repository.taskDao.getTaskById(taskId)?.let { task ->
        repository.dataSyncService?.let { syncService ->
            CoroutineScope(Dispatchers.IO).launch {
                runTaskStatusSync(syncService, task, status)
            }
        }
    }
}
