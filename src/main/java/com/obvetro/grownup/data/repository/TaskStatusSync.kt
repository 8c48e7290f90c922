/*
 * Pushes an updated task to the sync service and logs either success or the error message; a
 * failure is only logged and never rethrown to the caller.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.TaskStatus
import com.obvetro.grownup.service.DataSyncService

internal suspend fun runTaskStatusSync(
    syncService: DataSyncService,
    task: Task,
    status: TaskStatus
) {
    syncService.updateTask(task)
        .onSuccess {
            println("✅ 任务状态同步成功: ${task.name} -> $status")
        }.onFailure { e ->
            println("❌ 任务状态同步失败: ${task.name} - ${e.message}")
        }
}
