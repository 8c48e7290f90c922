/*
 * Sends an updated task to the sync service and prints whether the upload succeeded or failed.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.service.DataSyncService

/**
 * 同步更新任务
 */
internal suspend fun addExpToTaskSync(dataSyncService: DataSyncService, updatedTask: Task) {
    // The Result is consumed by fold, so a failure is logged but not passed back to the caller.
    dataSyncService.updateTask(updatedTask).fold(
        onSuccess = { println("✅ 任务经验同步成功: ${updatedTask.name}") },
        onFailure = { error -> println("❌ 任务经验同步失败: ${updatedTask.name} - ${error.message}") }
    )
}
