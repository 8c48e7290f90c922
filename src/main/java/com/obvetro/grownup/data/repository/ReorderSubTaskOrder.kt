/*
 * Saves each sub-task's position in the given list as its local order. If a sync service is set,
 * it then re-uploads the parent task with all its sub-tasks in a background IO coroutine, and only
 * prints the outcome.
 */
package com.obvetro.grownup.data.repository

import kotlinx.coroutines.launch

/**
 * 子任务排序：更新本地顺序并同步到服务器。
 */
internal suspend fun TaskRepository.reorderSubTaskOrder(subTaskIds: List<Long>) {
    // The list index becomes the stored order, e.g. ids [7, 3, 9] give 7→0, 3→1, 9→2.
    subTaskIds.forEachIndexed { index, subTaskId ->
        subTaskDao.updateSubTaskOrder(subTaskId, index)
    }
    if (subTaskIds.isNotEmpty()) {
        // Only the first id is used to find the parent, so all ids are expected to share one
        // parent task.
        val firstSubTaskId = subTaskIds[0]
        val subTask = subTaskDao.getSubTaskById(firstSubTaskId)
        val service = dataSyncService
        if (subTask != null && service != null) {
            // The new scope is not tied to the caller, so this function returns before the upload
            // ends and sees no errors from it.
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                val parentTask = taskDao.getTaskById(subTask.taskId)
                if (parentTask != null) {
                    // This re-read runs after the order updates above, so the upload carries the
                    // new order.
                    val allSubTasks = subTaskDao.getSubTasksByTaskIdSync(parentTask.id)
                    val result = service.updateTaskWithSubTasks(parentTask, parentTask.name, allSubTasks)
                    result.onSuccess {
                        println("✅ 子任务排序同步完成: ${subTaskIds.size}个子任务 (通过重新上传父任务${parentTask.name})")
                    }
                    result.onFailure { e ->
                        println("❌ 子任务排序同步失败: ${e.message}")
                    }
                } else {
                    println("❌ 找不到父任务(ID=${subTask.taskId})，无法同步子任务排序")
                }
            }
        }
    }
}
