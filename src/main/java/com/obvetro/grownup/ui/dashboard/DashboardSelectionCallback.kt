/*
 * Passes a two-value selection result on to a fragment, with kind picking how. Kind 0 opens the
 * skill edit dialog on an AttributeDetailFragment. Kind 1 stores the chosen task type and
 * attribute on an open TaskEditDialogFragment and refreshes its button. Any other kind opens a new
 * TaskEditDialogFragment in create mode from a TasksTabFragment.
 */
package com.obvetro.grownup.ui.dashboard

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Skill

class DashboardSelectionCallback(
    private val fragment: Fragment,
    private val kind: Int,
) : (Any?, Any?) -> Unit {

    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                val skillFragment = fragment as AttributeDetailFragment
                skillFragment.showSkillEditDialog(p1 as Int, p2 as Skill?)
            }
            1 -> {
                val taskFragment = fragment as TaskEditDialogFragment
                val taskType = p1 as TaskAttributeSelectionDialogFragment.TaskType
                val attributeType = p2 as AttributeType?
                taskFragment.taskType = taskType
                // The type is set before updateTaskTypeButton() so the button shows the new
                // choice; a null attribute is stored as null.
                taskFragment.attributeType = attributeType
                taskFragment.updateTaskTypeButton()
            }
            else -> {
                val tasksTabFragment = fragment as TasksTabFragment
                val taskType = p1 as TaskAttributeSelectionDialogFragment.TaskType
                val attributeType = p2 as AttributeType?

                val changeListener = TasksTabAction(tasksTabFragment, 2)

                val createDialog = TaskEditDialogFragment().apply {
                    this.changeListener = changeListener
                    this.taskType = taskType
                    this.attributeType = attributeType
                    this.createMode = true
                }
                // The choices are set both as properties and as Bundle arguments; a null attribute
                // type leaves the attribute_type key out.
                createDialog.arguments = Bundle().apply {
                    putSerializable("task_type", taskType)
                    attributeType?.let { putSerializable("attribute_type", it) }
                    putBoolean("is_create_mode", true)
                }
                createDialog.show(tasksTabFragment.parentFragmentManager, "TaskCreateDialog")
                println("显示任务创建对话框: taskType=$taskType, attributeType=$attributeType")
            }
        }
    }
}
