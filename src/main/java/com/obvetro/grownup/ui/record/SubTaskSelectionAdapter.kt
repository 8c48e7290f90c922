/*
 * Lists a task's subtasks as selectable cards showing the name, an optional description and
 * experience progress, with one card highlighted. The owner fills the list with updateSubTasks,
 * which clears the selection. It then sets the highlight with setSelectedSubTask, which looks the
 * subtask up by id. Because that lookup searches the current list, this order matters. Each bind
 * recolours the card for night or day mode, and row clicks go to a SelectionClickListener with
 * mode 5 and the holder.
 */
package com.obvetro.grownup.ui.record

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.ui.theme.ThemeUtils

class SubTaskSelectionAdapter(
    val subTaskCallback: DialogResultHandler
) : RecyclerView.Adapter<SubTaskSelectionAdapter.SubTaskSelectionViewHolder>() {
    
    val subTasks = mutableListOf<SubTask>()
    /**
     * -1 means nothing is highlighted. The value is an index into subTasks, so it has to be reset
     * or looked up again whenever the list changes.
     */
    var selectedPosition = -1
    
    fun updateSubTasks(newSubTasks: List<SubTask>) {
        subTasks.clear()
        subTasks.addAll(newSubTasks)
        selectedPosition = -1
        notifyDataSetChanged()
        println("SubTaskSelectionAdapter: 更新了 ${newSubTasks.size} 个子任务")
    }
    
    override fun getItemCount(): Int = subTasks.size
    
    override fun onBindViewHolder(holder: SubTaskSelectionViewHolder, position: Int) {
        val subTask = subTasks[position]
        val isSelected = position == selectedPosition
        
        holder.nameText.text = subTask.name
        
        // 显示描述（如果有）
        if (subTask.description.isNotEmpty()) {
            holder.descriptionText.text = subTask.description
            holder.descriptionText.visibility = View.VISIBLE
        } else {
            holder.descriptionText.visibility = View.GONE
        }
        
        // 显示经验值信息: 当前已有的经验/总所需经验 EXP
        holder.levelExpText.text = "${subTask.currentExp}/${subTask.requiredExp} EXP"
        
        // 设置选择状态
        holder.itemView.isSelected = isSelected
        
        // 更新卡片的视觉状态
        val cardView = holder.cardView
        val context = holder.itemView.context
        val isNightMode = ThemeUtils.isNightModeEnabled(context)
        val primaryColor = ThemeUtils.getPrimaryColor(context)
        
        // Every branch sets the background, the stroke colour and the stroke width, so a recycled
        // card never keeps the look of the row it showed before.
        if (isNightMode) {
            // 夜间模式样式
            cardView.setCardBackgroundColor(Color.parseColor("#2C2C2C"))
            if (isSelected) {
                cardView.strokeColor = primaryColor
                // A selected card gets a 2dp stroke in the theme colour and an unselected one a
                // 1dp grey stroke. At density 2.5 these come to 5px and, after truncation, 2px.
                cardView.strokeWidth = (2 * context.resources.displayMetrics.density).toInt()
            } else {
                cardView.strokeColor = Color.parseColor("#444444")
                cardView.strokeWidth = (1 * context.resources.displayMetrics.density).toInt()
            }
        } else {
            // 日间模式样式
            cardView.setCardBackgroundColor(Color.WHITE)
            if (isSelected) {
                cardView.strokeColor = primaryColor
                cardView.strokeWidth = (2 * context.resources.displayMetrics.density).toInt()
            } else {
                cardView.strokeColor = Color.parseColor("#E0E0E0")
                cardView.strokeWidth = (1 * context.resources.displayMetrics.density).toInt()
            }
        }
        
        // 设置点击监听器
        holder.itemView.setOnClickListener(SelectionClickListener(5, holder))
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubTaskSelectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_subtask_selection, parent, false)
        return SubTaskSelectionViewHolder(view)
    }
    
    fun setSelectedSubTask(subTask: SubTask?) {
        selectedPosition = if (subTask != null) {
            // indexOfFirst returns -1 when no subtask in the current list has that id, so a
            // subtask missing from the list leaves nothing highlighted.
            subTasks.indexOfFirst { it.id == subTask.id }
        } else {
            -1
        }
        // The whole list is rebound because both the previously highlighted row and the new one
        // must be redrawn.
        notifyDataSetChanged()
    }
    
    inner class SubTaskSelectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The item layout's root view is cast to MaterialCardView; a root of any other type makes
         * this cast throw when the holder is created.
         */
        val cardView: MaterialCardView = view as MaterialCardView
        val nameText: TextView = view.findViewById(R.id.tv_subtask_name)
        val descriptionText: TextView = view.findViewById(R.id.tv_subtask_description)
        val levelExpText: TextView = view.findViewById(R.id.tv_subtask_level_exp)
    }
}
