/*
 * Applies one incoming value to RecordFragment, choosing what to do by a fixed action code:
 * toggling the save button, opening the subtask picker, filling the description, applying a chosen
 * icon, or reacting to an attribute change. Each branch casts the value to the type it expects, so
 * a value of another type, or null where a non-null type is cast, throws. An attribute change
 * resets the experience value unless the fragment is loading, reloads skills and tasks, saves the
 * choice to SharedPreferences and puts the icon back to its default.
 */
package com.obvetro.grownup.ui.record

import android.os.Bundle
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task

class RecordFragmentValueHandler(
    private val fragment: RecordFragment,
    private val action: Int
) : (Any?) -> Unit {
    
    override fun invoke(value: Any?) {
        when (action) {
            0 -> {
                // setSaving：设置保存状态
                val isSaving = value as Boolean
                // While saving is true the button is disabled, so it cannot start another save
                // until false is passed in.
                fragment.btnSaveRecord.isEnabled = !isSaving
                fragment.btnSaveRecord.text = if (isSaving) "保存中..." else "保存记录"
            }
            1 -> {
                // onSelectSubTask：选择子任务回调
                val task = value as Task
                
                // 获取已经为这个任务选择的子任务（如果有的话）
                val previouslySelected = fragment.taskSelectionAdapter.selectedSubTasks[task.id]
                
                // 调用子任务选择对话框
                fragment.showSubTaskSelectionDialog(task, previouslySelected)
            }
            2 -> {
                // setDescription：设置描述
                val description = value as String
                fragment.etDescription.setText(description)
            }
            3 -> {
                // onIconSelected：图标选择后
                val iconResId = value as Int
                fragment.selectedIconRes = iconResId
                fragment.iconSelected = true
                fragment.updateIconButton()
            }
            else -> {
                // onAttributeChanged：属性变化（action = 4）
                val attributeType = value as AttributeType
                
                // 切换维度时重置经验值为1（加载中时不重置）
                if (!fragment.isLoading) {
                    // While isLoading is true the current experience value is kept, so restoring a
                    // saved attribute does not reset it to 1.
                    fragment.selectedExp = 1
                    fragment.updateExpValueText()
                }
                
                // 更新经验按钮可见性
                fragment.updateExpButtonsVisibility(attributeType)
                
                // 加载技能和任务
                fragment.loadSkillsForAttribute(attributeType)
                // Skills and tasks are both reloaded for the new attribute.
                fragment.loadTasksForAttribute(attributeType)
                
                // 保存上次选择的维度
                fragment.requireContext()
                    .getSharedPreferences("RecordFragment", android.content.Context.MODE_PRIVATE)
                    .edit().putString("last_selected_attribute", attributeType.name).apply()
                println("💾 保存上次选择的维度: ${attributeType.displayName}")
                
                // 重置图标为默认状态
                fragment.selectedIconRes = R.drawable.ic_activity
                fragment.iconSelected = false
                fragment.updateIconButton()
                
                println("选中维度: ${attributeType.displayName}，当前经验值: ${fragment.selectedExp}")
            }
        }
    }
    
    /**
     * An extension on RecordFragment, so `this` and parentFragmentManager refer to the fragment.
     * The dialog gets a SubTaskSelectedHandler bound to this task, and both selectedSubTask and
     * pendingSubTask start as the earlier choice.
     */
    private fun RecordFragment.showSubTaskSelectionDialog(task: Task, previouslySelectedSubTask: SubTask?) {
        val callback = SubTaskSelectedHandler(fragment = this, task = task)
        
        // 直接创建并显示对话框，传递已选择的子任务
        val dialog = SubTaskSelectionDialogFragment().apply {
            this.task = task
            this.selectedSubTask = previouslySelectedSubTask
            this.pendingSubTask = previouslySelectedSubTask  // 直接设置pendingSubTask
            this.callback = callback
        }
        
        // 设置参数
        val args = Bundle().apply {
            // The task's id and name go into the arguments bundle as well as into the task
            // property set directly above.
            putLong("task_id", task.id)
            putString("task_name", task.name)
        }
        dialog.arguments = args
        
        dialog.show(parentFragmentManager, "SubTaskSelectionDialog")
    }
}
