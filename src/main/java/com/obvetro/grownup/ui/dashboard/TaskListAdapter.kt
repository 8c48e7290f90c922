/*
 * Feeds the dashboard RecyclerView with task cards plus up to two synthetic rows. An empty-slot
 * card sits at the top while there are fewer unfinished tasks than userLevel, and a locked-slot
 * card follows the tasks when the unfinished count equals userLevel. A description card is added
 * when the list is empty. updateTasks is the only way data comes in: it sorts the tasks, stores
 * the level and the empty flag, then triggers a full refresh. getItemCount, getItemViewType and
 * onBindViewHolder each recompute the unfinished count from the same tasks and userLevel, so the
 * row layouts they derive must agree, including the one-row shift of tasks when an empty slot
 * leads.
 */
package com.obvetro.grownup.ui.dashboard

import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.TaskStatus
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * 任务列表适配器
 * 用于主界面任务卡片回收视图
 */
class TaskListAdapter(
    internal val onTaskClick: (Task) -> Unit,
    internal val onSlotClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; any id
     * other than the slot and description ones inflates a task card.
     */
    companion object {
        private const val TYPE_TASK = 0
        private const val TYPE_EMPTY_SLOT = 1
        private const val TYPE_LOCKED_SLOT = 2
        private const val TYPE_DESCRIPTION = 3  // 任务说明项
    }

    /**
     * 根据深浅色主题设置卡片背景并去除描边
     */
    private fun applyCardStyle(cardView: MaterialCardView) {
        // A new ThemeManager is built from the card's context on each call; both branches zero the
        // stroke and differ only in background colour, the light one given in #AARRGGBB form with
        // its own alpha byte.
        if (ThemeManager(cardView.context).isNightMode()) {
            cardView.strokeWidth = 0
            cardView.setStrokeColor(0)
            cardView.setCardBackgroundColor(Color.parseColor("#2E2E2E"))
            return
        }
        cardView.strokeWidth = 0
        cardView.setStrokeColor(0)
        cardView.setCardBackgroundColor(Color.parseColor("#AAFFFFFF"))
    }

    /**
     * Always holds the sorted copy made in updateTasks; every position computation counts
     * unfinished tasks from this list.
     */
    private var tasks: List<Task> = emptyList()
    /**
     * Used directly as the number of task slots: both slot rows compare it with the unfinished
     * count, and the locked card derives its unlock text from it.
     */
    private var userLevel: Int = 2 // 默认2级（解锁2个任务位）
    /**
     * Keyed by task id and read only while a task card binds, so a changed count shows once that
     * row is rebound; a missing id counts as zero and hides the label.
     */
    internal val subtaskCounts = mutableMapOf<Long, Int>() // 存储每个任务的子任务数量
    /**
     * True only when the last updateTasks got an empty list; tasks is then empty too, so the
     * description row lands at position 1.
     */
    private var showEmptyState: Boolean = false // 是否显示空状态说明

    /**
     * Sort example: unfinished tasks created at t=5 and t=9 plus one finished task come out as
     * t=9, t=5, then the finished one, because false sorts before true and times sort descending.
     * A finished task with no completedAt uses 0 and falls to the end of the finished group.
     * sortedWith returns a new stable-sorted list, so equal keys keep their input order.
     */
    fun updateTasks(newTasks: ArrayList<Task>, userLevel: Int) {
        // 对任务进行排序：未完成的任务按创建时间排序（最新的在前），已完成的任务在底部按完成时间排序（最新完成的在前）
        this.tasks = newTasks.sortedWith(
            compareBy<Task> { it.status == TaskStatus.COMPLETED } // 先按完成状态排序
                .thenByDescending { task ->
                    // 未完成的任务按创建时间排序，已完成的任务按完成时间排序
                    when (task.status) {
                        TaskStatus.COMPLETED -> task.completedAt?.time ?: 0L
                        else -> task.createdAt.time
                    }
                }
                .thenBy { it.slotIndex } // 最后按任务位索引排序（作为备用稳定排序条件）
        )
        
    // Stored before notifyDataSetChanged so the refresh's getItemCount and getItemViewType see the
    // new slot count.
    this.userLevel = userLevel
        // 控制说明项的显示逻辑：无任务时显示，有任务时隐藏
        this.showEmptyState = newTasks.isEmpty()
        // A full refresh is used because adding or finishing a single task can add or remove a
        // synthetic row and shift every task position by one.
        notifyDataSetChanged()
        
    
        println("🔄 [TaskListAdapter] 更新任务数据: ${newTasks.size} 个任务 (未完结:${newTasks.count { it.status != TaskStatus.COMPLETED }}, 已完结:${newTasks.count { it.status == TaskStatus.COMPLETED }}), ${this.userLevel} 个任务位")
    }

    /**
     * Example with userLevel 2: no tasks gives the empty slot at 0 and the description at 1. One
     * unfinished task gives the empty slot at 0 and the task at 1. Two unfinished plus one
     * finished gives tasks at 0 to 2 and the locked slot at 3.
     */
    override fun getItemViewType(position: Int): Int {
        val uncompletedTasks = tasks.count { it.status != TaskStatus.COMPLETED }
        val availableSlots = userLevel
        val slotsToShow = availableSlots - uncompletedTasks

    // Positive when unfinished tasks are fewer than userLevel; the empty slot then takes position
    // 0 and pushes every task down by one.
    val hasEmptySlot = slotsToShow > 0
    // 说明项位于任务与空位（或锁定位）之后
    val descriptionIndex = tasks.size + 1

        // The description test comes first: with no tasks and no empty slot, position 1 would
        // otherwise fall through to the final TYPE_TASK branch.
        val viewType = when {
            showEmptyState && position == descriptionIndex -> TYPE_DESCRIPTION
            hasEmptySlot && position == 0 -> TYPE_EMPTY_SLOT
            position < (tasks.size + if (hasEmptySlot) 1 else 0) -> TYPE_TASK
            !hasEmptySlot && position == tasks.size -> TYPE_LOCKED_SLOT
            else -> TYPE_TASK
        }
        
        return viewType
    }

    /**
     * Must yield exactly the rows getItemViewType classifies. With userLevel 3 and one unfinished
     * task there are 1 + 1 empty slot = 2 rows. With more unfinished tasks than userLevel, neither
     * slot row is added and the count is just tasks.size.
     */
    override fun getItemCount(): Int {
        val uncompletedTasks = tasks.count { it.status != TaskStatus.COMPLETED }
        val availableSlots = userLevel
        // 总项数 = 任务数 + (空位占位：有空余任务位时显示) + (锁定位：任务位已满时显示) + (说明项：无任务时显示)
    val emptySlotCount = if (uncompletedTasks < availableSlots) 1 else 0
        // Equality rather than greater-or-equal, so the locked card appears only when the slots
        // are exactly full.
        val lockedSlotCount = if (uncompletedTasks == availableSlots) 1 else 0
        val descriptionCount = if (showEmptyState) 1 else 0
        val totalCount = tasks.size + emptySlotCount + lockedSlotCount + descriptionCount

        return totalCount
    }

    /**
     * Each branch inflates with attachToRoot false, since RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_LOCKED_SLOT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_locked_task_slot, parent, false)
                LockedSlotViewHolder(view)
            }
            TYPE_EMPTY_SLOT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_empty_task_slot, parent, false)
                EmptySlotViewHolder(view)
            }
            TYPE_DESCRIPTION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_task_description, parent, false)
                val holder = TaskDescriptionViewHolder(view)
                
                // 设置说明项卡片的背景样式
                val cardView = view.findViewById<MaterialCardView>(R.id.card_task_description)
                // The description card is never given data on bind, so its style is applied once
                // here at creation.
                applyCardStyle(cardView)
                
                holder
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_task_card, parent, false)
                TaskViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Recomputes the same hasEmptySlot as getItemViewType so that adapter positions map back
        // to list indices consistently.
        val uncompletedTasks = tasks.count { it.status != TaskStatus.COMPLETED }
        val availableSlots = userLevel
        val slotsToShow = availableSlots - uncompletedTasks
        val hasEmptySlot = slotsToShow > 0
        
 
        
        when (holder) {
            is TaskDescriptionViewHolder -> {
                // 说明项无需绑定交互或动画，保留纯文本展示
            }
            is TaskViewHolder -> {
                // Example: with an empty slot at 0, position 1 reads tasks[0]; without one, the
                // position equals the index.
                val actualPosition = if (hasEmptySlot) position - 1 else position
                val task = tasks[actualPosition]

                val cardView = holder.cardView
                val iconView = holder.iconView
                val nameView = holder.nameView
                val levelView = holder.levelView
                val attributeView = holder.attributeView
                val progressBar = holder.progressBar
                val expView = holder.expView
                val completedMarkView = holder.completedMarkView
                val subtaskCountView = holder.subtaskCountView
                
                // 处理任务级别，区分通用任务和有维度的任务
                val isGeneralTask = task.slotIndex == -1
                
                // Both branches set the icon text, the background and the attribute label, because
                // a recycled holder may still carry values from the other kind of task.
                if (isGeneralTask) {
                    // 通用任务：显示灰色圆形背景的笔记emoji
                    iconView.text = "📝"
                    val grayBackground = android.graphics.drawable.GradientDrawable()
                    grayBackground.shape = android.graphics.drawable.GradientDrawable.OVAL
                    grayBackground.setColor(android.graphics.Color.parseColor("#6B7280")) // 灰色
                    iconView.background = grayBackground
                    iconView.setTextColor(android.graphics.Color.WHITE)
                    attributeView.text = "通用任务"
                } else {
                    // 有维度的任务：传统的维度图标渲染逻辑
                    iconView.text = "" // 清空emoji
                    // Color.parseColor throws IllegalArgumentException on an unparseable colour
                    // string; the catch then uses a plain blue oval, and the attribute label below
                    // is still set.
                    try {
                        // 创建背景圆形
                        val backgroundDrawable = android.graphics.drawable.GradientDrawable()
                        backgroundDrawable.shape = android.graphics.drawable.GradientDrawable.OVAL
                        backgroundDrawable.gradientType = android.graphics.drawable.GradientDrawable.LINEAR_GRADIENT
                        backgroundDrawable.orientation = android.graphics.drawable.GradientDrawable.Orientation.TL_BR
                        
                        // 设置渐变色
                        val colors = intArrayOf(
                            android.graphics.Color.parseColor(task.attributeType.primaryColor),
                            android.graphics.Color.parseColor(task.attributeType.secondaryColor)
                        )
                        backgroundDrawable.colors = colors
                        
                        // 获取维度图标
                        val iconDrawable = iconView.context.getDrawable(task.attributeType.iconResId)
                        
                        // 创建图层列表，包含背景和图标
                        val layerDrawable = LayerDrawable(arrayOf(backgroundDrawable, iconDrawable))
                        
                        // 设置图标的内边距，让图标适合圆形背景
                        val padding = (8 * iconView.resources.displayMetrics.density).toInt()
                        // Layer 1 is the icon. At density 2.0 the 8dp inset is 16 px on each side,
                        // which keeps the icon inside the circle.
                        layerDrawable.setLayerInset(1, padding, padding, padding, padding)
                        
                        // 设置为背景
                        iconView.background = layerDrawable
                    } catch (e: Exception) {
                        // 如果渐变色设置失败，使用纯色背景
                        println("设置维度图标背景失败: ${e.message}")
                        
                        // 创建纯色圆形背景作为降级方案
                        val fallbackDrawable = android.graphics.drawable.GradientDrawable()
                        fallbackDrawable.shape = android.graphics.drawable.GradientDrawable.OVAL
                        fallbackDrawable.setColor(android.graphics.Color.parseColor("#2196F3")) // 使用蓝色
                        iconView.background = fallbackDrawable
                    }
                    
                    // 绑定文本内容
                    attributeView.text = task.attributeType.displayName
                }
                nameView.text = task.name

                // 更新等级文本和样式，支持已完成状态
                val levelText = when {
                    // Finished status wins over experience: a task whose currentExp has reached
                    // requiredExp but is not yet COMPLETED shows as pending. The colour choice
                    // below follows the same three cases in the same order.
                    task.status == TaskStatus.COMPLETED -> "已完结"
                    task.currentExp >= task.requiredExp -> "待完结"
                    else -> "未完结"
                }
                levelView.text = levelText
                
                // 设置不同状态下的文字颜色
                when {
                    task.status == TaskStatus.COMPLETED -> {
                        levelView.setTextColor(holder.itemView.context.getColor(android.R.color.holo_green_dark))
                    }
                    task.currentExp >= task.requiredExp -> {
                        levelView.setTextColor(android.graphics.Color.parseColor("#FF9800")) // 橙色
                    }
                    else -> {
                        levelView.setTextColor(ThemeUtils.getPrimaryColor(holder.itemView.context))
                    }
                }
                
                // max is set before progress because ProgressBar clamps progress to the current
                // max, which on a recycled holder may still be a smaller value from another task.
                progressBar.max = task.requiredExp
                progressBar.progress = task.currentExp
                
                // 为任务进度条设置渐变色（通用任务跳过渐变色设置）
                if (!isGeneralTask) {
                    try {
                        // A parse failure here skips the whole custom drawable and leaves whatever
                        // drawable the bar already had.
                        val primaryColor = android.graphics.Color.parseColor(task.attributeType.primaryColor)
                        val secondaryColor = android.graphics.Color.parseColor(task.attributeType.secondaryColor)
                        
                        // 根据完成状态选择颜色
                        val completedPrimaryColor = when {
                            task.status == TaskStatus.COMPLETED -> android.graphics.Color.parseColor("#4CAF50")
                            task.currentExp >= task.requiredExp -> android.graphics.Color.parseColor("#FF9800")
                            else -> primaryColor
                        }
                        val completedSecondaryColor = when {
                            task.status == TaskStatus.COMPLETED -> android.graphics.Color.parseColor("#2E7D32")
                            task.currentExp >= task.requiredExp -> android.graphics.Color.parseColor("#F57C00")
                            else -> secondaryColor
                        }
                        
                        // 进度条颜色：已完成=绿色，待完成=橙色，未完成=维度颜色
                        val finalPrimaryColor = when {
                            // The track colour below takes this colour's RGB with alpha (255 *
                            // 0.2f).toInt() = 51 out of 255.
                            task.status == TaskStatus.COMPLETED -> android.graphics.Color.parseColor("#4CAF50") // 绿色
                            task.currentExp >= task.requiredExp -> android.graphics.Color.parseColor("#FF9800") // 橙色（待完成）
                            else -> primaryColor // 维度颜色（未完成）
                        }
                        // 进度条底色：主色的20%透明度
                        val progressBackgroundColor = android.graphics.Color.argb(
                            (255 * 0.2f).toInt(),
                            android.graphics.Color.red(finalPrimaryColor),
                            android.graphics.Color.green(finalPrimaryColor),
                            android.graphics.Color.blue(finalPrimaryColor)
                        )
                        
                        // 创建背景 drawable（20%透明度的主色）
                        val backgroundDrawableForProgress = android.graphics.drawable.GradientDrawable()
                        backgroundDrawableForProgress.shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                        // A 2dp corner radius in pixels, e.g. 4 px at density 2.0; the fill layer
                        // uses the same radius.
                        backgroundDrawableForProgress.cornerRadius = 2 * progressBar.resources.displayMetrics.density
                        backgroundDrawableForProgress.setColor(progressBackgroundColor)
                        
                        // 创建进度 drawable（100%不透明度）
                        val finalSecondaryColor = when {
                            task.status == TaskStatus.COMPLETED -> android.graphics.Color.parseColor("#4CAF50") // 绿色
                            task.currentExp >= task.requiredExp -> android.graphics.Color.parseColor("#FF9800") // 橙色（待完成）
                            else -> primaryColor // 维度颜色（未完成）
                        }
                        val progressDrawable = android.graphics.drawable.GradientDrawable()
                        progressDrawable.shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                        progressDrawable.cornerRadius = 2 * progressBar.resources.displayMetrics.density
                        progressDrawable.setColor(finalSecondaryColor)
                        
                        // ClipDrawable reveals its child from the start edge in proportion to its
                        // level, which ProgressBar sets from progress over max on a 0..10000
                        // scale. For example, 30 of 100 EXP shows the left 30% of the fill.
                        val progressClipDrawable = android.graphics.drawable.ClipDrawable(
                            progressDrawable, android.view.Gravity.START, android.graphics.drawable.ClipDrawable.HORIZONTAL
                        )
                        
                        // 创建 LayerDrawable，重要：需要指定层的ID
                        val layers = arrayOf(backgroundDrawableForProgress, progressClipDrawable)
                        // ProgressBar finds its layers by the ids android.R.id.background and
                        // android.R.id.progress and drives the level of the progress one. Without
                        // these ids, the fill would not track progress.
                        val finalLayerDrawable = LayerDrawable(layers)
                        
                        // 设置层的 ID，这是关键步骤！
                        finalLayerDrawable.setId(0, android.R.id.background)
                        finalLayerDrawable.setId(1, android.R.id.progress)
                        
                        // 设置到进度条
                        progressBar.progressDrawable = finalLayerDrawable
                        
                        println("✅ 设置任务进度条渐变色: ${task.name} -> 维度: ${task.attributeType.displayName}")
                    } catch (e: Exception) {
                        println("❌ 设置任务进度条渐变色失败: ${e.message}")
                        e.printStackTrace()
                    }
                } else {
                    // General tasks get back the drawable captured when the holder was created.
                    // This undoes any coloured drawable a recycled holder kept from a dimension
                    // task.
                    progressBar.progressDrawable = holder.defaultProgressDrawable
                }
                
                expView.text = "${task.currentExp} / ${task.requiredExp} EXP"

                // 处理已完成任务的置灰显示
                if (task.status == TaskStatus.COMPLETED) {
                    // 显示"已打卡"标志
                    completedMarkView.visibility = android.view.View.VISIBLE
                    
                    // 置灰整个卡片
                    cardView.alpha = 0.6f
                    // Each of these views is reset to 1.0 in the else branch, so a recycled card
                    // never keeps a finished task's dimming.
                    iconView.alpha = 0.7f
                    nameView.alpha = 0.7f
                    levelView.alpha = 0.7f
                    attributeView.alpha = 0.7f
                    progressBar.alpha = 0.7f
                    expView.alpha = 0.7f
                    subtaskCountView.alpha = 0.7f
                    
                    println("📋 [TaskListAdapter] 任务 ${task.name} 已完成，应用置灰效果")
                } else {
                    // 隐藏"已打卡"标志
                    completedMarkView.visibility = android.view.View.GONE
                    
                    // 恢复正常显示
                    cardView.alpha = 1.0f
                    iconView.alpha = 1.0f
                    nameView.alpha = 1.0f
                    levelView.alpha = 1.0f
                    attributeView.alpha = 1.0f
                    progressBar.alpha = 1.0f
                    expView.alpha = 1.0f
                    subtaskCountView.alpha = 1.0f
                }

                // 显示子任务数量
                val subtaskCount = subtaskCounts[task.id] ?: 0
                // Example: a task with 3 stored subtasks shows (3个子任务); zero or a missing key
                // hides the label.
                if (subtaskCount > 0) {
                    subtaskCountView.visibility = android.view.View.VISIBLE
                    subtaskCountView.text = "(${subtaskCount}个子任务)"
                    println("📋 [TaskListAdapter] 任务 ${task.name} 有 ${subtaskCount} 个子任务")
                } else {
                    subtaskCountView.visibility = android.view.View.GONE
                }
                
                // Task cards are restyled on every bind, unlike the locked and description cards,
                // which are styled only at creation.
                applyCardStyle(cardView)

                // 绑定触摸监听器以应用按压动画并处理点击
                TouchAnimationHelper.bindTouchListener(holder.cardView) {
                    // The callback closes over the task read for this position during this bind.
                    onTaskClick(task)
                }
            }
            is LockedSlotViewHolder -> {
                // 锁定位置不需要特殊绑定，因为是静态载入位
                // 显示解锁信息
                val nextUnlockLevel = if (userLevel == 1) 5 else userLevel * 5
                // Level 1 maps to 5 and every other level to level × 5, so level 2 shows 10 and
                // level 4 shows 20.
                holder.unlockInfoView.text = "用户等级 $nextUnlockLevel 解锁"
            }
            is EmptySlotViewHolder -> {
                // 显示空余位信息
                val emptySlots = userLevel - uncompletedTasks
                // Example: userLevel 3 with 1 unfinished task reads 空余2个任务位; this row exists only
                // while the difference is positive.
                holder.slotNumberView.text = "空余${emptySlots}个任务位"
                
                // 为空槽位设置卡片背景
                val emptyCard = holder.itemView as com.google.android.material.card.MaterialCardView
                // The cast above requires the empty-slot layout's root to be a MaterialCardView
                // and throws ClassCastException otherwise.
                applyCardStyle(emptyCard)
                
                // 绑定触摸监听器以应用按压动画并处理点击
                TouchAnimationHelper.bindTouchListener(holder.itemView) {
                    // The slot card always reports index 0, whichever free slot the user sees.
                    onSlotClick(0)
                }
            }
        }
    }

    /**
     * Looks up its views once per holder; onBindViewHolder reuses them for every task shown in
     * this row.
     */
    inner class TaskViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: com.google.android.material.card.MaterialCardView = itemView.findViewById(R.id.card_task)
        val iconView: TextView = itemView.findViewById(R.id.tv_task_icon)
        val nameView: TextView = itemView.findViewById(R.id.tv_task_name)
        val levelView: TextView = itemView.findViewById(R.id.tv_task_level)
        val attributeView: TextView = itemView.findViewById(R.id.tv_task_attribute)
        val progressBar: android.widget.ProgressBar = itemView.findViewById(R.id.progress_task)
        /**
         * Captured at construction, before any bind swaps in a coloured drawable, so it keeps the
         * layout's own progress drawable for general tasks.
         */
        val defaultProgressDrawable: android.graphics.drawable.Drawable? = progressBar.progressDrawable
        val expView: TextView = itemView.findViewById(R.id.tv_task_exp)
        val completedMarkView: TextView = itemView.findViewById(R.id.tv_completed_mark)
        val subtaskCountView: TextView = itemView.findViewById(R.id.tv_subtask_count)
    }

    inner class LockedSlotViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val unlockInfoView: TextView = itemView.findViewById(R.id.tv_unlock_info)
        
        /**
         * Styled once at creation, since binding only changes the unlock text; the root view must
         * be a MaterialCardView for this cast.
         */
        init {
            // 为锁定任务位卡片应用样式
            applyCardStyle(view as MaterialCardView)
        }
    }

    inner class EmptySlotViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val slotNumberView: TextView = itemView.findViewById(R.id.tv_slot_number)
    }
    /**
     * Holds no view references: the description card is styled in onCreateViewHolder and left
     * untouched on bind.
     */
    inner class TaskDescriptionViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
