/*
 * Lists preset tasks behind a search filter and shows each task's name, description and a coloured
 * category label. allTasks holds the full set and visibleTasks holds the rows actually shown.
 * filter rebuilds visibleTasks from allTasks, and every bind and item count reads visibleTasks.
 * Row taps go through TouchAnimationHelper with a ClickActionHandler that receives the adapter and
 * the task.
 */
package com.obvetro.grownup.ui.dashboard

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.PresetTask
import com.obvetro.grownup.data.model.PresetTaskCategory
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * 预设任务适配器
 */
class PresetTaskAdapter(internal val listener: (PresetTask) -> Unit) :
    RecyclerView.Adapter<PresetTaskAdapter.ViewHolder>() {

    internal var allTasks = listOf<PresetTask>()
    /**
     * Starts as the same list as allTasks. Assigning allTasks later does not change it, so a
     * caller must also set visibleTasks or call filter("") before the new data appears.
     */
    internal var visibleTasks = allTasks

    fun filter(query: String) {
        visibleTasks = if (query.isEmpty()) {
            allTasks
        } else {
            // Matches the query as a case-insensitive substring of the name or the description, so
            // "run" keeps a task named "Morning Run".
            allTasks.filter {
                it.name.contains(query, ignoreCase = true) || it.description.contains(query, ignoreCase = true)
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_preset_task, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val task = visibleTasks[position]
        holder.nameText.text = task.name
        holder.descriptionText.text = task.description
        
        // This when covers every PresetTaskCategory, so a new category will not compile until it
        // gets a label and a colour here.
        val (categoryName, colorRes) = when (task.category) {
            PresetTaskCategory.GENERAL -> "通用" to R.color.gray_500
            PresetTaskCategory.INTELLIGENCE -> "智力" to R.color.intelligence_primary
            PresetTaskCategory.PHYSIQUE -> "体魄" to R.color.physique_primary
            PresetTaskCategory.AGILITY -> "敏捷" to R.color.agility_primary
            PresetTaskCategory.CHARISMA -> "魅力" to R.color.charisma_primary
            PresetTaskCategory.MENTALITY -> "心境" to R.color.mentality_primary
        }
        holder.categoryText.text = categoryName
        // A new drawable is made on every bind so each row gets its own fill colour. cornerRadius
        // is in raw pixels, not dp.
        val bg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 20f
            setColor(holder.itemView.context.getColor(colorRes))
        }
        holder.categoryText.background = bg
        TouchAnimationHelper.bindTouchListener(holder.itemView, ClickActionHandler(7, this, task))
    }

    override fun getItemCount(): Int = visibleTasks.size

    /**
     * ViewHolder
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameText: TextView = view.findViewById(R.id.tv_task_name)
        val descriptionText: TextView = view.findViewById(R.id.tv_task_description)
        val categoryText: TextView = view.findViewById(R.id.tv_category)
    }
}
