/*
 * Shows a row of skill slots for one attribute in a RecyclerView. updateSkills turns a level and a
 * list of skills into a fixed-length slot list, and onBindViewHolder draws each slot as a filled
 * skill card, a create prompt, a locked prompt or a collapsed row. The slot list, slotCount,
 * currentLevel and firstEmptySlot are shared state that updateSkills sets together before calling
 * notifyDataSetChanged, and binding reads all four. Only the first empty unlocked slot offers
 * creation, while later empty unlocked slots collapse to zero height. Row touches go through
 * TouchAnimationHelper to a DashboardAction, and edit-button touches go to a ClickActionHandler.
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
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * 技能槽适配器
 * 负责展示技能槽和空槽
 */
class SkillSlotsAdapter(
    val attributeType: AttributeType,
    val listener: DashboardSelectionCallback,
    val callback: AttributeDetailCallback
) : RecyclerView.Adapter<SkillSlotsAdapter.SkillSlotViewHolder>() {

    // 存储技能数据（空槽位为null）
    var skills: List<Skill?> = emptyList()

    // 槽位数量
    var slotCount: Int = 1
    /**
     * Level from the last updateSkills call; onBindViewHolder compares it with each empty slot's
     * unlock level to decide whether the slot is locked.
     */
    var currentLevel: Int = 0
    /**
     * Recomputed by updateSkills from the rebuilt list; it is -1 when every slot is filled or
     * there are no slots, which matches no position, so no create prompt is drawn.
     */
    var firstEmptySlot: Int = -1 // 第一个空槽位的索引
    
    /**
     * 更新技能和等级
     */
    fun updateSkills(level: Int, newSkills: List<Skill>) {
        // 更新当前等级
        currentLevel = level

        // 重新计算槽位数量：如果等级小于0，槽位数为0（不显示任何槽位）
        // 否则，每5级增加一个槽位，向下取整
        slotCount = if (level < 0) 0 else level / 5 + 1
        
        // 创建新的技能列表
        val newSkillList = mutableListOf<Skill?>()
        // 使用固定的槽位数量
        val actualSlotCount = slotCount
        
        // 初始化所有槽位
        for (i in 0 until actualSlotCount) {
            // Every slot starts as null so skills can be placed by index, and any slot no skill
            // claims is drawn as empty. Example of the count above: level 12 gives 12/5+1 = 3
            // slots, level 4 gives 1 and level -1 gives 0.
            newSkillList.add(null)
        }
        
        // 填充技能数据
        newSkills.forEach { skill ->
            if (skill.slotIndex < actualSlotCount) {
                // Skills land by their own slotIndex, not by list order; a skill whose index is at
                // or past the slot count is dropped, and when two skills share an index the later
                // one in newSkills wins. Example: level 7 gives 2 slots, so a skill with slotIndex
                // 2 is not shown.
                newSkillList[skill.slotIndex] = skill
            }
        }
        
        // The list is assigned before firstEmptySlot is computed from it, and both are set before
        // the notify, so every rebind sees a matching list and index.
        skills = newSkillList
        
        // 计算第一个空槽位的索引
        firstEmptySlot = skills.indexOfFirst { it == null }
        
        // A full refresh is used because the slot count, each slot's content and which slot is
        // first empty can all change in one update.
        notifyDataSetChanged()
        
        System.out.println("SkillSlotsAdapter: 更新技能槽 - 等级:$level, 槽位数:$actualSlotCount, 技能数:${newSkills.size}, 第一个空槽位索引:$firstEmptySlot")
    }
    
    /**
     * Counts slotCount rather than skills.size; onBindViewHolder reads skills with getOrNull, so a
     * position past the list is drawn as an empty slot.
     */
    override fun getItemCount(): Int = slotCount
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkillSlotViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_skill_slot, parent, false)
        return SkillSlotViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: SkillSlotViewHolder, position: Int) {
        val skill = skills.getOrNull(position)
        val contentLayout = holder.contentLayout
        val slotIndexText = holder.slotIndexText
        val skillNameText = holder.skillNameText
        val levelText = holder.levelText
        val descriptionText = holder.descriptionText
        val expText = holder.expText
        val progressBar = holder.progressBarView
        val progressLayout = holder.progressLayout
        val editButton = holder.editButton
        val createButton = holder.createButton
        val emptyHintText = holder.emptyHintText
        
        // 重置视图状态（确保RecyclerView复用时不会出现问题）
        holder.itemView.visibility = View.VISIBLE
        // A recycled holder may have been collapsed by the hidden-slot branch below, so
        // visibility, height and alpha are restored on every bind; the ?. skips the height reset
        // when the view has no layout params yet.
        holder.itemView.layoutParams?.height = RecyclerView.LayoutParams.WRAP_CONTENT
        holder.itemView.alpha = 1.0f // 重置透明度，确保可见
        
        // 根据主题调整卡片背景颜色，使其在不同模式下都清晰可见
        val skillCard = holder.itemView.findViewById<com.google.android.material.card.MaterialCardView>(R.id.skill_card)
        val context = holder.itemView.context
        // The card colour is chosen on each bind from ThemeUtils; if findViewById finds no
        // skill_card, the ?. call leaves the card unchanged.
        val isNightMode = com.obvetro.grownup.ui.theme.ThemeUtils.isNightModeEnabled(context)
        // 明亮模式：技能槽背景使用浅灰色（#EEEEEE）
        // 黑暗模式：技能槽背景使用深灰色（#2E2E2E）
        skillCard?.setCardBackgroundColor(
            if (isNightMode) {
                android.graphics.Color.parseColor("#2E2E2E") // 深灰色
            } else {
                android.graphics.Color.parseColor("#EEEEEE") // 浅灰色
            }
        )
        
        if (skill != null) {
            // 有技能数据
            contentLayout.visibility = View.VISIBLE
            createButton.visibility = View.GONE

            // 显示技能槽位序号（从1开始，使用attributeType的颜色作为背景）
            slotIndexText.text = (position + 1).toString()
            // 创建圆形背景，使用attributeType的颜色
            val background = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.OVAL
                // attributeType.color must be a string Color.parseColor accepts, such as
                // "#RRGGBB"; otherwise parseColor throws IllegalArgumentException and the bind
                // fails.
                setColor(android.graphics.Color.parseColor(attributeType.color))
            }
            slotIndexText.background = background
            // 设置文字颜色为白色
            slotIndexText.setTextColor(android.graphics.Color.WHITE)

            // 显示基本信息
            skillNameText.text = skill.name
            levelText.text = "Lv.${skill.currentLevel}"
            
            // 显示描述信息
            descriptionText.text = skill.description
            
            // 显示进度信息
            expText.text = "${skill.currentExp} / ${skill.expToNextLevel} EXP"
            
            // 显示进度布局
            progressLayout.visibility = View.VISIBLE
            
            // 显示编辑按钮
            editButton.visibility = View.VISIBLE
            
            // 设置进度（如果progressBarView是ProgressBar类型）
            val progressBarView = progressBar
            // progressBarView is typed as View, so max and progress are set only when the inflated
            // view is a ProgressBar; max is set first so the new progress is clamped against the
            // new range.
            if (progressBarView is android.widget.ProgressBar) {
                progressBarView.max = skill.expToNextLevel
                progressBarView.progress = skill.currentExp
            }
            
            // 设置编辑按钮触摸动画监听器
            TouchAnimationHelper.bindTouchListener(editButton, ClickActionHandler(9, this, skill))
            
            // 如果描述为空，隐藏描述文本
            descriptionText.visibility = if (skill.description.isNotEmpty()) View.VISIBLE else View.GONE
        } else {
            // 空槽
            contentLayout.visibility = View.GONE
            
            // 计算该槽位的解锁等级
            val unlockLevel = if (position == 0) 0 else position * 5
            // Slot n unlocks at level n*5 (position 0 also yields 0), the same step updateSkills
            // uses to size the list. Example: currentLevel 12 gives 3 slots with unlock levels 0,
            // 5 and 10, all reached, so the locked branch is reached only when slotCount or
            // currentLevel no longer match the values updateSkills sets.
            val canUseSlot = currentLevel >= unlockLevel
            
            // 判断这个槽位是否是第一个空槽位
            val isFirstEmptySlot = position == firstEmptySlot
            
            when {
                // Only the first empty unlocked slot shows the create prompt; its button is made
                // non-clickable so touches fall through to the row touch listener bound at the end
                // of this method.
                canUseSlot && isFirstEmptySlot -> {
                    // 解锁状态且是第一个空槽位：显示创建按钮
                    createButton.visibility = View.VISIBLE
                    createButton.text = "点击创建技能"
                    createButton.isEnabled = true
                    createButton.alpha = 1.0f
                    holder.itemView.alpha = 1.0f
                    // 设置按钮为不可点击，让事件穿透到父容器
                    createButton.isClickable = false
                }
                // Any other unlocked empty slot is hidden and given zero height so it takes no
                // space; the reset at the top of this method undoes this when the holder is
                // reused.
                canUseSlot -> {
                    // 解锁状态但不是第一个空槽位：完全隐藏，不显示按钮
                    createButton.visibility = View.GONE
                    // 隐藏整个item view，避免占用空间
                    holder.itemView.visibility = View.GONE
                    // 设置高度为0，确保不占用空间
                    holder.itemView.layoutParams?.height = 0
                }
                else -> {
                    // 锁定状态：显示等级限制文本
                    createButton.visibility = View.VISIBLE
                    // Locked slots show their unlock level, for example "10级解锁" at position 2, and
                    // the whole row is dimmed to 0.5 alpha.
                    createButton.text = "${unlockLevel}级解锁"
                    createButton.isEnabled = false
                    createButton.alpha = 0.6f
                    // 整个item view也要显示为禁用状态
                    holder.itemView.alpha = 0.5f
                    createButton.setOnClickListener(null)
                }
            }
            
            // 更新空槽提示文本
            emptyHintText.text = when {
                // The hint mirrors the button text, and hidden unlocked slots get an empty hint.
                !canUseSlot -> "${unlockLevel}级解锁"
                isFirstEmptySlot -> "点击创建技能"
                else -> ""
            }
        }
        
        // 设置触摸动画监听器
        val itemView = holder.itemView
        // Every row gets this row touch handler, whether it is filled, empty, locked or hidden.
        // The handler captures the position and skill at bind time, and these stay current because
        // updateSkills rebinds every row.
        TouchAnimationHelper.bindTouchListener(itemView) { DashboardAction(position, 1, skill, this).invoke() }
    }

    /**
     * 技能槽 ViewHolder
     */
    inner class SkillSlotViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val contentLayout: LinearLayout = view.findViewById(R.id.layout_skill_content)
        val basicInfoLayout: LinearLayout = view.findViewById(R.id.layout_skill_basic_info)
        val slotIndexText: TextView = view.findViewById(R.id.tv_slot_index)
        val skillNameText: TextView = view.findViewById(R.id.tv_skill_name)
        val levelText: TextView = view.findViewById(R.id.tv_skill_level)
        val descriptionText: TextView = view.findViewById(R.id.tv_skill_description)
        val expText: TextView = view.findViewById(R.id.tv_skill_exp)
        val progressBarView: View = view.findViewById(R.id.progress_skill)
        val editButton: MaterialButton = view.findViewById(R.id.btn_edit_skill)
        val progressLayout: View = view.findViewById(R.id.layout_skill_progress)
        val createButton: MaterialButton = view.findViewById(R.id.btn_create_skill)
        val emptyHintText: TextView = view.findViewById(R.id.tv_empty_slot_hint)
    }
}
