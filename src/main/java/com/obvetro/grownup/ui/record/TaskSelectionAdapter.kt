/*
 * A RecyclerView adapter that shows tasks as selectable cards with an experience progress bar, a
 * subtask button and a label for the chosen subtask. Its state is the tasks list, one
 * selectedPosition, and two maps keyed by task id: subtask counts and chosen subtasks. Other
 * classes change this state directly and then call notifyItemChanged. Tapping a row moves the
 * highlight and calls onTaskSelected(task, true); the subtask button calls
 * onSubTaskSelected(task). updateTasks clears the selection but leaves both maps as they are.
 */
package com.obvetro.grownup.ui.record

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.ui.theme.ThemeUtils

// 任务选择适配器
class TaskSelectionAdapter(
    val onTaskSelected: (Any?, Any?) -> Unit,
    val onSubTaskSelected: (Any?) -> Unit
) : RecyclerView.Adapter<TaskSelectionAdapter.TaskSelectionViewHolder>() {
    
    /**
     * Positions used by selectedPosition and the notify calls are indexes into this list.
     */
    val tasks = ArrayList<Task>()
    /**
     * NO_POSITION (-1) means no task is selected.
     */
    var selectedPosition = RecyclerView.NO_POSITION
    // 任务ID -> 子任务数量
    val subTaskCounts = LinkedHashMap<Long, Int>()
    // 任务ID -> 已选择的子任务
    val selectedSubTasks = LinkedHashMap<Long, SubTask?>()
    
    /**
     * Replacing the list resets the selection, because old positions no longer match. Choices in
     * the id-keyed maps survive, so a task that reappears with the same id keeps its subtask.
     */
    fun updateTasks(newTasks: List<Task>) {
        tasks.clear()
        tasks.addAll(newTasks)
        selectedPosition = RecyclerView.NO_POSITION
        notifyDataSetChanged()
        println("TaskSelectionAdapter: 更新了 ${newTasks.size} 个任务")
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskSelectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_task_selection, parent, false)
        return TaskSelectionViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: TaskSelectionViewHolder, position: Int) {
        val task = tasks[position]
        val isSelected = position == selectedPosition
        
        holder.nameView.text = task.name
        holder.levelExpView.text = "${task.currentExp}/${task.requiredExp} EXP"
        
        // 设置进度条
        val progress = if (task.requiredExp > 0) {
            ((task.currentExp.toFloat() / task.requiredExp) * 100).toInt()
        } else {
            // Progress is a whole-number percentage: 30 of 120 EXP gives 0.25 × 100 = 25, and 2 of
            // 3 gives 66 because toInt truncates. A requiredExp of zero or less shows 100.
            100
        }
        holder.progressView.progress = progress
        
        // Density converts dp to pixels: a 2dp stroke at density 2.75 is 5.5, which toInt
        // truncates to 5 px.
        val density = holder.itemView.context.resources.displayMetrics.density
        
        // 处理选中状态
        holder.itemView.isSelected = isSelected
        if (isSelected) {
            val primaryColor = ThemeUtils.getPrimaryColor(holder.itemView.context)
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = density * 8f
            }
            // An alpha of 30 out of 255 gives a faint tint of the primary color, edged by a
            // full-strength stroke.
            drawable.setColor(Color.argb(30,
                Color.red(primaryColor),
                Color.green(primaryColor),
                Color.blue(primaryColor)))
            drawable.setStroke((2 * density).toInt(), primaryColor)
            holder.itemView.background = drawable
        } else {
            // Unselected cards use a dark or light fill and border depending on night mode.
            val isNightMode = ThemeUtils.isNightModeEnabled(holder.itemView.context)
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = density * 8f
            }
            if (isNightMode) {
                drawable.setColor(Color.parseColor("#1E1E1E"))
                drawable.setStroke((1 * density).toInt(), Color.parseColor("#3A3A3A"))
            } else {
                drawable.setColor(Color.WHITE)
                drawable.setStroke((1 * density).toInt(), Color.parseColor("#E0E0E0"))
            }
            holder.itemView.background = drawable
        }
        
        // 更新子任务按钮
        val subTaskCount = subTaskCounts[task.id] ?: 0
        // A task with no entry in subTaskCounts counts as 0, so its button is hidden.
        if (subTaskCount > 0) {
            holder.subTasksButton.visibility = View.VISIBLE
            holder.subTasksButton.text = "子任务 ($subTaskCount)"
            // The listener is set again on every bind, so a recycled view always calls back with
            // the task it currently shows.
            holder.subTasksButton.setOnClickListener {
                onSubTaskSelected(task)
            }
        } else {
            holder.subTasksButton.visibility = View.GONE
        }
        
        // 显示已选择的子任务
        val selectedSubTask = selectedSubTasks[task.id]
        // A key mapped to null is treated the same as a missing key, and the label is hidden.
        if (selectedSubTask != null) {
            holder.selectedSubTaskView.text = "已选择子任务：${selectedSubTask.name}"
            holder.selectedSubTaskView.visibility = View.VISIBLE
            
            // 根据夜间模式设置背景色和文字颜色
            val isNightMode = ThemeUtils.isNightModeEnabled(holder.itemView.context)
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = density * 6f
            }
            if (isNightMode) {
                drawable.setColor(Color.parseColor("#2C2C2C"))
                drawable.setStroke((1 * density).toInt(), Color.parseColor("#444444"))
            } else {
                drawable.setColor(Color.parseColor("#F0F8FF"))
                drawable.setStroke((1 * density).toInt(), Color.parseColor("#E1F5FE"))
            }
            holder.selectedSubTaskView.background = drawable
            
            if (isNightMode) {
                holder.selectedSubTaskView.setTextColor(android.graphics.Color.parseColor("#B0B0B0"))
            } else {
                val typedArray = holder.itemView.context.obtainStyledAttributes(
                    intArrayOf(android.R.attr.textColorSecondary)
                )
                val color = typedArray.getColor(0, android.graphics.Color.GRAY)
                // The TypedArray from obtainStyledAttributes must be recycled after the color is
                // read.
                typedArray.recycle()
                holder.selectedSubTaskView.setTextColor(color)
            }
        } else {
            holder.selectedSubTaskView.visibility = View.GONE
        }
        
        // 设置点击事件
        holder.itemView.setOnClickListener {
            // The click uses the position given to this bind. Notifying both the old and the new
            // row makes them rebind, which moves the highlight.
            val previousSelected = selectedPosition
            selectedPosition = position
            
            if (previousSelected != RecyclerView.NO_POSITION) {
                notifyItemChanged(previousSelected)
            }
            notifyItemChanged(selectedPosition)
            
            onTaskSelected(task, true)
            println("点击选中任务: ${task.name}")
        }
    }
    
    override fun getItemCount(): Int = tasks.size
    
    /**
     * Looks up the row's views once per holder, so each bind reuses them.
     */
    inner class TaskSelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_task_name)
        val levelExpView: TextView = itemView.findViewById(R.id.tv_task_level_exp)
        val progressView: LinearProgressIndicator = itemView.findViewById(R.id.progress_task_exp)
        val subTasksButton: MaterialButton = itemView.findViewById(R.id.btn_subtasks)
        val selectedSubTaskView: TextView = itemView.findViewById(R.id.tv_selected_subtask)
    }
}
