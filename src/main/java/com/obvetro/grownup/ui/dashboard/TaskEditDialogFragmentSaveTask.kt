/*
 * Validates a task name and required experience, then passes them to performTaskSave. The check
 * runs in the fragment's lifecycleScope. First it asks taskRepository whether the name is taken,
 * skipping the task being edited. In create mode the task is then saved at once. In edit mode the
 * task is reloaded, stored in the fragment's task field, and checked against the experience its
 * subtasks need before saving.
 */
package com.obvetro.grownup.ui.dashboard

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal fun TaskEditDialogFragment.saveTask(taskName: String, requiredExp: Int, taskDescription: String) {
    lifecycleScope.launch {
        try {
            // 验证任务名称是否已存在
            val isNameExists = if (createMode) {
                // 创建模式：检查所有任务
                taskRepository.isTaskNameExists(taskName)
            } else {
                // 编辑模式：排除当前任务本身
                val currentTaskId = arguments?.getLong("task_id") ?: 0L
                taskRepository.isTaskNameExistsExcludingId(taskName, currentTaskId)
            }

            if (isNameExists) {
                // The field error and the toast both report the clash, and the return skips
                // saving.
                layoutTaskName.error = "任务名称「$taskName」已存在"
                Toast.makeText(
                    requireContext(),
                    "任务名称「$taskName」已存在，请选择其他名称",
                    Toast.LENGTH_LONG
                ).show()
                return@launch
            }

            if (createMode) {
                // 创建模式：名称验证通过后直接保存
                performTaskSave(taskName, 0, requiredExp, taskDescription)
                return@launch
            }

            // 编辑模式：获取原任务数据
            val taskId = arguments?.getLong("task_id") ?: return@launch
            val loadedTask = taskRepository.getTaskById(taskId)
            if (loadedTask == null) {
                Toast.makeText(requireContext(), "任务不存在", Toast.LENGTH_SHORT).show()
                return@launch
            }
            task = loadedTask

            // 保持当前经验值不变
            val currentExp = loadedTask.currentExp
            println("💾 [保存任务] 任务ID=${loadedTask.id}, 当前经验值=$currentExp, 需要经验值=$requiredExp")

            // 验证主任务经验值不能小于所有子任务经验值总和
            val subTasks = taskRepository.getSubTasksByTaskIdSync(loadedTask.id)
            val totalSubTaskExp = subTasks.sumOf { it.requiredExp }

            // For example, subtasks needing 30 and 50 sum to 80, so 70 is rejected and 80 passes.
            if (requiredExp < totalSubTaskExp) {
                Toast.makeText(
                    requireContext(),
                    "主任务所需经验值（$requiredExp）不能小于所有子任务经验值总和（$totalSubTaskExp）",
                    Toast.LENGTH_LONG
                ).show()
                return@launch
            }

            // 验证通过后，执行保存
            performTaskSave(taskName, currentExp, requiredExp, taskDescription)

        } catch (e: Exception) {
            // A failure in any lookup, or in performTaskSave, ends here with one generic toast.
            println("❌ 验证任务名称失败: ${e.message}")
            Toast.makeText(requireContext(), "验证失败", Toast.LENGTH_SHORT).show()
        }
    }
}
