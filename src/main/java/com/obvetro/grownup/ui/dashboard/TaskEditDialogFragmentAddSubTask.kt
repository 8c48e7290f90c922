/*
 * Adds a sub-task only if its required experience fits in what the parent task's existing
 * sub-tasks leave unclaimed, then re-reads the list from the repository and hands it to
 * renderSubTasks. The dialog is dismissed only on success, so a rejected or failed entry stays
 * open for editing.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.AlertDialog
import android.widget.Toast
import com.obvetro.grownup.data.model.Task

private suspend fun addSubTask(
    fragment: TaskEditDialogFragment, task: Task,
    requiredExp: Int, name: String, description: String, dialog: AlertDialog
) {
    try {
        // 检查子任务经验值总和是否超过主任务剩余经验值
        val existingSubTasks = fragment.taskRepository.getSubTasksByTaskIdSync(task.id)
        val totalSubTaskExp = existingSubTasks.sumOf { it.requiredExp }
        // Example: the task needs 100 and its sub-tasks hold 30 and 50, so 20 remains; asking for
        // 20 passes, while 21 is rejected.
        val remainingExp = task.requiredExp - totalSubTaskExp
        
        if (requiredExp > remainingExp) {
            Toast.makeText(
                fragment.requireContext(),
                "子任务所需经验值（${requiredExp}）超过主任务剩余经验值（${remainingExp}）",
                Toast.LENGTH_LONG
            ).show()
            return
        }
        
        fragment.taskRepository.createSubTask(task.id, name, description, requiredExp)
        
        // 重新加载子任务列表
        val subTasks = fragment.taskRepository.getSubTasksByTaskIdSync(task.id)
        fragment.renderSubTasks(subTasks)
        
        println("子任务创建成功: ${name} (需要经验: ${requiredExp}, 剩余: ${remainingExp - requiredExp})")
        Toast.makeText(fragment.requireContext(), "子任务创建成功", Toast.LENGTH_SHORT).show()
        dialog.dismiss()
    } catch (e: Exception) {
        println("创建子任务失败: ${e.message}")
        Toast.makeText(fragment.requireContext(), "创建子任务失败", Toast.LENGTH_SHORT).show()
    }
}
