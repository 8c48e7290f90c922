/*
 * Shows a list of activity records in a RecyclerView, binding each row with an attribute-coloured
 * icon, the description, the experience gained, a relative time and optional skill and task tags.
 * The adapter holds two lists. allRecords is everything loaded so far. visibleRecords is what the
 * rows show: either the same list object as allRecords or a filtered subset of it. setRecords,
 * addRecords, clearRecords and updateFilteredRecords are the only writers of these lists, and each
 * calls the matching notify method so the RecyclerView rebinds. Row views are recycled, so
 * onBindViewHolder resets every visibility, filter and size it touches.
 */
package com.obvetro.grownup.ui.statistics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.repository.ActivityIconRepository

/**
 * 活动记录适配器
 */
class ActivityRecordsAdapter(
    var onItemClick: ((ActivityRecord) -> Unit)? = null
) : RecyclerView.Adapter<ActivityRecordsAdapter.ActivityViewHolder>() {
    


    
    // 存储所有记录
    var allRecords: List<ActivityRecordWithAssociations> = emptyList()
        /**
         * Callers can read allRecords, but only this adapter's methods replace it, which keeps it
         * in step with visibleRecords.
         */
        private set
    
    // 存储当前可见的记录
    private var visibleRecords: List<ActivityRecordWithAssociations> = emptyList()
    
    /**
     * Looks up every child view once when the holder is created, so binding only assigns values
     * and never searches the layout again.
     */
    class ActivityViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconText: TextView = itemView.findViewById(R.id.tv_record_icon)
        val activityIcon: android.widget.ImageView = itemView.findViewById(R.id.iv_activity_icon)
        val attribute: TextView = itemView.findViewById(R.id.tv_record_attribute)
        val description: TextView = itemView.findViewById(R.id.tv_record_description)
        val exp: TextView = itemView.findViewById(R.id.tv_record_exp)
        val expValue: TextView = itemView.findViewById(R.id.tv_record_exp_value)
        val time: TextView = itemView.findViewById(R.id.tv_record_time)
        
        // 关联显示元素
        val associationsLayout: android.widget.LinearLayout = itemView.findViewById(R.id.layout_record_associations)
        val skillTag: TextView = itemView.findViewById(R.id.tv_skill_tag)
        val taskTag: TextView = itemView.findViewById(R.id.tv_task_tag)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_activity_record, parent, false)
        // The view is inflated with attachToRoot false, because the RecyclerView attaches and
        // detaches rows itself.
        return ActivityViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        // position indexes visibleRecords, not allRecords, so while a filter is active positions
        // refer to the filtered list.
        val recordWithAssociations = visibleRecords[position]
        val record = recordWithAssociations.record
        val skill = recordWithAssociations.skillName
        val task = recordWithAssociations.taskName
        val subtask = recordWithAssociations.subTaskName
        
        // 设置属性图标(使用工具图标或默认图标)
        holder.apply {
            val attributeType = record.attributeType
            
            // 获取当前主题
            val themeManager = com.obvetro.grownup.ui.theme.ThemeManager(holder.itemView.context)
            val isDarkMode = themeManager.isNightMode()
            
            // 获取属性对应的颜色
            val colorRes = when (attributeType) {
                AttributeType.INTELLIGENCE -> R.color.intelligence_color
                AttributeType.PHYSIQUE -> R.color.physique_color
                AttributeType.AGILITY -> R.color.agility_color
                AttributeType.CHARISMA -> R.color.charisma_color
                AttributeType.MENTALITY -> R.color.mentality_color
            }
            val attributeColor = holder.itemView.context.getColor(colorRes)
            
            // 根据主题设置卡片背景色
            val cardBackgroundColor = if (isDarkMode) {
                android.graphics.Color.parseColor("#1E1E1E") // 深灰色
            } else {
                android.graphics.Color.WHITE // 白色
            }
            
            // 设置卡片背景色
            val cardView = holder.itemView as? com.google.android.material.card.MaterialCardView
            cardView?.setCardBackgroundColor(cardBackgroundColor)
            
            // 设置图标背景圆形
            val drawable = android.graphics.drawable.GradientDrawable()
            drawable.shape = android.graphics.drawable.GradientDrawable.OVAL
            drawable.setColor(attributeColor)
            holder.iconText.background = drawable
            
            // 清空文字
            holder.iconText.text = ""
            
            // 优先使用工具匹配的图标，用户选择的维度图标作为备选，都没有则使用默认图标
            val toolIconRes = com.obvetro.grownup.utils.ToolIconMapper.getToolIcon(record.description)
            val iconResToUse: Int
            var usedUserSelectedIcon = false
            var usedToolIcon = false
            
            // The icon is chosen in priority order: a tool icon matched from the description, then
            // the icon stored on the record, then a lookup by description and attribute.
            // usedToolIcon and usedUserSelectedIcon record which branch won, for the size and tint
            // steps below.
            when {
                toolIconRes != null -> {
                    iconResToUse = toolIconRes
                    usedToolIcon = true
                    println("📍 [ActivityRecordsAdapter] 工具图标匹配成功 - 描述: ${record.description}, iconRes: $toolIconRes")
                }
                record.iconRes != null -> {
                    // The !! is needed because iconRes is a property that smart casts cannot
                    // narrow after the null check.
                    iconResToUse = record.iconRes!!
                    usedUserSelectedIcon = true
                    println("📍 [ActivityRecordsAdapter] 用户选择图标 - 描述: ${record.description}")
                }
                else -> {
                    iconResToUse = ActivityIconRepository().findIconByExample(record.description, attributeType)
                    println("📍 [ActivityRecordsAdapter] 使用默认图标 - 描述: ${record.description}")
                }
            }
            
            // 根据图标类型设置尺寸：工具图标30dp，用户选择18dp，默认24dp
            val density = holder.itemView.resources.displayMetrics.density
            val sizeDp = when {
                usedToolIcon -> 30  // 工具图标30dp
                usedUserSelectedIcon -> 18  // 用户选择图标18dp
                else -> 24  // 默认图标24dp
            }
            // Converts dp to pixels with the screen density and truncates. For example, a tool
            // icon at density 2.75 gives 30 * 2.75 = 82.5, which becomes 82 px.
            val sizePx = (sizeDp * density).toInt()
            val layoutParams = activityIcon.layoutParams
            layoutParams.height = sizePx
            layoutParams.width = sizePx
            // The params are assigned back to the view so the new size is applied. Every bind sets
            // the size because a recycled view keeps the size from its previous record.
            activityIcon.layoutParams = layoutParams
            
            activityIcon.setImageResource(iconResToUse)
            
            // 根据图标类型设置tint
            if (usedToolIcon) {
                // 工具图标不使用tint，清除之前的setColorFilter
                activityIcon.clearColorFilter()
            } else {
                // 用户选择和默认图标使用白色tint
                activityIcon.setColorFilter(android.graphics.Color.WHITE)
            }
            
            description.text = record.description
            
            expValue.text = "+${record.expGained}"
            
            // The time is rendered relative to the moment of binding, so a row bound again after
            // midnight can change from today to yesterday.
            time.text = formatDateTime(record.timestamp)
            
            // 处理关联显示
            var hasVisibleAssociations = false
            
            // 显示技能标签
            if (skill != null) {
                val attributeType = record.attributeType
                // The same exhaustive mapping over AttributeType as the colour lookup above, here
                // choosing the emoji prefix for the skill tag.
                val attributeIcon = when (attributeType) {
                    AttributeType.INTELLIGENCE -> "🎓"  // 智力图标
                    AttributeType.PHYSIQUE -> "🏋️"    // 体质图标
                    AttributeType.AGILITY -> "🚀"      // 敏捷图标
                    AttributeType.CHARISMA -> "⭐"      // 魅力图标
                    AttributeType.MENTALITY -> "🧘"    // 心智图标
                }
                skillTag.text = "$attributeIcon $skill"
                
                // 根据当前主题设置技能标签样式
                if (isDarkMode) {
                    // 暗色模式样式
                    val drawable = android.graphics.drawable.GradientDrawable()
                    drawable.setCornerRadius(8f * holder.itemView.resources.displayMetrics.density)
                    drawable.setColor(android.graphics.Color.parseColor("#2A3A2A")) // 深绿色背景
                    // The stroke width is density times 1, truncated to an Int, so it is 1 px at
                    // density 1.0 and 3 px at density 3.0.
                    drawable.setStroke((1 * holder.itemView.resources.displayMetrics.density).toInt(), 
                                     android.graphics.Color.parseColor("#66BB6A")) // 浅绿色边框
                    skillTag.background = drawable
                    skillTag.setTextColor(android.graphics.Color.parseColor("#81C784")) // 浅绿色文字
                } else {
                    // 亮色模式样式
                    val drawable = android.graphics.drawable.GradientDrawable()
                    drawable.setCornerRadius(8f * holder.itemView.resources.displayMetrics.density)
                    drawable.setColor(android.graphics.Color.parseColor("#E8F5E8")) // 浅绿色背景
                    drawable.setStroke((1 * holder.itemView.resources.displayMetrics.density).toInt(), 
                                     android.graphics.Color.parseColor("#4CAF50")) // 绿色边框
                    skillTag.background = drawable
                    skillTag.setTextColor(android.graphics.Color.parseColor("#1565C0")) // 深蓝色文字
                }
                
                skillTag.visibility = View.VISIBLE
                hasVisibleAssociations = true
            } else {
                // The tag is hidden explicitly in the else branch because a recycled holder may
                // still show the tag from an earlier record.
                skillTag.visibility = View.GONE
            }
            
            // 显示任务标签
            if (task != null) {
                // The subtask is shown only together with a task. A record that has a subtask but
                // no task shows no task tag at all.
                val displayText = if (subtask != null) {
                    "📋 $task - $subtask"  // 带有子任务
                } else {
                    "📋 $task"  // 只有任务
                }
                taskTag.text = displayText
                
                // 根据当前主题设置任务标签样式
                if (isDarkMode) {
                    // 暗色模式样式
                    val drawable = android.graphics.drawable.GradientDrawable()
                    drawable.setCornerRadius(10f * holder.itemView.resources.displayMetrics.density)
                    drawable.setColor(android.graphics.Color.parseColor("#3A2F1E")) // 深橙色背景
                    // The stroke width is 0.5 times density, truncated to an Int. This gives 0 px
                    // at density 1.0 and 1 px at density 2.0 or 3.0.
                    drawable.setStroke((0.5 * holder.itemView.resources.displayMetrics.density).toInt(), 
                                     android.graphics.Color.parseColor("#FFB74D")) // 浅橙色边框
                    taskTag.background = drawable
                    taskTag.setTextColor(android.graphics.Color.parseColor("#FFA726")) // 亮橙色文字
                } else {
                    // 亮色模式样式
                    val drawable = android.graphics.drawable.GradientDrawable()
                    drawable.setCornerRadius(10f * holder.itemView.resources.displayMetrics.density)
                    drawable.setColor(android.graphics.Color.parseColor("#FFF3E0")) // 浅橙色背景
                    drawable.setStroke((0.5 * holder.itemView.resources.displayMetrics.density).toInt(), 
                                     android.graphics.Color.parseColor("#FF9800")) // 橙色边框
                    taskTag.background = drawable
                    taskTag.setTextColor(android.graphics.Color.parseColor("#E65100")) // 深橙色文字
                }
                
                taskTag.visibility = View.VISIBLE
                hasVisibleAssociations = true
            } else {
                taskTag.visibility = View.GONE
            }
            
            // 控制关联显示区域的可见性
            associationsLayout.visibility = if (hasVisibleAssociations) View.VISIBLE else View.GONE
            
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
            // catch then gives the icon circle a fixed fallback colour instead of crashing the
            // bind.
            try {
                val backgroundColor = android.graphics.Color.parseColor(attributeType.color)
                val iconBackground = android.graphics.drawable.GradientDrawable()
                iconBackground.shape = android.graphics.drawable.GradientDrawable.OVAL
                iconBackground.setColor(backgroundColor)
                iconText.background = iconBackground
                iconText.setTextColor(android.graphics.Color.WHITE)
            } catch (e: Exception) {
                println("解析颜色失败: ${attributeType.color}")
                val defaultColor = android.graphics.Color.parseColor("#2196F3")
                val iconBackground = android.graphics.drawable.GradientDrawable()
                iconBackground.shape = android.graphics.drawable.GradientDrawable.OVAL
                iconBackground.setColor(defaultColor)
                iconText.background = iconBackground
                iconText.setTextColor(android.graphics.Color.WHITE)
            }
            
            // 添加点击事件
            onItemClick?.let { clickHandler ->
                com.obvetro.grownup.utils.TouchAnimationHelper.bindTouchListener(itemView) {
                    clickHandler(record)
                }
            }
        }
        
        // 添加调试日志
        println("ActivityRecordsAdapter: 绑定第${position + 1}个ViewHolder: ${visibleRecords[position].record.description}")
    }
    
    /**
     * The count comes from visibleRecords, so a filter shrinks the list without changing
     * allRecords.
     */
    override fun getItemCount(): Int = visibleRecords.size
    
    /**
     * 设置完整的记录列表
     * @param newRecords 新的完整记录列表
     */
    fun setRecords(newRecords: List<ActivityRecordWithAssociations>) {
        // Assigning the same list object to both fields clears any active filter, and it makes the
        // identity check in addRecords true again.
        allRecords = newRecords
        visibleRecords = newRecords
        // notifyDataSetChanged rebinds every row, because the new list has no known relation to
        // the old one.
        notifyDataSetChanged()
        println("ActivityRecordsAdapter: 更新了 ${newRecords.size} 条记录")
        println("ActivityRecordsAdapter: getItemCount() 返回 ${visibleRecords.size}")
        newRecords.forEachIndexed { index, item ->
            println("ActivityRecordsAdapter: 第${index + 1}条记录: ${item.record.description}")
        }
    }
    
    /**
     * 追加记录
     * @param newRecords 新增的记录列表
     */
    fun addRecords(newRecords: List<ActivityRecordWithAssociations>) {
        // visibleRecords is the same list as allRecords unless a search filter has narrowed it.
        // Only the unfiltered list shows the new rows, inserted after the old visible size.
        val unfiltered = visibleRecords === allRecords
        // The old visible size is the first new position. For example, with 20 rows shown
        // unfiltered, appending 10 inserts positions 20 to 29.
        val startPosition = visibleRecords.size
        // allRecords always grows, so results loaded while a filter is active are kept for when
        // the filter is cleared.
        allRecords = allRecords + newRecords
        if (unfiltered) {
            visibleRecords = allRecords
            // Only the inserted range is announced, so the rows already on screen are not rebound.
            // While a filter is active nothing is announced, because visibleRecords did not
            // change.
            notifyItemRangeInserted(startPosition, newRecords.size)
        }
        println("ActivityRecordsAdapter: 追加了 ${newRecords.size} 条记录，总计 ${allRecords.size} 条")
    }
    
    /** Empties both lists, before the history dialog reloads from page 0. */
    fun clearRecords() {
        // Both fields get emptyList(), which is a single shared object in Kotlin, so the identity
        // check in addRecords still treats the list as unfiltered.
        allRecords = emptyList()
        visibleRecords = emptyList()
        notifyDataSetChanged()
    }

    /** Shows a subset of allRecords (the search filter) and keeps allRecords as loaded. */
    fun updateFilteredRecords(filtered: List<ActivityRecordWithAssociations>) {
        // Any list other than the allRecords object itself makes addRecords treat the adapter as
        // filtered. Passing allRecords back restores unfiltered behaviour.
        visibleRecords = filtered
        notifyDataSetChanged()
    }

    /**
     * 设置记录列表（不带关联信息的ActivityRecord类型）
     * @param records 全部记录列表
     */
    fun setRecordsWithAssociations(records: List<ActivityRecord>) {
        // 将简单ActivityRecord列表转换为ActivityRecordWithAssociations列表
        val recordsWithAssociations = records.map { record ->
            ActivityRecordWithAssociations(record, null, null, null)
        }
        // The names of all three associations are null, so rows added through this method show
        // neither tag and the associations container is hidden.
        setRecords(recordsWithAssociations)
    }
    
    /**
     * 格式化日期时间显示
     */
    private fun formatDateTime(timestamp: Long): String {
        // The current day and year are read first from the same Calendar instance, which is then
        // moved to the record's time for the comparison.
        val calendar = java.util.Calendar.getInstance()
        val today = calendar.get(java.util.Calendar.DAY_OF_YEAR)
        val currentYear = calendar.get(java.util.Calendar.YEAR)
        
        calendar.timeInMillis = timestamp
        val recordDay = calendar.get(java.util.Calendar.DAY_OF_YEAR)
        val recordYear = calendar.get(java.util.Calendar.YEAR)
        
        return when {
            recordYear == currentYear && recordDay == today -> "今天 ${java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(java.util.Date(timestamp))}"
            // Yesterday and the day before are matched only within the same calendar year. A
            // record from 31 December seen on 1 January has an earlier year, so it falls to the
            // full yyyy-MM-dd branch instead.
            recordYear == currentYear && recordDay == today - 1 -> "昨天 ${java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(java.util.Date(timestamp))}"
            recordYear == currentYear && recordDay == today - 2 -> "前天 ${java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(java.util.Date(timestamp))}"
            // Any earlier year shows the year as well. Older dates in the current year fall to the
            // else branch and show only month, day and time.
            recordYear < currentYear -> {
                java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(java.util.Date(timestamp))
            }
            else -> {
                java.text.SimpleDateFormat("MM-dd HH:mm", java.util.Locale.getDefault()).format(java.util.Date(timestamp))
            }
        }
    }
}
