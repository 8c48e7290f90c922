/*
 * Performs one of four actions for the task edit dialog, chosen by an integer code. Code 0
 * validates and saves the entered task, and code 1 launches task completion. Code 2 opens a
 * sub-task entry dialog, and any other code opens preset task selection. Each action reads its
 * inputs from the fragment's fields and views at call time, so those views must already exist. A
 * failed validation puts an error on the matching field and returns without saving.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.AlertDialog

import androidx.lifecycle.lifecycleScope

import com.obvetro.grownup.R
import com.obvetro.grownup.utils.TouchAnimationHelper

import kotlinx.coroutines.launch

class TaskEditDialogActions(
    private val fragment: TaskEditDialogFragment,
    private val action: Int
) : () -> Any {

    override fun invoke(): Any {
        when (action) {
            0 -> {
                val f = fragment
                val taskName = f.etTaskName.text?.toString()?.trim()
                val taskDescription = f.etTaskDescription.text?.toString()?.trim() ?: ""
                // A blank or non-numeric experience value falls back to 15; e.g. "abc" gives 15,
                // while "0" or "-3" parse and are then rejected below.
                val requiredExp = f.etRequiredExp.text?.toString()?.toIntOrNull() ?: 15

                // The name is trimmed first, so input made only of spaces counts as empty.
                if (taskName.isNullOrEmpty()) {
                    f.layoutTaskName.error = "请输入任务名称"
                    return Unit
                }
                if (requiredExp <= 0) {
                    f.etRequiredExp.error = "所需经验值必须大于0"
                    return Unit
                }
                // The name error is cleared only after both checks pass.
                f.layoutTaskName.error = null
                f.saveTask(taskName, requiredExp, taskDescription)
                return Unit
            }

            1 -> {
                val f = fragment
                // The work is launched in the fragment's lifecycleScope, which is cancelled when
                // that lifecycle is destroyed.
                f.lifecycleScope.launch { completeTask(f) }
                return Unit
            }

            2 -> {
                val f = fragment
                // 仅在创建模式下要求先输入任务名
                if (f.createMode) {
                    val name = f.etTaskName.text?.toString()?.trim()
                    if (name.isNullOrEmpty()) {
                        f.layoutTaskName.error = "请先输入任务名称"
                        f.etTaskName.requestFocus()
                        return Unit
                    } else {
                        f.layoutTaskName.error = null
                    }
                }
                // The layout is inflated with a null parent because the AlertDialog attaches the
                // view itself through setView.
                val dialogView = f.layoutInflater.inflate(R.layout.dialog_subtask_add, null)
                f.applyThemeToSubTaskDialog(dialogView)

                val dialog = AlertDialog.Builder(f.requireContext())
                    .setView(dialogView)
                    .create()

                // Window styling runs in the show listener, once the dialog's window is set up.
                dialog.setOnShowListener(DialogWindowStyler(dialog, 3))

                val etSubTaskName =
                    dialogView.findViewById<com.google.android.material.textfield.TextInputEditText>(
                        R.id.et_subtask_name
                    )
                val etSubTaskDesc =
                    dialogView.findViewById<com.google.android.material.textfield.TextInputEditText>(
                        R.id.et_subtask_description
                    )
                val etSubTaskRequiredExp =
                    dialogView.findViewById<com.google.android.material.textfield.TextInputEditText>(
                        R.id.et_subtask_required_exp
                    )
                // If the layout has no close button, no dismiss handler is attached; the save
                // button below is treated the same way.
                dialogView.findViewById<android.widget.ImageButton>(R.id.btn_close)
                    ?.setOnClickListener(AlertDialogDismissListener(dialog, 1))

                dialogView.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_save)
                    ?.let { saveBtn ->
                        TouchAnimationHelper.bindTouchListener(saveBtn, SubTaskSaveAction(etSubTaskName, etSubTaskDesc, etSubTaskRequiredExp, f, dialog))
                    }

                dialog.show()
                return Unit
            }

            else -> {
                println("预置任务按钮被点击")
                val f = fragment
                // A null task type falls back to GENERAL, so the preset picker always receives
                // one; the attribute type is passed on unchanged.
                val taskType = f.taskType ?: TaskAttributeSelectionDialogFragment.TaskType.GENERAL
                val attributeType = f.attributeType
                PresetTaskSelectionDialogFragment.newInstance(
                    taskType,
                    attributeType,
                    DashboardUpdateCallback(6, f)
                ).show(f.parentFragmentManager, "PresetTaskSelection")
                println("显示预置任务选择对话框 - 任务类型: ${f.taskType}, 维度类型: ${f.attributeType}")
                return Unit
            }
        }
    }
}
