/*
 * Validates the add-sub-task dialog's inputs, then either stages the sub-task in memory or writes
 * it to the repository, depending on fragment.createMode. A staged sub-task is first checked
 * against the main task's required EXP so that, at the moment it is added, the total does not
 * exceed it. fragment.renderPendingSubTasks then redraws the list. In edit mode,
 * taskRepository.createSubTask runs in the fragment's lifecycleScope, and loadSubTasks refreshes
 * the list on success. Every validation failure shows a toast and returns early, leaving the
 * dialog open.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.AlertDialog
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

/** SubTaskSaveAction - 保存子任务 */
class SubTaskSaveAction(
    private val nameInput: TextInputEditText?,
    private val descriptionInput: TextInputEditText?,
    private val requiredExpInput: TextInputEditText?,
    private val fragment: TaskEditDialogFragment,
    private val dialog: AlertDialog
) : () -> Unit {
    override fun invoke() {
        val name = nameInput?.text?.toString()?.trim()
        val description = descriptionInput?.text?.toString()?.trim() ?: ""
        // Blank or non-numeric input falls back to 5, so "abc" saves as 5. Values like "0" or "-3"
        // parse and are then rejected below.
        val requiredExp = requiredExpInput?.text?.toString()?.trim()?.toIntOrNull() ?: 5

        if (name.isNullOrEmpty()) {
            Toast.makeText(fragment.requireContext(), "请输入子任务名称", Toast.LENGTH_SHORT).show()
            return
        }
        if (requiredExp <= 0) {
            Toast.makeText(fragment.requireContext(), "所需经验值必须大于0", Toast.LENGTH_SHORT).show()
            return
        }

        if (fragment.createMode) {
            // 创建模式：检查子任务所需经验值总和是否超过主任务的所需经验值
            val mainTaskRequiredExp = with(fragment) { etRequiredExp.text?.toString()?.toIntOrNull() ?: 15 }
            val currentSubTasksTotalExp = fragment.pendingSubTasks.sumOf { it.requiredExp }
            val remainingExp = mainTaskRequiredExp - currentSubTasksTotalExp

            if (requiredExp > remainingExp) {
                Toast.makeText(
                    fragment.requireContext(),
                    "子任务所需经验值（$requiredExp）超过主任务剩余经验值（$remainingExp）",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            fragment.pendingSubTasks.add(
                PendingSubTask(name, description, requiredExp)
            )
            fragment.renderPendingSubTasks()
            println("子任务已添加到暂存列表: $name (需要经验: $requiredExp)")
            Toast.makeText(fragment.requireContext(), "子任务已添加", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        } else {
            // 编辑模式：立即保存到数据库
            val taskId = fragment.task?.id ?: return
            fragment.lifecycleScope.launch {
                // runCatching turns a repository failure into a toast showing its message. The
                // dialog closes and loadSubTasks refreshes only on success.
                val result = runCatching { fragment.taskRepository.createSubTask(taskId, name, description, requiredExp) }
                result.fold(onSuccess = {
                    Toast.makeText(fragment.requireContext(), "子任务已添加", Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                    fragment.loadSubTasks()
                }, onFailure = { e -> Toast.makeText(fragment.requireContext(), "添加失败: ${e.message}", Toast.LENGTH_SHORT).show() })
            }
        }
    }
}
