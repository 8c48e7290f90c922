/*
 * Asks the sync service to delete a sub-task by its ID and prints the outcome.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.service.DataSyncService

internal suspend fun deleteSubTaskSync(dataSyncService: DataSyncService, subTaskId: Long) {
    // Errors are printed, not rethrown to the caller.
    dataSyncService.deleteSubTask(subTaskId).fold(
        onSuccess = { println("✅ 子任务删除同步成功: ID=$subTaskId") },
        onFailure = { error -> println("❌ 子任务删除同步失败: ID=$subTaskId - ${error.message}") }
    )
}
