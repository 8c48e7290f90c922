/*
 * Handles two clicks on the tasks tab, chosen by an integer code. Code 0 opens a tapped task based
 * on its status, and any other code opens the task attribute picker. Every dialog is shown through
 * the fragment's parent fragment manager.
 */
package com.obvetro.grownup.ui.dashboard

import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.TaskStatus

class TasksTabClickHandler(
    private val fragment: TasksTabFragment,
    private val action: Int
) : (Any?) -> Any {

    override fun invoke(args: Any?): Any {
        when (action) {
            0 -> {
                val task = args as Task
                val f = fragment
                // Only COMPLETED tasks open the detail view; every other status opens the editor
                // for the same task id.
                if (task.status == TaskStatus.COMPLETED) {
                    // 已完结任务：显示详情
                    TaskDetailDialogFragment.newInstance(
                        taskId = task.id,
                        incompleteCallback = TasksTabAction(f, 0)
                    ).show(f.parentFragmentManager, "TaskDetailDialog")
                    println("显示已完结任务详情: ${task.name}")
                } else {
                    // 未完结任务：显示编辑界面
                    TaskEditDialogFragment.newEditInstance(
                        taskId = task.id,
                        onSaved = TasksTabAction(f, 1)
                    ).show(f.parentFragmentManager, "TaskEditDialog")
                    println("显示未完结任务编辑界面: ${task.name}")
                }
                return Unit
            }

            else -> {
                // The argument must be an Int, though its value is not used.
                args as Int
                TaskAttributeSelectionDialogFragment.newInstance(DashboardSelectionCallback(fragment, 2))
                    .show(fragment.parentFragmentManager, "TaskAttributeSelectionDialog")
                println("显示任务维度选择对话框")
                return Unit
            }
        }
    }
}
