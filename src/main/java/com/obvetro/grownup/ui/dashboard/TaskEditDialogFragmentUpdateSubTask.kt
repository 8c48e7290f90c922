/*
 * Saves a subtask's new name, description and required experience as a copy through
 * taskRepository, in the fragment's lifecycleScope. Then it reloads and re-renders the subtasks of
 * the fragment's current task. Cancellation is rethrown, and any other failure shows a toast.
 */
package com.obvetro.grownup.ui.dashboard

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.data.model.SubTask
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

fun TaskEditDialogFragment.updateSubTask(subTask: SubTask, newName: String, newDescription: String, newRequiredExp: Int) {
    val lifecycleScope = lifecycleScope
    lifecycleScope.launch {
        try {
            // copy keeps the id, status and other fields unchanged.
            val updatedSubTask = subTask.copy(
                name = newName,
                description = newDescription,
                requiredExp = newRequiredExp
            )

            taskRepository.updateSubTask(updatedSubTask)
            println("📝 子任务已更新: ${subTask.name} -> $newName, 经验值: ${subTask.requiredExp} -> $newRequiredExp")
            
            // 只更新UI显示，不重新加载整个任务数据
            // 重新加载子任务列表
            val taskId = task?.id ?: return@launch
            val updatedSubTasks = taskRepository.getSubTasksByTaskIdSync(taskId)
            renderSubTasks(updatedSubTasks)
            
            println("子任务更新成功: $newName")
            Toast.makeText(requireContext(), "子任务更新成功", Toast.LENGTH_SHORT).show()

        } catch (e: CancellationException) {
            // Rethrown so that cancellation passes through instead of showing the failure toast.
            throw e
        } catch (e: Exception) {
            println("更新子任务失败: ${e.message}")
            Toast.makeText(requireContext(), "更新子任务失败", Toast.LENGTH_SHORT).show()
        }
    }
}
