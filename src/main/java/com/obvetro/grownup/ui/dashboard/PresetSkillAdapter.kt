/*
 * Shows preset skills as cards and highlights the one selected skill with a thicker stroke in the
 * theme's primary colour. Selection state lives in selectedSkill. selectSkill swaps it and rebinds
 * only the affected rows, and onBindViewHolder reads it to style each card. Row taps go through
 * TouchAnimationHelper with a ClickActionHandler built from the holder and skill. The book icon
 * hands the row's skill to actionListener. No method here fills skills, so code elsewhere fills it
 * and must notify the adapter.
 */
package com.obvetro.grownup.ui.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.PresetSkill
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * 预设技能适配器
 */
class PresetSkillAdapter(
    val selectionListener: (PresetSkill?) -> Unit,
    private val actionListener: (PresetSkill?) -> Unit
) : RecyclerView.Adapter<PresetSkillAdapter.PresetSkillViewHolder>() {

    /**
     * Rows are kept in display order, and adapter positions index straight into this list, so any
     * change to it must be followed by a notify call.
     */
    internal val skills = mutableListOf<PresetSkill>()
    /**
     * Holds at most one selected skill. Rows are matched to it with ==, so a skill that is equal
     * by equals is drawn selected even if it is a different instance.
     */
    internal var selectedSkill: PresetSkill? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetSkillViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_preset_skill, parent, false)
        return PresetSkillViewHolder(view)
    }

    override fun onBindViewHolder(holder: PresetSkillViewHolder, position: Int) {
        val skill = skills[position]
        val isSelected = skill == selectedSkill

        holder.nameText.text = skill.name
        holder.descriptionText.text = skill.description
        holder.categoryChip.text = skill.category

        // 设置选中状态
        holder.itemView.isSelected = isSelected

        // 应用主题色到卡片描边（选中时高亮，未选中时使用默认描边）
        (holder.itemView as? MaterialCardView)?.apply {
            if (isSelected) {
                // 选中状态：使用主题主色作为高亮描边
                val primaryColor = ThemeUtils.getPrimaryColor(context)
                // Stroke width is set in pixels, so dp are scaled by density. At density 2.0 the
                // selected 3dp stroke becomes 6px and the unselected 1dp stroke becomes 2px.
                strokeWidth = (3 * holder.itemView.resources.displayMetrics.density).toInt()
                setStrokeColor(primaryColor)
            } else {
                // 未选中状态：使用默认的细描边
                strokeWidth = (1 * holder.itemView.resources.displayMetrics.density).toInt()
                setStrokeColor(holder.itemView.context.getColor(R.color.md_theme_light_outlineVariant))
            }
        }

        // 绑定条目的触摸效果与点击回调
        TouchAnimationHelper.bindTouchListener(holder.itemView, ClickActionHandler(6, holder, skill))

        // 设置书籍图标点击监听器
        holder.bookIcon.setOnClickListener { actionListener.invoke(skill) }
    }

    override fun getItemCount(): Int = skills.size

    /**
     * 选中技能
     */
    fun selectSkill(skill: PresetSkill?) {
        // Only the rows of the old and new selection are rebound. A skill not in skills gives
        // index -1 and is skipped, and null on either side means there is nothing to rebind for
        // that side.
        val previousSelected = selectedSkill
        selectedSkill = skill

        // 通知选中状态改变
        previousSelected?.let {
            val index = skills.indexOf(it)
            if (index != -1) notifyItemChanged(index)
        }

        skill?.let {
            val index = skills.indexOf(it)
            if (index != -1) notifyItemChanged(index)
        }
    }

    /**
     * 获取当前选中技能
     */
    fun getSelectedSkill(): PresetSkill? = selectedSkill

    /**
     * 预设技能ViewHolder
     */
    inner class PresetSkillViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val outer: PresetSkillAdapter get() = this@PresetSkillAdapter
        val nameText: TextView = view.findViewById(R.id.tv_skill_name)
        val descriptionText: TextView = view.findViewById(R.id.tv_skill_description)
        val categoryChip: Chip = view.findViewById(R.id.chip_category)
        val bookIcon: View = view.findViewById(R.id.iv_book_icon)
    }
}
