/*
 * Shows skills as selectable cards, each with a name, level and experience text, and a progress
 * bar; at most one card is highlighted. updateSkills replaces the whole list and clears the
 * selection. Each bind compares the row with selectedPosition to pick the highlighted or the
 * normal background. Row clicks go to a SelectionClickListener built with mode 4 and the holder.
 */
package com.obvetro.grownup.ui.record

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.ui.theme.ThemeUtils

class SkillSelectionAdapter(
    val skillCallback: SwitchFunction
) : RecyclerView.Adapter<SkillSelectionAdapter.SkillViewHolder>() {
    
    val skills = mutableListOf<Skill>()
    /**
     * -1 means no card is highlighted, and so does any index outside the list, because no row will
     * equal it.
     */
    var selectedPosition = -1
    
    fun updateSkills(newSkills: List<Skill>) {
        skills.clear()
        skills.addAll(newSkills)
        // The selection is reset because an index into the old list could point at a different
        // skill in the new one.
        selectedPosition = -1
        notifyDataSetChanged()
        println("SkillSelectionAdapter: 更新了 ${newSkills.size} 个技能")
    }
    
    override fun getItemCount(): Int = skills.size
    
    override fun onBindViewHolder(holder: SkillViewHolder, position: Int) {
        val skill = skills[position]
        val isSelected = position == selectedPosition
        
        holder.nameText.text = skill.name
        holder.levelExpText.text = "Lv.${skill.currentLevel} (${skill.currentExp}/${skill.expToNextLevel} EXP)"
        
        // 计算进度百分比
        val progress = if (skill.expToNextLevel > 0) {
            ((skill.currentExp.toFloat() / skill.expToNextLevel) * 100).toInt()
        } else {
            100
        }
        holder.progressBar.progress = progress
        
        // 设置选择状态
        holder.itemView.isSelected = isSelected
        
        // 应用动态主题色效果
        if (isSelected) {
            val primaryColor = ThemeUtils.getPrimaryColor(holder.itemView.context)
            val selectedBackground = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // Radius and stroke are given in dp and turned into pixels with the screen
                // density; at density 3 the corners are 24px and the stroke is 6px.
                cornerRadius = holder.itemView.context.resources.displayMetrics.density * 8f
                // Alpha 30 of 255 gives only a faint theme-coloured fill, while the stroke uses
                // the theme colour at full strength.
                setColor(Color.argb(30, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))) // 透明度效果
                setStroke((2 * holder.itemView.context.resources.displayMetrics.density).toInt(), primaryColor)
            }
            holder.itemView.background = selectedBackground
        } else {
            holder.itemView.setBackgroundResource(R.drawable.skill_card_normal_background)
        }
        
        // 设置点击监听器
        holder.itemView.setOnClickListener(SelectionClickListener(4, holder))
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkillViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_skill_selection, parent, false)
        return SkillViewHolder(view)
    }
    
    inner class SkillViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameText: TextView = view.findViewById(R.id.tv_skill_name)
        val levelExpText: TextView = view.findViewById(R.id.tv_skill_level_exp)
        val progressBar: LinearProgressIndicator = view.findViewById(R.id.progress_skill_exp)
    }
}
