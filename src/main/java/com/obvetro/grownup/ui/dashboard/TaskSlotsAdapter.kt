/*
 * Inflates task slot cards for the dashboard list and wraps each row in a holder that looks up the
 * card's child views once, when the holder is created. The item count is fixed at zero, so the
 * list shows no cards.
 */
package com.obvetro.grownup.ui.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R

/**
 * 任务卡片适配器（暂时没有数据）
 */
class TaskSlotsAdapter : RecyclerView.Adapter<TaskSlotsAdapter.TaskSlotViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskSlotViewHolder {
        // Passing the parent lets the inflater apply the parent's layout params, while false
        // leaves attaching the row to RecyclerView itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_task_slot, parent, false)
        return TaskSlotViewHolder(view)
    }

    override fun onBindViewHolder(holder: TaskSlotViewHolder, position: Int) {
        // 尚未接入任务槽数据，绑定时直接失败
        throw NullPointerException()
    }

    /**
     * A count of zero means RecyclerView creates no holders and shows an empty list.
     */
    override fun getItemCount(): Int = 0

    /**
     * As an inner class, each holder keeps a reference to its adapter.
     */
    inner class TaskSlotViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once, when the holder is created, so binding a reused row would
         * not search the layout again.
         */
        private val layoutBasicInfo: LinearLayout = view.findViewById(R.id.layout_task_basic_info)
        private val tvSlotIndex: TextView = view.findViewById(R.id.tv_slot_index)
        private val tvTaskName: TextView = view.findViewById(R.id.tv_task_name)
        private val tvTaskLevel: TextView = view.findViewById(R.id.tv_task_level)
        private val tvTaskDescription: TextView = view.findViewById(R.id.tv_task_description)
        private val tvTaskExp: TextView = view.findViewById(R.id.tv_task_exp)
        private val progressTask: View = view.findViewById(R.id.progress_task)
        private val tvSubtaskCount: TextView = view.findViewById(R.id.tv_subtask_count)
        private val btnEditTask: MaterialButton = view.findViewById(R.id.btn_edit_task)
        private val layoutTaskProgress: View = view.findViewById(R.id.layout_task_progress)
        private val layoutEmptySlot: View = view.findViewById(R.id.layout_empty_slot)
        private val tvEmptySlotHint: TextView = view.findViewById(R.id.tv_empty_slot_hint)
    }
}
