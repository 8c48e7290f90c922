/*
 * Runs one click response chosen by an integer code. It casts the two untyped arguments to the
 * receiver and the clicked item that the code expects, then hands the item on. Most codes forward
 * the item to a callback held by an adapter. Code 1 opens an activity detail dialog, code 8
 * dismisses a dialog and fires a saved callback, and code 6 toggles preset skill selection with
 * targeted row refreshes. Any code above 10 is handled as a tools adapter click.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.Dialog

import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.PresetSkill
import com.obvetro.grownup.data.model.PresetTask
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.Tool
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.ui.statistics.ActivityDetailDialogFragment

class ClickActionHandler(
    private val action: Int,
    private val first: Any?,
    private val second: Any?
) : () -> Unit {

    override fun invoke(): Unit {
        return when (action) {
            0 -> {
                // Each branch assumes the caller pairs the code with matching argument types; a
                // mismatch throws ClassCastException at the cast.
                val u = first as AllSkillsAdapter
                val skill = second as Skill
                u.skillClickListener.invoke(skill)
                Unit
            }

            1 -> {
                val u = first as AttributeDetailFragment
                val record = second as ActivityRecord
                ActivityDetailDialogFragment.newInstance(record)
                    .show(u.parentFragmentManager, "ActivityDetailDialog")
                println("显示活动详情弹窗: ${record.description}")
                Unit
            }

            2 -> {
                val u = first as AttributeDetailFragment
                val task = second as Task
                u.showTaskDetailDialog(task)
                Unit
            }

            3 -> {
                val u = first as AttributeGridAdapter
                val attribute = second as UserAttribute
                u.clickListener.invoke(attribute)
                Unit
            }

            4 -> {
                val u = first as AttributesAdapter
                val attribute = second as UserAttribute
                u.dashboardCallbackB.invoke(attribute)
                Unit
            }

            5 -> {
                val u = first as GridToolsAdapter
                val t = second as Tool
                u.onToolClick.invoke(t)
                Unit
            }

            6 -> {
                val u = first as PresetSkillAdapter.PresetSkillViewHolder
                val skill = second as PresetSkill
                // Selection state is read and written through the holder's outer reference, so
                // every row sees the same selected skill.
                val adapter = u.outer
                val previous = adapter.selectedSkill
                val listener = adapter.selectionListener

                // Tapping the skill that is already selected clears the selection: only this row
                // is redrawn and the listener receives null. The check uses ==, so an equal
                // PresetSkill counts as the same pick.
                if (previous == skill) {
                    adapter.selectedSkill = null
                    adapter.notifyItemChanged(u.bindingAdapterPosition)
                    listener.invoke(null)
                    println("取消选择预设技能: ${skill.name}")
                } else {
                    // The new pick is stored before any refresh so both rebinds read it; e.g.
                    // moving from the skill at index 2 to the row at position 5 redraws rows 2 and
                    // 5, then notifies the listener.
                    adapter.selectedSkill = skill
                    if (previous != null) {
                        val idx = adapter.skills.indexOf(previous)
                        // indexOf gives -1 when the previous skill is no longer in the list, and
                        // then no old row is redrawn.
                        if (idx >= 0) adapter.notifyItemChanged(idx)
                    }
                    adapter.notifyItemChanged(u.bindingAdapterPosition)
                    listener.invoke(skill)
                    println("选中预设技能: ${skill.name} (${skill.category})")
                }
                Unit
            }

            7 -> {
                val u = first as PresetTaskAdapter
                val presetTask = second as PresetTask
                u.listener.invoke(presetTask)
                Unit
            }

            8 -> {
                val u = first as Dialog
                val skill = second as SkillEditDialogFragment

                // The dialog closes first; the saved callback is optional and skipped when null.
                u.dismiss()
                skill.onSavedCallback?.invoke()
                Unit
            }

            9 -> {
                val u = first as SkillSlotsAdapter
                val skill = second as Skill
                u.callback.invoke(skill)
                Unit
            }

            10 -> {
                val u = first as TaskListAdapter
                val task = second as Task
                u.onTaskClick.invoke(task)
                Unit
            }

            else -> {
                val u = first as ToolsAdapter
                val tool = second as Tool
                u.onToolClick.invoke(tool)
                Unit
            }
        }
    }
}
