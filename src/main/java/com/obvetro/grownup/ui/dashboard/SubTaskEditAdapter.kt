/*
 * Inflates item_subtask_edit rows for a RecyclerView and wraps each one in a SubTaskViewHolder.
 * The holder declares no view fields of its own, so it carries only the inflated root view.
 */
package com.obvetro.grownup.ui.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R

/**
 * 编辑页子任务适配器
 * 用于在编辑页面中显示子任务，每个item提供删除按钮
 */
class SubTaskEditAdapter : RecyclerView.Adapter<SubTaskEditAdapter.SubTaskViewHolder>() {
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubTaskViewHolder {
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // params but leaves attaching to the RecyclerView, which adds the view itself when it lays
        // out the holder.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_subtask_edit, parent, false)
        val holder = SubTaskViewHolder(view)
        // 获取列表项中的控件引用
        val nameText: TextView = view.findViewById(R.id.tv_subtask_name)
        val descriptionText: TextView = view.findViewById(R.id.tv_subtask_description)
        val expProgressText: TextView = view.findViewById(R.id.tv_subtask_exp_progress)
        val deleteButton: ImageButton = view.findViewById(R.id.btn_delete_subtask)
        val subTaskCard: MaterialCardView = view.findViewById(R.id.subtask_card)
        return holder
    }

    override fun onBindViewHolder(holder: SubTaskViewHolder, position: Int) {
        // 没有可绑定的子任务数据
        throw NullPointerException()
    }

    /**
     * 子任务的 ViewHolder
     */
    inner class SubTaskViewHolder(view: View) : RecyclerView.ViewHolder(view)
    
    override fun getItemCount(): Int {
        // 没有子任务列表
        throw NullPointerException()
    }
}
