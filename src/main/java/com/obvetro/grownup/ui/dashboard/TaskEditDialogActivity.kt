package com.obvetro.grownup.ui.dashboard

import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task

/**
 * Sub-task editing for a loaded task, opened from TaskEditDialogFragment: for a task it opens the
 * add-sub-task dialog (TaskEditDialogActions kind 2), for a sub-task its edit dialog
 * (SubTaskActionListener kind 0). Both save through the fragment and re-render its list.
 */
object TaskEditDialogActivity {

    fun startSubTaskEdit(fragment: TaskEditDialogFragment, task: Task) {
        TaskEditDialogActions(fragment, 2).invoke()
    }

    fun startSubTaskEdit(fragment: TaskEditDialogFragment, subTask: SubTask) {
        SubTaskActionListener(fragment, subTask, 0).onClick(null)
    }
}
