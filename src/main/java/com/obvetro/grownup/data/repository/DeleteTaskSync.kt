/*
 * Removes a task from the remote "Tasks" list, finding it by name rather than by ID, and prints
 * the outcome.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.service.DataSyncService

internal suspend fun deleteTaskSync(dataSyncService: DataSyncService, taskName: String) {
    // The task's name is the only match condition sent to the service.
    val whereClauses = mapOf("name" to taskName)
    dataSyncService.deleteListItem("Tasks", whereClauses).fold(
        onSuccess = { println("✅ 任务删除同步成功: $taskName") },
        onFailure = { error -> println("❌ 任务删除同步失败: $taskName - ${error.message}") }
    )
}
