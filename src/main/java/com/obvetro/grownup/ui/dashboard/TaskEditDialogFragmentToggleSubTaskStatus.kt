/*
 * Flips a subtask between completed and incomplete in the fragment's lifecycleScope. The change is
 * stored through taskRepository. Then only the subtask list of the fragment's current task is
 * reloaded and re-rendered.
 */
package com.obvetro.grownup.ui.dashboard

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.TaskStatus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import java.util.Date

internal fun TaskEditDialogFragment.toggleSubTaskStatus(subTask: SubTask) {
    val lifecycleScope = lifecycleScope
    lifecycleScope.launch {
        try {
            // Any status other than COMPLETED becomes COMPLETED.
            val newStatus = if (subTask.status == TaskStatus.COMPLETED) {
                TaskStatus.INCOMPLETE
            } else {
                TaskStatus.COMPLETED
            }

            val updatedSubTask = subTask.copy(
                status = newStatus,
                completedAt = if (newStatus == TaskStatus.COMPLETED) Date() else null
            )

            taskRepository.updateSubTask(updatedSubTask)
            
            // 只更新UI显示，不重新加载整个任务数据
            val taskId = task?.id ?: return@launch
            val updatedSubTasks = taskRepository.getSubTasksByTaskIdSync(taskId)
            renderSubTasks(updatedSubTasks)
            
            println("子任务状态更新: ${subTask.name} -> ${if (newStatus == TaskStatus.COMPLETED) "已完成" else "未完成"}")

        } catch (e: CancellationException) {
            // Cancellation is rethrown so it is not reported as a failed update.
            throw e
        } catch (e: Exception) {
            println("更新子任务状态失败: ${e.message}")
            Toast.makeText(requireContext(), "更新子任务状态失败", Toast.LENGTH_SHORT).show()
        }
    }
}
