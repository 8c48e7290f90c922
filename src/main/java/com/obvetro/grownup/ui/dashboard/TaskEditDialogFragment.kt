package com.obvetro.grownup.ui.dashboard

import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.TaskStatus
import com.obvetro.grownup.data.repository.TaskRepository
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TaskEditDialogFragment : DialogFragment() {

    internal lateinit var etTaskName: TextView
    internal lateinit var etTaskDescription: TextView
    internal lateinit var etRequiredExp: TextView
    internal lateinit var tvCreatedTime: TextView
    internal lateinit var tvCurrentExp: TextView
    
    /**
     * Stays null until a task has loaded.
     */
    internal var taskType: TaskAttributeSelectionDialogFragment.TaskType? = null
    internal var attributeType: com.obvetro.grownup.data.model.AttributeType? = null

    internal lateinit var taskRepository: TaskRepository

    internal var task: Task? = null
    internal var onSaved: (() -> Unit)? = null

    /**
     * Runs on the fragment's lifecycle scope, so the load is cancelled when the fragment is
     * destroyed. If no task has this id, nothing is filled in and the dialog stays open. Any
     * exception shows a toast and dismisses the dialog.
     */
    private fun loadTaskData(taskId: Long) {
        lifecycleScope.launch {
            try {
                val loadedTask = taskRepository.getTaskById(taskId)
                loadedTask?.let { taskData ->
                    task = taskData
                    etTaskName.text = taskData.name
                    etTaskDescription.text = taskData.description
                    etRequiredExp.text = taskData.requiredExp.toString()
                    
                    // 设置创建时间
                    val createdTime = "创建时间：${SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(taskData.createdAt)}"
                    tvCreatedTime.text = createdTime
                    
                    // 设置已获得经验值 - 根据暗黑模式调整颜色
                    val currentExp = taskData.getCurrentExp()
                    tvCurrentExp.text = "已获得: ${currentExp} EXP"
                    tvCurrentExp.visibility = View.VISIBLE
                    
                    // 检查是否为暗黑模式
                    val isDarkMode = (requireContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    
                    // 根据模式设置不同的背景样式
                    if (isDarkMode) {
                        // 暗黑模式：深色背景 + 浅色文字
                        tvCurrentExp.setBackgroundColor(Color.parseColor("#2A2A2A")) // 深灰色背景
                        // Dark mode sets a flat colour, which replaces the rounded drawable used
                        // in day mode.
                        tvCurrentExp.setTextColor(Color.parseColor("#E1E1E1")) // 浅灰色文字
                    } else {
                        // 日间模式：浅色背景 + 深色文字
                        tvCurrentExp.setBackgroundResource(R.drawable.rounded_background_light)
                        tvCurrentExp.setTextColor(Color.parseColor("#666666")) // 深灰色文字
                    }
                    
                    val modeText = if (isDarkMode) "夜间" else "日间"
                    println("📊 显示任务经验值: $currentExp EXP (${modeText}模式)")
                    
                    // 根据任务数据设置任务类型
                    if (taskData.slotIndex == -1) {
                        // 这是一个固有任务
                        taskType = TaskAttributeSelectionDialogFragment.TaskType.GENERAL
                        attributeType = null
                    } else {
                        // 这是一个属性任务
                        taskType = TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE
                        attributeType = taskData.attributeType
                    }
                    // Type comes from slotIndex alone: -1 is a general task with no attribute, and
                    // any other value is an attribute task.
                    updateTaskTypeButton()
                    
                    // 加载并显示子任务
                    val subTasks = taskRepository.getSubTasksByTaskIdSync(taskId)
                    // The same sub-task list drives both the rendering and the complete button, so
                    // the two always agree.
                    renderSubTasks(subTasks)
                    
                    // 根据任务状态更新完成按钮
                    updateCompleteButton(taskData, subTasks)
                }
            } catch (e: Exception) {
                println("加载任务数据失败: ${e.message}")
                Toast.makeText(requireContext(), "加载任务数据失败", Toast.LENGTH_SHORT).show()
                dismiss()
            }
        }
    }

    /**
     * Copies the task with status COMPLETED and the current time; all other fields are kept.
     */
    private fun performTaskCompletion(currentTask: Task) {
        lifecycleScope.launch {
            try {
                val completedTask = currentTask.copy(
                    status = TaskStatus.COMPLETED,
                    completedAt = Date()
                )
                taskRepository.updateTask(completedTask)
                // Cached only after the repository update returns. A failed update leaves the old
                // task here and keeps the dialog open.
                this@TaskEditDialogFragment.task = completedTask
                
                // 通知父界面刷新
                onSaved?.invoke()
                
                println("任务已完成: ${currentTask.name}")
                Toast.makeText(requireContext(), "任务已完结", Toast.LENGTH_SHORT).show()
                // Dismissed after onSaved, so the parent is notified before the dialog closes.
                dismiss()
            } catch (e: Exception) {
                println("完结任务失败: ${e.message}")
                Toast.makeText(requireContext(), "完结失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
