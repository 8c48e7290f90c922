/*
 * Decides whether the fragment's current task may be finished and shows the matching prompt.
 * Experience is the hard gate: below requiredExp the user only gets a toast. Once experience is
 * met, unfinished sub-tasks bring up a warning dialog and otherwise a plain confirmation appears.
 * Both positive buttons use the same TaskConfirmListener, so the completion itself happens there
 * and not here.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.AlertDialog
import android.widget.Toast

suspend fun completeTask(fragment: TaskEditDialogFragment) {
    try {
        val currentTask = fragment.task ?: return
        
        // 检查子任务状态
        val subTasks = fragment.taskRepository.getSubTasksByTaskIdSync(currentTask.id)
        val canCompleteByExp = currentTask.currentExp >= currentTask.requiredExp
        // A task with no sub-tasks is never blocked by this check.
        val canCompleteBySubTask = subTasks.isEmpty() || subTasks.all { it.isExpCompleted }
        
        // 如果无法完结，显示提示
        if (!canCompleteByExp) {
            // Sub-task state only changes the wording here, and the toast is shown either way.
            val message = if (!canCompleteBySubTask) {
                "任务经验值未达到要求，且还有子任务经验值未完成"
            } else {
                "任务经验值未达到要求（${currentTask.currentExp}/${currentTask.requiredExp}）"
            }
            Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show()
            return
        }
        
        // 如果经验达到但子任务未完成，提供选择
        if (!canCompleteBySubTask) {
            // Counts the sub-tasks still open, for example 2 of 5, for the warning text.
            val incompleteCount = subTasks.count { !it.isExpCompleted }
            val builder = AlertDialog.Builder(fragment.requireContext())
                .setTitle("提示")
                .setMessage("当前还有${incompleteCount}个子任务的经验值未完成，确定要完结任务吗？")
                .setPositiveButton("依然完结", TaskConfirmListener(fragment, currentTask, 1))
                .setNegativeButton("取消", null)
            builder.show()
            return
        }
        
        // 确认完结对话框
        val confirmMessage = "确认要完结任务「${currentTask.name}」吗？完结后将无法编辑任务内容。"
        AlertDialog.Builder(fragment.requireContext())
            .setTitle("完结任务")
            .setMessage(confirmMessage)
            .setPositiveButton("确认完结", TaskConfirmListener(fragment, currentTask, 1))
            .setNegativeButton("取消", null)
            .show()
    } catch (e: Exception) {
        println("切换任务状态失败: ${e.message}")
        Toast.makeText(fragment.requireContext(), "操作失败", Toast.LENGTH_SHORT).show()
    }
}
