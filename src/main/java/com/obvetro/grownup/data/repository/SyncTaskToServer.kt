/*
 * Turns a task and its sub-tasks into one map and adds it as a new item in the "Tasks" list
 * through the sync service, printing success or failure.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.service.DataSyncService

private suspend fun syncTaskToServer(dataSyncService: DataSyncService, task: Task, subTasks: List<SubTask>) {
    val taskData = dataSyncService.taskWithSubTasksToMap(task, subTasks)
    val result = dataSyncService.addListItem("Tasks", taskData)
    result.onSuccess {
        println("✅ 任务同步成功: ${task.name} (含${subTasks.size}个子任务)")
    }
    result.onFailure { e ->
        println("❌ 任务同步失败: ${task.name} - ${e.message}")
    }
}
