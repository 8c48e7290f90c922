/*
 * Writes a subtask's new status and completion time locally, then rereads the row and, if a sync
 * service exists, starts a background IO coroutine to push it without waiting for the push to
 * finish.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.TaskStatus
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun runSubTaskStatusUpdate(
    repository: TaskRepository,
    subTaskId: Long,
    status: TaskStatus
) {
    // Only COMPLETED stamps the current time; every other status passes null as the completion
    // millis.
    val completedAt = if (status == TaskStatus.COMPLETED) Date() else null
    repository.subTaskDao.updateSubTaskStatus(subTaskId, status, completedAt?.time)
    println("更新子任务$subTaskId 状态为: $status")

    repository.subTaskDao.getSubTaskById(subTaskId)?.let { subTask ->
        repository.dataSyncService?.let { syncService ->
            CoroutineScope(Dispatchers.IO).launch {
                repository.syncSubTaskStatus(subTask, syncService, status)
            }
        }
    }
}
