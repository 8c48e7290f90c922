/*
 * Sends a sub-task change to the server by re-reading its parent task and every sibling from the
 * local database and uploading them together. Both functions take the same lookup, upload and
 * print steps and differ only in their messages.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.TaskStatus
import com.obvetro.grownup.service.DataSyncService

/**
 * 同步更新后的子任务到服务器 - 通过更新整个父任务
 */
private suspend fun TaskRepository.syncUpdatedSubTask(subTask: SubTask, dataSyncService: DataSyncService) {
    val parentTask = taskDao.getTaskById(subTask.taskId)
    // Without a parent row there is nothing to upload, so it prints and stops.
    if (parentTask == null) {
        println("❌ 找不到父任务(ID=${subTask.taskId})，无法同步子任务: ${subTask.name}")
        return
    }
    // All siblings are sent, not only this one, because the upload takes the parent with its full
    // sub-task list.
    val allSubTasks = subTaskDao.getSubTasksByTaskIdSync(parentTask.id)
    val result = dataSyncService.updateTaskWithSubTasks(parentTask, parentTask.name, allSubTasks)
    result.onSuccess {
        println("✅ 子任务更新同步成功: ${subTask.name} (通过重新上传父任务${parentTask.name})")
    }
    result.onFailure { e ->
        println("❌ 子任务更新同步失败: ${subTask.name} - ${e.message}")
    }
}

/**
 * 同步子任务状态到服务器 - 通过更新整个父任务
 */
internal suspend fun TaskRepository.syncSubTaskStatus(
    subTask: SubTask,
    dataSyncService: DataSyncService,
    status: TaskStatus
) {
    // The status is not written here and only appears in the success message, so the local row
    // must already hold it before this call for the upload to carry it.
    val parentTask = taskDao.getTaskById(subTask.taskId)
    if (parentTask == null) {
        println("❌ 找不到父任务(ID=${subTask.taskId})，无法同步子任务状态: ${subTask.name}")
        return
    }
    val allSubTasks = subTaskDao.getSubTasksByTaskIdSync(parentTask.id)
    val result = dataSyncService.updateTaskWithSubTasks(parentTask, parentTask.name, allSubTasks)
    result.onSuccess {
        println("✅ 子任务状态同步成功: ${subTask.name} -> $status (通过重新上传父任务${parentTask.name})")
    }
    result.onFailure { e ->
        println("❌ 子任务状态同步失败: ${subTask.name} - ${e.message}")
    }
}
