/*
 * Deletes a sub-task, then redraws the fragment's sub-task list from a fresh repository read.
 */
package com.obvetro.grownup.ui.dashboard

import android.widget.Toast
import com.obvetro.grownup.data.model.SubTask

suspend fun deleteSubTask(fragment: TaskEditDialogFragment, subTask: SubTask) {
    try {
        fragment.taskRepository.deleteSubTask(subTask.id)
        
        // 重新加载子任务列表
        val subTasks = fragment.taskRepository.getSubTasksByTaskIdSync(fragment.task?.id ?: return)
        fragment.renderSubTasks(subTasks)
        
        println("子任务已删除: ${subTask.name}")
        Toast.makeText(fragment.requireContext(), "子任务已删除", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        println("删除子任务失败: ${e.message}")
        Toast.makeText(fragment.requireContext(), "删除子任务失败", Toast.LENGTH_SHORT).show()
    }
}
