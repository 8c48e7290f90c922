/*
 * Serves two record-screen callbacks chosen by kind: kind 0 logs a task selection change, and any
 * other kind copies a picked example description and its icon into the fragment.
 */
package com.obvetro.grownup.ui.record

import android.widget.TextView
import com.obvetro.grownup.data.model.Task

// kind 0: task selection changed, otherwise: an example description was picked
class RecordSelectionCallback(
    val fragment: RecordFragment,
    val kind: Int,
) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                val task = p1 as Task?
                val isProgrammatic = p2 as Boolean
                val taskName = task?.name ?: "无选择"
                println("选中任务: $taskName, 程序化选择: $isProgrammatic")

                // Only user-driven changes log the extra line, and neither branch touches any
                // subtask state.
                if (!isProgrammatic) {
                    if (task != null) {
                        println("选择任务，保留所有子任务选择状态")
                    } else {
                        println("取消任务选择，保留所有子任务选择状态")
                    }
                }
            }
            else -> {
                val selectedExample = p1 as String
                val iconRes = p2 as Int
                fragment.etDescription.setText(selectedExample)
                // Both icon fields are set before updateIconButton so that it reads the picked
                // icon.
                fragment.selectedIconRes = iconRes
                fragment.iconSelected = true
                fragment.updateIconButton()
            }
        }
    }
}
