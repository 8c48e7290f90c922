/*
 * Turns one integer action code into one operation on RecordFragment: saving the entered activity,
 * building the ViewModel factory, notifying the saved listener, resetting the icon, reloading
 * quick activities, or opening one of four dialogs. The dialogs get further handler instances with
 * fixed codes as their callbacks. When a dialog later calls one of them, control comes back into
 * this class or into RecordFragmentValueHandler. Most branches return Unit, but action 1 returns
 * the factory, so a caller that needs it must cast the result. Any code outside 0–7 opens the
 * activity history dialog.
 */
package com.obvetro.grownup.ui.record

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.profile.ActivityHistoryDialogFragment
import kotlinx.coroutines.launch

class RecordFragmentActionHandler(
    private val fragment: RecordFragment,
    private val action: Int
) : () -> Any {
    
    /**
     * The return type is Any so one class can serve both as a plain callback and as the factory
     * provider; only action 1 yields something other than Unit.
     */
    override fun invoke(): Any {
        when (action) {
            0 -> {
                // saveRecord：保存活动记录
                val selectedAttribute = fragment.attributeAdapter.getSelectedType()
                // A negative selectedPosition, such as RecyclerView.NO_POSITION (-1), means no
                // skill is chosen, so null is passed on.
                val selectedSkill = if (fragment.skillSelectionAdapter.selectedPosition >= 0) {
                    fragment.skillSelectionAdapter.skills[fragment.skillSelectionAdapter.selectedPosition]
                } else null
                val selectedTask = if (fragment.taskSelectionAdapter.selectedPosition >= 0) {
                    fragment.taskSelectionAdapter.tasks[fragment.taskSelectionAdapter.selectedPosition]
                } else null
                // The subtask is looked up by the selected task's id, so subtask choices stored
                // for tasks that are not selected are ignored when saving.
                val selectedSubTask = selectedTask?.let { fragment.taskSelectionAdapter.selectedSubTasks[it.id] }
                
                val description = fragment.etDescription.text?.toString()?.trim()
                // Trimming first means whitespace-only input counts as empty: "   " becomes "", a
                // toast is shown and nothing is saved.
                if (description.isNullOrEmpty()) {
                    Toast.makeText(fragment.requireContext(), "请输入活动描述", Toast.LENGTH_SHORT).show()
                    return Unit
                }
                
                // All values are read before the coroutine starts, so later changes to the
                // fragment, such as an attribute switch resetting selectedExp to 1, do not affect
                // this save.
                val expToAdd = fragment.selectedExp
                
                // The save runs asynchronously in the fragment's lifecycleScope, so invoke returns
                // before it finishes and the work is cancelled if the fragment is destroyed.
                fragment.lifecycleScope.launch {
                    saveRecord(
                        fragment = fragment,
                        selectedAttribute = selectedAttribute,
                        description = description,
                        exp = expToAdd,
                        selectedSkill = selectedSkill,
                        selectedTask = selectedTask,
                        selectedSubTask = selectedSubTask
                    )
                }
                return Unit
            }
            1 -> {
                // 创建 ViewModelFactory
                return RecordViewModelFactory(fragment.requireContext())
            }
            2 -> {
                // onRecordSaved：记录保存完成
                fragment.recordSavedListener?.onRecordSaved()
                return Unit
            }
            3 -> {
                // onIconSelectionCallback：图标选择回调
                fragment.selectedIconRes = R.drawable.ic_activity
                fragment.iconSelected = false
                fragment.updateIconButton()
                return Unit
            }
            4 -> {
                // loadQuickActivities：加载快速活动
                fragment.loadQuickActivities()
                return Unit
            }
            5 -> {
                // showExamplesDialog：显示示例弹窗
                val selectedAttribute = fragment.attributeAdapter.getSelectedType()
                val dialog = ExamplesDialogFragment.newInstance(selectedAttribute)
                dialog.categoryHelper = RecordSelectionCallback(
                    fragment = fragment,
                    kind = 1
                )
                // Action 2 of this class calls recordSavedListener, so when the examples dialog
                // invokes exampleHelper, the fragment's listener is notified.
                dialog.exampleHelper = RecordFragmentActionHandler(
                    fragment = fragment,
                    action = 2
                )
                dialog.show(fragment.parentFragmentManager, "ExamplesDialog")
                return Unit
            }
            6 -> {
                // showHistoryDialog：显示历史记录弹窗
                val selectedAttribute = fragment.attributeAdapter.getSelectedType()
                val dialog = HistoryDialogFragment()
                val args = Bundle().apply {
                    // The history and icon dialogs both receive the current attribute as a
                    // Serializable under the same "attribute_type" key.
                    putSerializable("attribute_type", selectedAttribute)
                }
                dialog.arguments = args
                // Value action 2 casts its argument to String and writes it into etDescription, so
                // the dialog must pass a String to this data source.
                dialog.dataSource = RecordFragmentValueHandler(
                    fragment = fragment,
                    action = 2 // setDescription
                )
                dialog.show(fragment.parentFragmentManager, "HistoryDialog")
                return Unit
            }
            7 -> {
                // showIconSelectionDialog：显示图标选择弹窗
                val selectedAttribute = fragment.attributeAdapter.getSelectedType()
                val dialog = IconSelectionDialogFragment()
                val args = Bundle().apply {
                    putSerializable("attribute_type", selectedAttribute)
                }
                dialog.arguments = args
                // The helper (value action 3) expects an Int drawable id and marks the icon as
                // chosen; the callback (action 3 here) puts the default back, which gives the
                // dialog one path to set the icon and one to reset it.
                dialog.helper = RecordFragmentValueHandler(
                    fragment = fragment,
                    action = 3 // onIconSelected
                )
                dialog.callback = RecordFragmentActionHandler(
                    fragment = fragment,
                    action = 3 // onIconSelectionCallback
                )
                dialog.show(fragment.parentFragmentManager, "IconSelectionDialog")
                return Unit
            }
            else -> {
                // showActivityHistory：显示活动历史记录（action = 8）
                val selectedAttribute = fragment.attributeAdapter.getSelectedType()
                val dialog = ActivityHistoryDialogFragment.newInstance(selectedAttribute)
                dialog.show(fragment.parentFragmentManager, "ActivityHistoryDialog")
                println("显示活动历史记录弹窗")
                return Unit
            }
        }
    }
}
