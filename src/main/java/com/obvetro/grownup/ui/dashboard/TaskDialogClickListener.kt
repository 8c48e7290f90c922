/*
 * Click listener whose action is chosen by the integer given at construction: create, cancel, or
 * any other value for the preset-task picker. Create only calls createTask when the trimmed name
 * is non-empty. Cancel dismisses the fragment.
 */
package com.obvetro.grownup.ui.dashboard

/**
 * 任务创建对话框事件处理器
 * 统一管理对话框中所有按钮的点击事件逻辑
 */
class TaskDialogClickListener(
    private val fragment: TaskCreateDialogFragment,
    private val act3iontype: Int
) : android.view.View.OnClickListener {
    companion object {
        const val ACTION_CREATE = 0  // 创建任务
        const val ACTION_CANCEL = 1  // 取消对话框
    }
    override fun onClick(view: android.view.View) {
        when (act3iontype) {
            ACTION_CREATE -> {
                val name = fragment.taskNameInput.text?.toString()?.trim()
                val description = fragment.taskDescriptionInput.text?.toString()?.trim() ?: ""
                
                // A null or whitespace-only name fails this check, because trim turns "  " into ""
                // and the name field then shows an error.
                if (!name.isNullOrEmpty()) {
                    fragment.taskNameLayout.error = null
                    fragment.createTask()
                } else {
                    fragment.taskNameLayout.error = "请输入任务名称"
                }
            }
            ACTION_CANCEL -> {
                fragment.dismiss()
            }
            else -> {
                // 预置任务
                println("预置任务按钮被点击")
                val taskType = fragment.taskType
                val dialog = PresetTaskSelectionDialogFragment()
                dialog.taskType = taskType
                dialog.attributeType = null
                // The picker gets the fragment's task type, no attribute type, and
                // DashboardUpdateCallback kind 5 bound to this fragment as its callback.
                dialog.taskCallback = DashboardUpdateCallback(5, fragment)
                dialog.show(fragment.parentFragmentManager, "PresetTaskSelection")
                println("显示预置任务选择对话框 - 任务类型: $taskType, 维度类型: null")
            }
        }
    }
}
