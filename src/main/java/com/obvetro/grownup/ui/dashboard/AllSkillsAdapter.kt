/*
 * Feeds a RecyclerView list of skill cards, optionally led by a create-skill card and followed by
 * a locked-slot hint, plus a description card when the skill list is empty. setSkills replaces all
 * of this state and forces a full rebind. getItemCount, getItemViewType and the index shift in
 * onBindViewHolder all derive the row layout from the same flags, so they must change together.
 * Each view type inflates its own layout and holder, and every card goes through applyCardStyle so
 * the night-mode check sets its background. Taps on skill and create cards go through
 * TouchAnimationHelper to handler objects built with this adapter.
 */
package com.obvetro.grownup.ui.dashboard

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.utils.TouchAnimationHelper

class AllSkillsAdapter(
    internal val skillClickListener: SkillActionHandler,
    internal val createClickListener: SkillsTabAction
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Skills in display order; skill i sits at position i, or at i+1 when the create card is
     * shown.
     */
    private var skills: List<Skill> = emptyList()
    private var showCreateButton = false
    private var showLockedHint = false // 是否显示锁定槽位提示
    /**
     * Callers never pass this flag: setSkills sets it from whether the new skill list is empty.
     */
    private var showDescription = false // 是否显示技能说明提示（当没有技能时）
    /**
     * Only read when the create card is bound, to fill its remaining-slot text.
     */
    private var remainingSlots = 0 // 剩余技能位数量
    
    companion object {
        /**
         * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
         */
        const val TYPE_SKILL = 0
        const val TYPE_CREATE_BUTTON = 1
        const val TYPE_LOCKED_HINT = 2
        const val TYPE_SKILL_DESCRIPTION = 3
        /**
         * Both branches clear the stroke, so only the background color depends on ThemeManager's
         * night-mode check. The check runs fresh for each card, so a theme change shows up on the
         * next inflate or bind.
         */
        private fun applyCardStyle(app: AllSkillsAdapter, card: MaterialCardView) {
            if (ThemeManager(card.context).isNightMode()){
                card.strokeWidth = 0
                card.strokeColor = 0x00000000
                card.setCardBackgroundColor(Color.parseColor("#2E2E2E"))
            }else{
                card.strokeWidth = 0
                card.strokeColor = 0x00000000
                card.setCardBackgroundColor(Color.parseColor("#AAFFFFFF"))
            }
            return
        }
    }
    
    /**
     * Replaces all list state in one call. notifyDataSetChanged is used because toggling any flag
     * can shift the position of every row, and no finer change set is computed.
     */
    fun setSkills(skills: List<Skill>, showCreateButton: Boolean = false, showLockedHint: Boolean = false, remainingSlots: Int = 0) {
        this.skills = skills
        this.showCreateButton = showCreateButton
        this.showLockedHint = showLockedHint
        this.showDescription = (skills.isEmpty())
        this.remainingSlots = remainingSlots
        notifyDataSetChanged()
        println("🔄 [AllSkillsAdapter] 更新技能数据: ${skills.size} 个技能, 创建按钮: $showCreateButton, 锁定提示: $showLockedHint, 显示说明: $showDescription, 剩余技能位: $remainingSlots")
    }
    
    override fun getItemCount(): Int {
        // Worked examples: 3 skills with the create card and hint give 3+1+0+1 = 5 rows; no skills
        // with the create card and hint give 0+1+1+1 = 3, the extra row being the description.
        return skills.size + (if (showCreateButton) 1 else 0) + (if (showDescription) 1 else 0) + (if (showLockedHint) 1 else 0)
    }
    
    override fun getItemViewType(position: Int): Int {
        val skillsCount = skills.size
        val createButtonCount = if (showCreateButton) 1 else 0
        // Despite its name, this is the count of skills, create card and hint, which is the index
        // just past them. It is therefore the last row whenever the description is shown.
        val lockedHintPosition = skillsCount + createButtonCount + (if (showLockedHint) 1 else 0)
        return when {
            // Traced for no skills with the create card and hint: lockedHintPosition is 2, so
            // position 2 is the description and 0 is the create card. Position 1 fails the skill
            // test (1-1=0 is not below 0) and falls to the locked hint.
            showDescription && position == lockedHintPosition -> TYPE_SKILL_DESCRIPTION
            createButtonCount != 0 && position == 0 -> TYPE_CREATE_BUTTON
            // Removing the create card's slot turns the position into a skill index; with the
            // create card shown, positions 1 through skills.size are skills.
            position - (if (createButtonCount != 0) 1 else 0) < skills.size -> TYPE_SKILL
            showLockedHint -> TYPE_LOCKED_HINT
            else -> TYPE_SKILL
        }
    }
    
    /**
     * Each type inflates its own layout without attaching it to the parent, as RecyclerView
     * requires; an unknown type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_SKILL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_skill_card_with_attribute, parent, false)
                SkillViewHolder(view)
            }
            TYPE_CREATE_BUTTON -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_create_skill_card, parent, false)
                CreateSkillViewHolder(view)
            }
            TYPE_LOCKED_HINT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_locked_skill_slot, parent, false)
                LockedSkillViewHolder(view)
            }
            TYPE_SKILL_DESCRIPTION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_skill_description, parent, false)
                val holder = DescriptionViewHolder(view)
                val cardSkillDesc = view.findViewById<MaterialCardView>(R.id.card_skill_description)
                // Styled here at creation because onBindViewHolder has no branch for the
                // description holder.
                applyCardStyle(this, cardSkillDesc)
                holder
            }
            else -> throw IllegalArgumentException("Invalid view type: $viewType")
        }
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SkillViewHolder -> {
                // 调整位置索引，如果显示创建按钮，需要减去1
                val skillIndex = if (showCreateButton) position - 1 else position
                // Relies on getItemViewType returning TYPE_SKILL only for positions whose shifted
                // index is in range. For example, with the create card shown, position 3 reads
                // skills[2].
                val skill = skills[skillIndex]
                
                val skillCardBinding = holder.cardView
                val app=(this@AllSkillsAdapter)
                // 显示维度专属图标
                val attributeIconView = holder.attributeIconText

                // 清除之前设置的文字，只使用图标
                attributeIconView.text = ""

                // Color.parseColor throws IllegalArgumentException on an unparsable attribute
                // color, and getDrawable throws on a missing resource. Either case drops to the
                // single-color fallback below.
                try {
                    // 使用维度颜色作为背景
                    val attributeBg = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        gradientType = GradientDrawable.LINEAR_GRADIENT
                        orientation = GradientDrawable.Orientation.TL_BR
                        colors = intArrayOf(
                            Color.parseColor(skill.attributeType.primaryColor),
                            Color.parseColor(skill.attributeType.secondaryColor)
                        )
                    }

                    // 设置图标
                    val iconDrawable = attributeIconView.context.getDrawable(skill.attributeType.iconResId)

                    // 将背景和图标组合
                    val layers = arrayOf(attributeBg, iconDrawable)
                    // Layer 0 is the gradient oval and layer 1 is the icon drawn on top of it.
                    val layerDrawable = LayerDrawable(layers)
                    val padding = (8 * attributeIconView.resources.displayMetrics.density).toInt()
                    // The inset is 8dp in pixels, for example 16px at density 2, so the icon sits
                    // inside the circle.
                    layerDrawable.setLayerInset(1, padding, padding, padding, padding) // 图标内边距

                    attributeIconView.background = layerDrawable
                } catch (e: Exception) {
                    println("设置维度图标背景失败: ${e.message}")
                    // 回退到简单圆形背景
                    val fallbackBackground = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(Color.parseColor("#2196F3"))
                    }
                    attributeIconView.background = fallbackBackground
                }
                
                holder.nameText.text = skill.name
                holder.levelText.text = "Lv.${skill.currentLevel}"
                holder.expText.text = "${skill.currentExp} / ${skill.expToNextLevel} EXP"
                
                // 设置技能进度条
                holder.progressBar.max = skill.expToNextLevel
                // Progress is measured directly against expToNextLevel, so the bar is full once
                // currentExp reaches the threshold.
                holder.progressBar.progress = skill.currentExp

                // 设置技能进度条颜色和背景
                try {
                    // If this parse fails, the catch only logs, so the bar keeps whatever drawable
                    // it had before, possibly one from an earlier bind.
                    val attributeColor = Color.parseColor(skill.attributeType.color)
                    val cornerRadius = holder.progressBar.resources.displayMetrics.density * 1.5f
                    // Worked number: (0.2 * 255).toInt() = 51, the alpha of the track color.
                    val transparentAlpha = 0.2f

                    // 1. 创建维度色半透明背景
                    val backgroundColor = Color.argb(
                        (transparentAlpha * 255).toInt(),
                        Color.red(attributeColor),
                        Color.green(attributeColor),
                        Color.blue(attributeColor)
                    )

                    // 2. 创建背景drawable
                    val backgroundDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setCornerRadius(cornerRadius)
                        setColor(backgroundColor)
                    }

                    // 3. 创建完全不透明的维度色进度drawable
                    val progressDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setCornerRadius(cornerRadius)
                        setColor(attributeColor)
                    }

                    // 4. 使用ClipDrawable装饰进度drawable
                    val clipProgressDrawable = android.graphics.drawable.ClipDrawable(
                        progressDrawable,
                        android.view.Gravity.START,
                        android.graphics.drawable.ClipDrawable.HORIZONTAL
                    )

                    // 5. 组合背景和进度
                    val layeredDrawable = android.graphics.drawable.LayerDrawable(
                        arrayOf(backgroundDrawable, clipProgressDrawable)
                    ).apply {
                        // ProgressBar finds its layers by these ids. It draws the background layer
                        // as the track and sets the ClipDrawable's level from progress/max, which
                        // reveals the fill from START in proportion.
                        setId(0, android.R.id.background)
                        setId(1, android.R.id.progress)
                    }

                    // 6. 设置进度条drawable
                    holder.progressBar.progressDrawable = layeredDrawable

                    println("✅ 设置技能进度条颜色: ${skill.name} -> 维度色进度 + 维度色20%透明度背景")
                } catch (e: Exception) {
                    println("❌ 设置技能进度条颜色失败: ${e.message}")
                    e.printStackTrace()
                }
                
                // 统一使用 applyCardStyle 应用样式，内部会根据主题自动选择
                applyCardStyle(app, skillCardBinding)
                // 添加点击效果
                TouchAnimationHelper.bindTouchListener(skillCardBinding, ClickActionHandler(0, app, skill))
            }
            is CreateSkillViewHolder -> {
                val createSkillCardBinding = holder.cardView
                
                // 显示剩余技能位信息
                holder.remainingSlotsText.text = "空余$remainingSlots" + "个技能位"
                val app=(this@AllSkillsAdapter)
                // 仅应用卡片样式
                applyCardStyle(app, createSkillCardBinding)
                
                // 添加创建按钮的点击效果
                TouchAnimationHelper.bindTouchListener(createSkillCardBinding) { AdapterActionHandler(app, 0).invoke() }
            }
            is LockedSkillViewHolder -> {
                // 锁定槽位通常没有点击事件，所以直接绑定数据
                holder.unlockInfoText.text = "升级维度解锁更多技能位"
            }
        }
    }
    
    /**
     * Looks up the card's views once per inflated item_skill_card_with_attribute, so rebinding
     * needs no repeated findViewById.
     */
    inner class SkillViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: com.google.android.material.card.MaterialCardView =
            itemView.findViewById(R.id.skill_card)
        val attributeIconText: TextView = itemView.findViewById(R.id.tv_attribute_icon)
        val nameText: TextView = itemView.findViewById(R.id.tv_skill_name)
        val levelText: TextView = itemView.findViewById(R.id.tv_skill_level)
        val expText: TextView = itemView.findViewById(R.id.tv_skill_exp)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress_skill)
    }
    
    inner class CreateSkillViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: com.google.android.material.card.MaterialCardView =
            itemView.findViewById(R.id.create_skill_card)
        val remainingSlotsText: TextView = itemView.findViewById(R.id.tv_remaining_skill_slots)
    }
    
    /**
     * Has no fields because onBindViewHolder has no branch for this type; its card is styled only
     * once, in onCreateViewHolder.
     */
    inner class DescriptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // 静态内容，无需初始化控件
    }
    
    /**
     * Binding only sets the unlock text, so the card style is applied here once, when the holder
     * is created.
     */
    inner class LockedSkillViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val unlockInfoText: TextView = itemView.findViewById(R.id.tv_unlock_info)
        init {
            // Casts the layout's root view, so item_locked_skill_slot must have a MaterialCardView
            // root or this throws ClassCastException.
            val card = view as MaterialCardView
            applyCardStyle(this@AllSkillsAdapter, card)
        }
    }
}
