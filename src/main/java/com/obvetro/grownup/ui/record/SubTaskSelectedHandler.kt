/*
 * Applies the result of the subtask dialog to TaskSelectionAdapter. It stores the chosen subtask,
 * or null when the choice is cleared, under the task's id and redraws that task's row. When a
 * subtask was chosen, it also moves the adapter's single task selection to the parent task and
 * reports it through onTaskSelected. Clearing a subtask leaves the task selection unchanged.
 */
package com.obvetro.grownup.ui.record

import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task

class SubTaskSelectedHandler(
    private val fragment: RecordFragment,
    private val task: Task
) : (Any?) -> Unit {
    
    override fun invoke(subTask: Any?) {
        // The cast allows null, which means the choice was cleared; any non-SubTask value throws.
        val actualSubTask = subTask as SubTask?
        
        // 更新任务适配器中的子任务选择
        fragment.taskSelectionAdapter.selectedSubTasks[task.id] = actualSubTask
        
        // 立即更新UI显示
        val taskPosition = fragment.taskSelectionAdapter.tasks.indexOfFirst { it.id == task.id }
        // The row is found by task id rather than by a stored position, so if the task is no
        // longer in the list, the map is still updated but no row is redrawn.
        if (taskPosition >= 0) {
            fragment.taskSelectionAdapter.notifyItemChanged(taskPosition)
        }
        
        // 如果选择了子任务，自动选中该子任务所属的主任务
        if (actualSubTask != null) {
            val taskIndex = fragment.taskSelectionAdapter.tasks.indexOfFirst { it.id == task.id }
            if (taskIndex >= 0) {
                val previousSelected = fragment.taskSelectionAdapter.selectedPosition
                fragment.taskSelectionAdapter.selectedPosition = taskIndex
                
                // The previous row is redrawn to drop its highlight; if it is the same row as
                // taskIndex, that row is simply notified twice.
                if (previousSelected >= 0) {
                    fragment.taskSelectionAdapter.notifyItemChanged(previousSelected)
                }
                // This notifies the row at the new selectedPosition, which is the taskIndex just
                // set above.
                fragment.taskSelectionAdapter.notifyItemChanged(fragment.taskSelectionAdapter.selectedPosition)
                
                // 通知选中状态
                fragment.taskSelectionAdapter.onTaskSelected(task, true)
                
                println("程序化选中任务: ${task.name}")
            }
            
            println("选中子任务: ${actualSubTask.name}，自动选中主任务: ${task.name}")
        } else {
            println("取消选择子任务: ${task.name}")
        }
    }
}
