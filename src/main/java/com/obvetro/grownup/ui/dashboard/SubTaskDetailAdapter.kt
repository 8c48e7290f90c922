/*
 * Shows a read-only list of sub-tasks in a RecyclerView, with one row per entry in items showing a
 * status mark, name, description and experience text. Completion status decides the icon, which
 * experience figure is shown, its colour and the row's transparency.
 */
package com.obvetro.grownup.ui.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.TaskStatus

/**
 * 详情页子任务适配器
 * 仅展示子任务基本信息，不包含完成动画
 */
class SubTaskDetailAdapter : RecyclerView.Adapter<SubTaskDetailAdapter.SubTaskDetailViewHolder>() {
    
    /**
     * Callers fill this list directly, and the adapter calls no notify method itself, so whoever
     * edits the list must signal the change.
     */
    val items = ArrayList<SubTask>()
    
    override fun getItemCount(): Int = items.size
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubTaskDetailViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_subtask_detail, parent, false)
        return SubTaskDetailViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: SubTaskDetailViewHolder, position: Int) {
        val subTask = items[position]
        val nameText = holder.nameText
        val descriptionText = holder.descriptionText
        val expText = holder.expText
        val statusIcon = holder.statusIcon
        
        nameText.text = subTask.name
        
        // 根据完成状态显示不同图标
        if (subTask.status == TaskStatus.COMPLETED) {
            // Completed rows get a green check and all others a grey circle; both branches set
            // text and colour so a recycled row keeps nothing from its previous item.
            statusIcon.text = "✓"
            statusIcon.setTextColor(holder.itemView.context.getColor(android.R.color.holo_green_dark))
        } else {
            statusIcon.text = "○"
            statusIcon.setTextColor(holder.itemView.context.getColor(android.R.color.darker_gray))
        }
        
        // 显示描述信息
        if (subTask.description.isNotEmpty()) {
            descriptionText.text = subTask.description
            descriptionText.alpha = 1.0f
            descriptionText.visibility = View.VISIBLE
        } else {
            // An empty description is replaced by a dimmed placeholder instead of hiding the view,
            // so every row keeps the same layout.
            descriptionText.text = "无描述"
            descriptionText.alpha = 0.6f
            descriptionText.visibility = View.VISIBLE
        }
        
        // A completed sub-task shows its required experience on both sides regardless of
        // currentExp, e.g. requiredExp 50 shows "50 / 50 EXP". Any other status shows currentExp,
        // e.g. "20 / 50 EXP".
        expText.text = if (subTask.status == TaskStatus.COMPLETED) {
            "${subTask.requiredExp.toString()} / ${subTask.requiredExp} EXP"
        } else {
            "${subTask.currentExp.toString()} / ${subTask.requiredExp} EXP"
        }

        // 已完成的子任务显示不同的样式
        if (subTask.status == TaskStatus.COMPLETED) {
            // 已完成：使用绿色文字和完整透明度
            expText.setTextColor(holder.itemView.context.getColor(android.R.color.holo_green_dark))
            holder.itemView.alpha = 1.0f
        } else {
            // 未完成：使用灰色文字和半透明
            expText.setTextColor(holder.itemView.context.getColor(android.R.color.darker_gray))
            // Unfinished rows are dimmed to 0.7 alpha, and the completed branch sets 1.0 so a
            // reused row does not stay dimmed.
            holder.itemView.alpha = 0.7f
        }
    }
    
    /**
     * 详情页子任务 ViewHolder
     */
    inner class SubTaskDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val statusIcon: TextView = view.findViewById(R.id.tv_subtask_status_icon)
        val nameText: TextView = view.findViewById(R.id.tv_subtask_name)
        val descriptionText: TextView = view.findViewById(R.id.tv_subtask_description)
        val expText: TextView = view.findViewById(R.id.tv_subtask_exp)
    }
}
