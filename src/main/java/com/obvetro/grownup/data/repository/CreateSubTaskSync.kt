/*
 * Syncs a new sub-task by turning its parent task and the parent's stored sub-tasks into one map
 * and updating the matching item of the remote "Tasks" list.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.service.DataSyncService

internal suspend fun createSubTaskSync(repository: TaskRepository, taskId: Long, dataSyncService: DataSyncService, name: String) {
    val parentTask = repository.taskDao.getTaskById(taskId)
    if (parentTask != null) {
        val currentSubTasks = repository.subTaskDao.getSubTasksByTaskIdSync(parentTask.id)
        // The map holds the parent together with every sub-task the DAO returned for it.
        val dataMap = dataSyncService.taskWithSubTasksToMap(parentTask, currentSubTasks)
        val whereClauses = mapOf("name" to parentTask.name) // 使用父任务名称作为查询条件
        // The outcome is only printed, not returned to the caller.
        dataSyncService.updateListItem("Tasks", dataMap, whereClauses).fold(
            onSuccess = { println("✅ 子任务创建同步成功: $name (通过重新上传父任务${parentTask.name})") },
            onFailure = { error -> println("❌ 子任务创建同步失败: $name - ${error.message}") }
        )
    } else {
        // With no local parent task, nothing is uploaded.
        println("❌ 找不到父任务(ID=${taskId})，无法同步子任务: $name")
    }
}
