package com.obvetro.grownup.ui.dashboard

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.TaskStatus
import kotlinx.coroutines.launch

/** Extras of [TaskDetailActivity]. */
object TaskDetailContract {
    const val EXTRA_TASK_ID = "task_id"
}

/**
 * 任务详情：the task tapped in the task tab. A completed task opens TaskDetailDialogFragment, any
 * other TaskEditDialogFragment (as TasksTabClickHandler kind 0 does); the activity closes with
 * the dialog it showed, and the task tab reloads.
 */
class TaskDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                // Only the dialog shown below closes the activity, not the editor's pickers.
                if (f is DialogFragment && f.tag in listOf("TaskDetailDialog", "TaskEditDialog") && !isChangingConfigurations) {
                    TaskRefreshManager.refreshTasks()
                    finish()
                }
            }
        }, false)
        if (savedInstanceState != null) return

        val taskId = intent.getLongExtra(TaskDetailContract.EXTRA_TASK_ID, -1L)
        lifecycleScope.launch {
            val task = AppDatabase.getDatabase(this@TaskDetailActivity).taskDao().getTaskById(taskId)
            when {
                task == null -> finish()
                task.status == TaskStatus.COMPLETED ->
                    TaskDetailDialogFragment.newInstance(taskId, null).show(supportFragmentManager, "TaskDetailDialog")
                else ->
                    TaskEditDialogFragment.newEditInstance(taskId) { }.show(supportFragmentManager, "TaskEditDialog")
            }
        }
    }
}
