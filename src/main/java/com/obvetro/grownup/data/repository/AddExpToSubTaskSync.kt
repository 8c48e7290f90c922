/*
 * Syncs a sub-task's experience change by re-uploading its parent task together with all of the
 * parent's stored sub-tasks, then prints whether that upload worked.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.service.DataSyncService

internal suspend fun addExpToSubTaskSync(repository: TaskRepository, updatedSubTask: SubTask, dataSyncService: DataSyncService) {
    val parentSubTask = updatedSubTask.taskId.let { repository.taskDao.getTaskById(it) }
    if (parentSubTask != null) {
        // Re-reads the stored sub-tasks so the upload carries the parent's full current list, not
        // only the changed sub-task.
        val currentSubTasks = repository.subTaskDao.getSubTasksByTaskIdSync(parentSubTask.id)
        // The Result is only printed here; nothing is returned or rethrown, so the caller cannot
        // see a failed sync.
        dataSyncService.updateTaskWithSubTasks(parentSubTask, parentSubTask.name, currentSubTasks).fold(
            onSuccess = { println("✅ 子任务经验同步成功: ${updatedSubTask.name} (通过重新上传父任务${parentSubTask.name})") },
            onFailure = { error -> println("❌ 子任务经验同步失败: ${updatedSubTask.name} - ${error.message}") }
        )
    } else {
        println("❌ 找不到父任务(ID=${updatedSubTask.taskId})，无法同步子任务经验: ${updatedSubTask.name}")
    }
}
