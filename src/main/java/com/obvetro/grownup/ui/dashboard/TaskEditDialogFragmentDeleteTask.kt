/*
 * Deletes the task, notifies the caller through onSaved and closes the fragment before showing a
 * toast.
 */
package com.obvetro.grownup.ui.dashboard

import android.widget.Toast
import com.obvetro.grownup.data.model.Task

suspend fun deleteTask(fragment: TaskEditDialogFragment, currentTask: Task) {
    try {
        fragment.taskRepository.deleteTask(currentTask.id)
        // onSaved is optional; a null callback is skipped and dismissal still goes ahead.
        fragment.onSaved?.invoke()
        fragment.dismiss()
        println("任务已删除: ${currentTask.name}")
        Toast.makeText(fragment.requireContext(), "任务已删除", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        println("删除任务失败: ${e.message}")
        Toast.makeText(fragment.requireContext(), "删除任务失败", Toast.LENGTH_SHORT).show()
    }
}
