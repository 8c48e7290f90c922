/*
 * Renders each UserAttribute as a dashboard card with a level badge, experience text and bar,
 * skill and task counts, a title loaded from the database, and a round gradient button with an
 * orbit ring and a blinking reminder. updateAttributes replaces the list and redraws every card.
 * onBindViewHolder then reads attributes, skillCounts and taskCounts, the last two keyed by the
 * attribute type's name. Card width depends on the lowest and highest levels in the whole list, so
 * one change can resize every card. Each holder keeps its own reminder handler and runnable.
 * onViewRecycled stops the reminder, onViewAttachedToWindow restarts it, and binding replaces it.
 */
package com.obvetro.grownup.ui.dashboard

import com.obvetro.grownup.data.database.AppDatabase
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.celebration.CelebrationAction
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.data.repository.AttributeTitleRepository
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.utils.TouchAnimationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 维度适配器
 */
/** Share of the way to the next level, as the cards draw it. */
private val UserAttribute.progress: Float
    get() = if (expToNextLevel > 0) currentExp.toFloat() / expToNextLevel else 1f

/**
 * The shown code calls dashboardCallbackB on card taps and dashboardCallbackC on title taps. Per
 * the comment at the button, dashboardCallbackD runs on button taps.
 */
class AttributesAdapter(
    internal val context: Context,
    internal val dashboardCallbackB: AttributesTabCallback,
    val dashboardCallbackC: AttributesTabCallback,
    internal val dashboardCallbackD: AttributesTabCallback,
    internal val dashboardCallbackE: AttributesTabCallback
) : RecyclerView.Adapter<AttributesAdapter.AttributeViewHolder>() {

    // 数据存储
    internal val attributes = mutableListOf<UserAttribute>()
    /**
     * A missing key counts as 0, and a count of 0 hides the skill label on that card.
     */
    internal val skillCounts = mutableMapOf<String, Int>()
    /**
     * Same rule as skillCounts: an absent or zero count hides the task label.
     */
    internal val taskCounts = mutableMapOf<String, Int>()

    // 称号数据仓库
    private val titleRepository by lazy { AttributeTitleRepository(AppDatabase.getDatabase(context).attributeTitleDao()) }

    /**
     * attachToRoot is false because RecyclerView adds the item view to its parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttributeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_attribute_card, parent, false)
        return AttributeViewHolder(view)
    }

    /**
     * The count comes straight from the list, so any change to attributes must be followed by a
     * notify call before the next layout.
     */
    override fun getItemCount(): Int = attributes.size

    /**
     * Stops the reminder so a reused holder does not keep blinking for a card it no longer shows.
     * This also resets the button alpha to 1.
     */
    override fun onViewRecycled(holder: AttributeViewHolder) {
        super.onViewRecycled(holder)
        holder.stopReminder()
    }

    /**
     * run() returns without reposting once the button is detached, which ends the chain. This
     * restarts it 3000 ms after reattach. The callback is removed first so that only one chain is
     * ever queued.
     */
    override fun onViewAttachedToWindow(holder: AttributeViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.reminderRunnable?.let {
            holder.reminderHandler?.removeCallbacks(it)
            holder.reminderHandler?.postDelayed(it, 3000)
        }
    }

    /**
     * Each bind rebuilds every style from scratch (width, badge, colors, progress drawable, orbit
     * ring, reminder), because a holder may last have shown any other attribute.
     */
    override fun onBindViewHolder(holder: AttributeViewHolder, position: Int) {
        val attribute = attributes[position]
        val attributeType = attribute.attributeType
        val currentLevel = attribute.currentLevel

        // 获取UI组件引用
        val levelView = holder.levelView
        val descriptionView = holder.description
        val levelIconView = holder.levelIcon
        val progressBar = holder.progressBar

        // 根据所有维度的等级范围计算卡片宽度：最低等级占90%，最高等级占满
        val levels = attributes.map { it.currentLevel }
        // Binding only happens for an existing position, so the list is never empty here. The 0
        // and 100 fallbacks are never used on this path.
        val minLevel = levels.minOrNull() ?: 0
        val maxLevel = levels.maxOrNull() ?: 100
        val density = holder.itemView.context.resources.displayMetrics.density
        val fullWidth = holder.itemView.context.resources.displayMetrics.widthPixels - (32 * density).toInt() - (0 * density).toInt()
        // Cards span from 90% of fullWidth at the lowest level to 100% at the highest. For
        // example, with widthPixels 1080 at density 3, fullWidth is 984. For levels 2..10 and
        // current level 6, the width is 4*98.4/8 + 885.6 = 934.8, giving 934 px. Equal levels take
        // the full width, which also avoids dividing by zero.
        val cardWidth = if (minLevel == maxLevel) {
            fullWidth
        } else {
            ((currentLevel - minLevel) * (fullWidth * 1.0f / 10f) / (maxLevel - minLevel) + 9f * fullWidth / 10f).toInt()
        }
        // Reassigning layoutParams is what makes the new width trigger a relayout. Changing the
        // width field alone would not.
        val cardView = holder.itemView as? MaterialCardView
        val marginParams = cardView?.layoutParams as? ViewGroup.MarginLayoutParams
        if (marginParams != null) {
            marginParams.width = cardWidth
            cardView?.layoutParams = marginParams
        } else if (cardView != null) {
            // These params are only built when the card has no margin params. They use a
            // wrap-content height with 2dp top and 8dp bottom margins.
            val newParams = ViewGroup.MarginLayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            newParams.setMargins(0, (2 * density).toInt(), 0, (8 * density).toInt())
            cardView.layoutParams = newParams
        }
        println("🎯 [AttributesAdapter] 更新卡片宽度: 等级=$currentLevel, 最小=$minLevel, 最大=$maxLevel, 完整宽度=$fullWidth, 实际宽度=$cardWidth")

        // The icon view shows only its background drawable, so any text left from a previous bind
        // is cleared.
        levelIconView.text = ""
        descriptionView.visibility = View.GONE

        // 调整进度条上边距
        val progressParams = progressBar.layoutParams as ViewGroup.MarginLayoutParams
        // At density 3 this is 14 px (4.8 * 3 = 14.4, truncated).
        progressParams.topMargin = (holder.itemView.context.resources.displayMetrics.density * 4.8f).toInt()
        progressBar.layoutParams = progressParams

        // 设置维度名称
        holder.nameView.text = attributeType.displayName

        // 根据夜间模式设置维度标题文字颜色为纯白色/纯黑色
        val themeManager = ThemeManager(context)
        // Read once and reused for the name, the counts, the card style and the progress bar. The
        // title coroutine reads it again.
        val isNight = themeManager.isNightMode()
        val nameView = holder.nameView

        if (isNight) {
            // 夜间模式使用纯白色文字
            nameView.setTextColor(0xFFFFFFFF.toInt())
        } else {
            // 日间模式使用纯黑色文字
            nameView.setTextColor(0xFF000000.toInt())
        }

        // 设置等级标识（使用图片图标）
        // 创建包含图片的SpannableString
        val level = attribute.currentLevel
        // The first of the three spaces is replaced by the badge through the span set below, and
        // the other two form the gap. For level 7 the text is "   7".
        val levelText = "   $level"  // 图标与文字间留两个空格
        val spannableString = SpannableString(levelText)
        
        // 加载图片并设置为ImageSpan
        val drawable = holder.itemView.context.getDrawable(R.drawable.ic_level_badge)
        if (drawable != null) {
            val textSize = levelView.textSize
            // The badge is a square sized from the level text. A 42 px text size gives a 46 px
            // badge.
            val size = (textSize * 1.1f).toInt()  // 图标大小为文字的1.1倍
            drawable.setBounds(0, 0, size, size)
            
            // 创建居中对齐的ImageSpan，向下偏移1dp
            val verticalOffset = holder.itemView.context.resources.displayMetrics.density * 1.0f
            // draw is overridden so the badge sits vertically centered in the line box rather than
            // on the bottom alignment the constructor names.
            val imageSpan = object : ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM) {
                override fun draw(
                    canvas: Canvas,
                    text: CharSequence?,
                    start: Int,
                    end: Int,
                    x: Float,
                    top: Int,
                    y: Int,
                    bottom: Int,
                    paint: Paint
                ) {
                    val b = drawable
                    canvas.save()
                    
                    // 获取文字的度量信息
                    val fm = paint.fontMetricsInt
                    // The offset centers the badge between top and bottom, then moves it down 1dp.
                    // With top 0, bottom 60, a 46 px badge and density 3: (60 - 0 - 46) / 2 + 0 +
                    // 3 = 10.
                    val transY = (bottom - top - b.bounds.bottom) / 2 + top + verticalOffset.toInt()
                    
                    canvas.translate(x, transY.toFloat())
                    b.draw(canvas)
                    canvas.restore()
                }
            }
            
            // The span covers only index 0, one of the leading spaces, so the level digits stay
            // plain text.
            spannableString.setSpan(imageSpan, 0, 1, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        
        levelView.text = spannableString

        // 设置等级进度文本
        val expText = "${attribute.currentExp} / ${attribute.expToNextLevel} EXP"
        holder.expView.text = expText

        // 设置技能统计
        val skillCount = skillCounts[attributeType.name] ?: 0
        if (skillCount > 0) {
            holder.skillCountView.text = "技能$skillCount"
            holder.skillCountView.visibility = View.VISIBLE
            // 设置技能统计文字颜色 - 根据夜间模式设置
            if (isNight) {
                holder.skillCountView.setTextColor(0xFFFFFFFF.toInt())
            } else {
                holder.skillCountView.setTextColor(android.graphics.Color.parseColor("#2E7D32"))
            }
        } else {
            holder.skillCountView.visibility = View.GONE
        }

        // 设置任务统计
        val taskCount = taskCounts[attributeType.name] ?: 0
        if (taskCount > 0) {
            holder.taskCountView.text = "任务$taskCount"
            holder.taskCountView.visibility = View.VISIBLE
            // 设置任务统计文字颜色 - 根据夜间模式设置
            if (isNight) {
                holder.taskCountView.setTextColor(0xFFFFFFFF.toInt())
            } else {
                holder.taskCountView.setTextColor(android.graphics.Color.parseColor("#E65100"))
            }
        } else {
            holder.taskCountView.visibility = View.GONE
        }

        // 设置称号显示（从数据库异步获取）
        val titleBindToken = Any()
        holder.titleView.tag = titleBindToken
        // This runs on the main dispatcher, so the view updates after getCurrentTitleInfo returns
        // happen on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val titleInfo = titleRepository.getCurrentTitleInfo(attributeType, attribute.currentLevel)
                // If the holder was rebound while the lookup ran, the tag no longer matches and
                // the stale result is discarded.
                if (holder.titleView.tag !== titleBindToken) return@launch

                // A null result and the placeholder name "无称号" both hide the title. Until the
                // lookup finishes, the view keeps the text and visibility from its previous bind.
                if (titleInfo != null && titleInfo.titleName != "无称号") {
                    holder.titleView.text = titleInfo.titleName
                    holder.titleView.visibility = View.VISIBLE
                    
                    // 根据夜间模式设置称号背景
                    val isNightMode = ThemeManager(context).isNightMode()
                    if (isNightMode) {
                        // 夜间模式: 深灰色背景 (#5A5A5A), 白色文字
                        val bgDrawable = android.graphics.drawable.GradientDrawable().apply {
                            cornerRadius = 6 * context.resources.displayMetrics.density
                            setColor(0xFF5A5A5A.toInt()) // #5A5A5A 深灰色
                        }
                        holder.titleView.background = bgDrawable
                        holder.titleView.setTextColor(0xFFFFFFFF.toInt())
                    } else {
                        // 日间模式: 白色背景, 黑色文字
                        val bgDrawable = android.graphics.drawable.GradientDrawable().apply {
                            cornerRadius = 6 * context.resources.displayMetrics.density
                            setColor(0xFFFFFFFF.toInt()) // 白色
                        }
                        holder.titleView.background = bgDrawable
                        holder.titleView.setTextColor(0xFF1C1B1F.toInt()) // 黑色
                    }
                    
                    // 设置称号点击事件
                    holder.titleView.setOnClickListener {
                        // The attribute type is captured at bind time, so a tap reports the type
                        // this card was last bound to.
                        dashboardCallbackC.invoke(attributeType)
                    }

                    // 调试日志：确认模式
                    println("显示${attributeType.displayName}称号: ${titleInfo.titleName} (${if (isNightMode) "夜间" else "日间"}模式)")
                } else {
                    // The tag was already checked above, so hiding here only affects the holder's
                    // current binding.
                    holder.titleView.visibility = View.GONE
                    println("${attributeType.displayName}无称号，隐藏称号显示")
                }
            } catch (e: Exception) {
                // Failures follow the same stale check, so an error for an old binding cannot hide
                // the current title.
                if (holder.titleView.tag !== titleBindToken) return@launch
                holder.titleView.visibility = View.GONE
                println("获取${attributeType.displayName}称号失败: ${e.message}")
            }
        }

        // 设置活动参考按钮样式
        try {
            // parseColor throws on malformed strings. The catch below then logs the error and
            // leaves the button with whatever styling it had before, and no reminder changes are
            // made.
            val primaryColor = android.graphics.Color.parseColor(attributeType.color)
            val gradientStart = android.graphics.Color.parseColor(attributeType.primaryColor)
            val gradientEnd = android.graphics.Color.parseColor(attributeType.secondaryColor)
            
            holder.examplesButton.apply {
                // 先设置基础属性
                textSize = 18f  // 增大按钮文字尺寸
                setTextColor(Color.WHITE)
                
                // 创建圆形渐变背景drawable
                val buttonDrawable = GradientDrawable().apply {
                    // An oval shape keeps the button round, which addOrbitRing relies on when it
                    // centers a circle on the button.
                    shape = GradientDrawable.OVAL  // 强制圆形（不使用cornerRadius）
                    gradientType = GradientDrawable.LINEAR_GRADIENT
                    orientation = GradientDrawable.Orientation.TL_BR
                    colors = intArrayOf(gradientStart, gradientEnd)
                }
                background = buttonDrawable
                // 清除默认的backgroundTint和边框，避免干扰
                backgroundTintList = null
                // Stroke width and color are cleared along with the tint so that only the gradient
                // oval draws.
                strokeWidth = 0
                strokeColor = null
                
                // 设置涟漪反馈
                rippleColor = ColorStateList.valueOf(
                    holder.withAlpha(0.15f, primaryColor)
                )
                
                // 添加光轨圆环
                holder.addOrbitRing(this, gradientStart)
                
                // 设置组合触摸监听器
                // The reminder stops, the tap is remembered (examples_button_clicked_<attr>), then
                // dashboardCallbackD runs.
                TouchAnimationHelper.bindTouchListener(this, CelebrationAction(holder, this@AttributesAdapter, attributeType, 1))
                
                // 检查是否已经点击过，如果没有则启动提醒动画
                val isClicked = ThemeManager(this@AttributesAdapter.context).preferences
                    .getBoolean("examples_button_clicked_${attributeType.name}", false)
                // The flag is stored per attribute type name in ThemeManager's preferences. Once
                // it is true, no reminder is scheduled for that type on any later bind.
                if (!isClicked) {
                    // 停止之前的动画
                    holder.stopReminder()
                    // 启动按钮闪烁提醒动画
                    holder.reminderRunnable = startReminderAnimation(holder)
                    // The handler runs on the main looper because the runnable starts view
                    // animators. The first burst comes 3000 ms after binding.
                    holder.reminderHandler = Handler(Looper.getMainLooper())
                    holder.reminderHandler?.postDelayed(holder.reminderRunnable!!, 3000)
                    println("✨ [AttributesAdapter] ${attributeType.displayName}的'参'按钮开始提醒动画")
                } else {
                    // Stopping here also cancels a reminder left over from the attribute this
                    // holder showed before.
                    holder.stopReminder()
                    println("✅ [AttributesAdapter] ${attributeType.displayName}的'参'按钮已被点击过，不播放动画")
                }
            }
            
            println("✅ [AttributesAdapter] 设置${attributeType.displayName}活动参考按钮样式成功")
        } catch (e: Exception) {
            println("❌ [AttributesAdapter] 设置活动参考按钮失败: ${e.message}")
            e.printStackTrace()
        }

        // 设置卡片点击事件
        TouchAnimationHelper.bindTouchListener(holder.itemView) {
            // Card taps pass the full UserAttribute captured at this bind.
            dashboardCallbackB.invoke(attribute)
        }

        // 设置等级图标和颜色
        try {
            // 解析颜色
            val primaryColor = android.graphics.Color.parseColor(attributeType.color)
            // Any parse failure skips the rest of this block, including updateCardStyle, and falls
            // back to the default blue style in the catch.
            val gradientStart = android.graphics.Color.parseColor(attributeType.primaryColor)
            val gradientEnd = android.graphics.Color.parseColor(attributeType.secondaryColor)

            // 设置卡片颜色
            val levelIcon = attributeType.iconResId
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(android.graphics.Color.TRANSPARENT)
            }

            // 设置图标
            val iconDrawable = context.getDrawable(levelIcon)

            // 调整图标尺寸为原来的1.17倍（基于原始尺寸49.4dp）
            val baseIconSize = (holder.itemView.context.resources.displayMetrics.density * 49.4f).toInt()
            // At density 3 the base size is 148 px, and 148 * 1.17 = 173.16, giving 173 px for
            // both width and height.
            val newIconSize = (baseIconSize * 1.17f).toInt()
            val layoutParams = levelIconView.layoutParams
            layoutParams.width = newIconSize
            layoutParams.height = newIconSize
            levelIconView.layoutParams = layoutParams

            // 使用维度图标作为背景
            levelIconView.background = iconDrawable
            // White text would only show if the icon view had text, and it was cleared above.
            levelIconView.setTextColor(android.graphics.Color.WHITE)

            // 设置卡片背景（传入夜间模式状态）
            holder.updateCardStyle(attributeType, isNight)

            // 设置进度条颜色（统一使用维度颜色）
            holder.setProgressBarColors(gradientStart, gradientEnd, isNight)

            // 设置经验进度
            val targetProgress = (attribute.progress * 100).toInt()
            // max is set before progress so the value is read against 100. progress is the share
            // currentExp / expToNextLevel. For example, 30 / 120 gives 0.25 and a progress of 25,
            // and an expToNextLevel of 0 gives a full bar.
            progressBar.max = 100
            progressBar.progress = targetProgress

            // 简单日志输出，用于调试
            println("📊 [AttributesAdapter] ${attributeType.displayName} 进度设置: ${attribute.currentExp}/${attribute.expToNextLevel} = ${attribute.progress} = ${targetProgress}% (max=${progressBar.max})")

            println("✨ [AttributesAdapter] 设置${attributeType.displayName}卡片颜色")
            println("   主色: ${attributeType.color}")
            println("   图标背景: 渐变${attributeType.primaryColor}→${attributeType.secondaryColor}")
            println("   卡片渐变: 底部15%透明度 → 顶部5%透明度")
            println("   底部颜色: ${String.format("#%08X", holder.withAlpha(0.15f, primaryColor))}")
            println("   顶部颜色: ${String.format("#%08X", holder.withAlpha(0.05f, primaryColor))}")
            println("   经验条: 背景白色 + 进度${attributeType.color}")
            println("   经验进度: ${(attribute.progress * 100).toInt()}%")

        } catch (e: Exception) {
            // This path never calls updateCardStyle. The name keeps the pure black or white set
            // earlier, and the card keeps its previous background.
            println("❌ [AttributesAdapter] 解析${attributeType.displayName}颜色失败: ${e.message}")

            // 设置默认样式
            val defaultColor = android.graphics.Color.parseColor("#2196F3")

            // 设置默认渐变颜色（基于默认蓝色）
            val defaultGradientStart = android.graphics.Color.parseColor("#42A5F5")
            val defaultGradientEnd = android.graphics.Color.parseColor("#1565C0")

            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE  // 使用矩形形状以支持圆角
                // This radius is a fixed pixel value and is not scaled by display density.
                cornerRadius = 16 * 2.25f  // 36px圆角
                gradientType = GradientDrawable.LINEAR_GRADIENT
                orientation = GradientDrawable.Orientation.TL_BR
                colors = intArrayOf(defaultGradientStart, defaultGradientEnd)
            }

            // 在渐变背景上叠加默认图标
            val iconDrawable = context.getDrawable(R.drawable.ic_intelligence)
            if (iconDrawable != null) {
                // The icon is layered over the blue gradient and inset 8dp on each side so the
                // gradient shows around it.
                val backgroundDrawable = android.graphics.drawable.LayerDrawable(arrayOf<Drawable>(drawable, iconDrawable))
                val padding = (8 * holder.itemView.context.resources.displayMetrics.density).toInt()
                backgroundDrawable.setLayerInset(1, padding, padding, padding, padding)
                levelIconView.background = backgroundDrawable
            } else {
                levelIconView.background = drawable
            }
            levelIconView.setTextColor(android.graphics.Color.WHITE)

            // 设置进度条颜色（使用默认渐变色）
            holder.setProgressBarColors(defaultGradientStart, defaultGradientEnd, ThemeManager(context).isNightMode())

            // 设置经验进度
            val targetProgressDefault = (attribute.progress * 100).toInt()
            // The progress is computed the same way as on the normal path, so a color failure
            // never changes the bar's value.
            progressBar.max = 100
            progressBar.progress = targetProgressDefault
            println("📊 [AttributesAdapter] ${attributeType.displayName} 默认进度设置: ${targetProgressDefault}%")
        }
    }

    /**
     * ViewHolder
     */
    inner class AttributeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // UI组件引用
        val levelIcon: TextView = itemView.findViewById(R.id.tv_attribute_icon)
        /**
         * All views are looked up once per holder and reused across binds.
         */
        val description: TextView = itemView.findViewById(R.id.tv_attribute_description)
        val nameView: TextView = itemView.findViewById(R.id.tv_attribute_name)
        val levelView: TextView = itemView.findViewById(R.id.tv_attribute_level)
        val expView: TextView = itemView.findViewById(R.id.tv_attribute_exp)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress_attribute)
        val skillCountView: TextView = itemView.findViewById(R.id.tv_skill_count)
        val taskCountView: TextView = itemView.findViewById(R.id.tv_task_count)
        val titleView: TextView = itemView.findViewById(R.id.tv_attribute_title)
        val examplesButton: MaterialButton = itemView.findViewById(R.id.btn_activity_examples)

        // 提醒动画相关
        var reminderHandler: Handler? = null
        /**
         * The runnable and handler are set together at bind and cleared together by stopReminder.
         * Both are null when no reminder is scheduled.
         */
        var reminderRunnable: Runnable? = null
        
        /**
         * 维度卡片进度条颜色配置
         */
        fun setProgressBarColors(progressStartColor: Int, progressEndColor: Int, isNightMode: Boolean) {
            // Builds a new two-layer drawable on every call. ProgressBar finds the layers by the
            // ids background and progress and sets the progress layer's level from the value. The
            // ClipDrawable then shows that share of the gradient from the start edge.
            try {
                // 设置圆角半径
                val radius = 4 * itemView.context.resources.displayMetrics.density

                // 创建背景层
                val backgroundDrawable = GradientDrawable().apply {
                    cornerRadius = radius
                    // Night Mode check
                    if (isNightMode) {
                         // At night the track is the start color at alpha 51 (0.2 * 255), so the
                         // unfilled part picks up the attribute's hue.
                         setColor(withAlpha(0.2f, progressStartColor))
                    } else {
                         setColor(Color.WHITE)
                    }
                }

                // 创建进度层
                val progressDrawable = GradientDrawable().apply {
                    cornerRadius = radius
                    // The gradient runs left to right across the whole bar, and clipping only
                    // decides how much of it shows.
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT // 横向渐变
                    // 进度条始终显示维度渐变色
                    colors = intArrayOf(progressStartColor, progressEndColor)
                }
                // 使用 ClipDrawable 包装进度层
                val progressClipDrawable = ClipDrawable(
                    progressDrawable,
                    Gravity.START,
                    ClipDrawable.HORIZONTAL
                )

                // 组装 LayerDrawable
                val layerDrawable = LayerDrawable(arrayOf<Drawable>(backgroundDrawable, progressClipDrawable)).apply {
                    // 0: background layer
                    setId(0, android.R.id.background)
                    // 1: progress layer
                    setId(1, android.R.id.progress)
                }

                // 应用到进度条
                progressBar.progressDrawable = layerDrawable
                
                // 保持原始进度条粗细
                progressBar.scaleY = 1.0f 

                // The drawable is already in place before this point, so the logs only reflect
                // which track color was used.
                if (isNightMode) {
                     println("🎯 [AttributesAdapter] 创建夜间模式进度条成功，背景色: 维度色*0.2透明度，进度色: 维度渐变色")
                } else {
                     println("🎯 [AttributesAdapter] 创建日间模式进度条成功，背景色: 纯白色，进度色: 维度渐变色")
                }
                println("🎯 [AttributesAdapter] 进度条已调整为原始粗细 (scaleY = 1.0f)")
            } catch (e: Exception) {
                println("⚠️ [AttributesAdapter] 创建动态进度条失败: ${e.message}")
                e.printStackTrace()
            }
        }
        
        /**
         * 更新卡片样式
         */
        fun updateCardStyle(attributeType: AttributeType, isNightMode: Boolean) {
            // Any parse failure is caught here, which leaves the card background and text colors
            // unchanged.
            try {
                // Cards whose root is not a MaterialCardView are left untouched.
                val card = itemView as? MaterialCardView ?: return
                
                val primaryColor = android.graphics.Color.parseColor(attributeType.primaryColor)
                val secondaryColor = android.graphics.Color.parseColor(attributeType.secondaryColor)
                val cornerRadius = 16 * itemView.context.resources.displayMetrics.density
                
                // 强制设置卡片不继承 Theme Overlay 的 tint
                card.setCardElevation(1 * itemView.context.resources.displayMetrics.density)
                card.backgroundTintList = null
                card.backgroundTintMode = null
                card.setStrokeWidth(0)
                card.setStrokeColor(0) // 去除描边
                
                // Tint, tint mode and stroke are cleared first so the background colors set below
                // show as given.
                if (isNightMode) {
                    // 夜间模式: 深色卡片背景
                    card.setCardBackgroundColor(Color.parseColor("#1C1C1C"))
                    
                    // 深色渐变，隐约露出维度色彩倾向
                    val viewToUpdate = card.getChildAt(0) as? ViewGroup

                    if (viewToUpdate != null) {
                        // The gradient goes on the card's first child, which covers the card's
                        // plain background. A blend of 0.80 toward black keeps 20% of the color:
                        // #FF5722 becomes rgb(51, 17, 6).
                        val gradient = GradientDrawable().apply {
                            orientation = GradientDrawable.Orientation.TL_BR
                            colors = intArrayOf(
                                blendColor(0.80f, primaryColor, Color.BLACK),
                                blendColor(0.85f, secondaryColor, Color.BLACK),
                                blendColor(0.82f, primaryColor, Color.BLACK)
                            )
                            this.cornerRadius = cornerRadius
                        }
                        viewToUpdate.background = gradient
                    }
                    println("🌙 [AttributesAdapter] 夜间模式: 淡${attributeType.displayName}维度色渐变背景")
                } else {
                    // 日间模式: 纯白卡片 + 维度色渐变背景
                    card.setCardBackgroundColor(Color.WHITE)
                    
                    val viewToUpdate = card.getChildAt(0) as? ViewGroup
                    
                    if (viewToUpdate != null) {
                        // In day mode a blend of 0.70 toward white keeps 30% of the color: #FF5722
                        // becomes rgb(255, 204, 188).
                        val gradient = GradientDrawable().apply {
                            orientation = GradientDrawable.Orientation.TL_BR
                            colors = intArrayOf(
                                blendColor(0.70f, primaryColor, Color.WHITE),
                                blendColor(0.65f, secondaryColor, Color.WHITE),
                                blendColor(0.75f, primaryColor, Color.WHITE)
                            )
                            // The stroke alpha of 76 is about 30% opacity of the primary color.
                            this.cornerRadius = cornerRadius
                            // 使用主色半透明描边
                            setStroke((2 * itemView.context.resources.displayMetrics.density).toInt(), 
                                Color.argb(76, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)))
                        }
                        viewToUpdate.background = gradient
                    }
                    println("☀️ [AttributesAdapter] 日间模式: ${attributeType.displayName}多段淡维度色渐变背景 + 维度色光晕")
                }
                
                // 统一设置所有文字颜色
                val textColor = if (!isNightMode) Color.parseColor("#1C1B1F") else Color.WHITE
                // This runs after onBindViewHolder sets the name color, so in day mode the name
                // ends up #1C1B1F rather than pure black. The skill and task labels are not
                // changed here.
                applyTextColor(textColor)
                
            } catch (e: Exception) {
                println("⚠️ [AttributesAdapter] 设置维度卡片背景失败: ${e.message}")
            }
        }
        
        /**
         * Replaces the alpha and keeps RGB. A value of 0.15 gives alpha 38 (38.25 truncated), and
         * 0.05 gives 12.
         */
        fun withAlpha(alpha: Float, color: Int): Int {
            val a = (255 * alpha).toInt()
            return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color))
        }
        
        /**
         * Covers the name, level, experience and description views only.
         */
        private fun applyTextColor(color: Int) {
             try {
                 nameView.setTextColor(color)
                 levelView.setTextColor(color)
                 expView.setTextColor(color)
                 description.setTextColor(color)
                 println("🎨 [AttributesAdapter] 卡片文字颜色已更新为白色")
             } catch (e: Exception) {
                 println("⚠️ [AttributesAdapter] 更新文字颜色失败: ${e.message}")
             }
        }

        // 添加轨道圆环
        fun addOrbitRing(button: MaterialButton, gradientStart: Int) {
            // The adapter's context is used so the ring view is created with the same context as
            // the other styling.
            val context = this@AttributesAdapter.context
            try {
                // The ring is added as a sibling of the button, so nothing happens when the button
                // has no ViewGroup parent.
                val parent = button.parent as? ViewGroup ?: return

                // 移除已存在的轨道圆环
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    // Kotlin's == compares the tag strings by content. Each bind adds one ring, so
                    // removing the first match keeps exactly one ring per button.
                    if (child.tag == "orbit_ring_${button.id}") {
                        parent.removeView(child)
                        break
                    }
                }

                // 创建新的轨道圆环
                val scale = context.resources.displayMetrics.density
                // The radius is half the button's current width plus 4dp, read again after layout. For
                // example, a 144 px button at density 3 gives 12 + 72 = 84, so an 168 px ring.
                val orbitRadius = 4 * scale + button.width / 2f

                // The stroke alpha of 153 combined with the view alpha of 0.6 draws the ring at
                // about 36% opacity (0.6 * 0.6).
                val orbitRing = android.view.View(context).apply {
                    val ringDrawable = android.graphics.drawable.GradientDrawable().apply {
                        shape = android.graphics.drawable.GradientDrawable.OVAL
                        setStroke((1.5f * scale).toInt(), Color.argb(
                            153, // 60% 不透明
                            Color.red(gradientStart),
                            Color.green(gradientStart),
                            Color.blue(gradientStart)
                        ))
                    }
                    tag = "orbit_ring_${button.id}"
                    layoutParams = ViewGroup.LayoutParams((orbitRadius * 2).toInt(), (orbitRadius * 2).toInt())
                    background = ringDrawable
                    alpha = 0.6f
                }

                // Before layout the button width may be 0, which gives an 8dp ring. The posted
                // block below resizes it.
                parent.addView(orbitRing)

                // 布局完成后将圆环定位到按钮中心
                button.post {
                    // The size is read again after layout, using the real button width.
                    val laidOutRadius = 4 * scale + button.width / 2f
                    orbitRing.layoutParams = orbitRing.layoutParams.apply {
                        width = (laidOutRadius * 2).toInt()
                        height = (laidOutRadius * 2).toInt()
                    }
                    // x and y are set relative to the shared parent, so the ring's center matches
                    // the button's center whatever the parent layout places first.
                    orbitRing.x = button.x + button.width / 2f - laidOutRadius
                    orbitRing.y = button.y + button.height / 2f - laidOutRadius
                }

                println("✅ [AttributesAdapter] 添加轨道圆环成功")
            } catch (e: Exception) {
                println("❌ [AttributesAdapter] 添加轨道圆环失败: ${e.message}")
                e.printStackTrace()
            }
        }

        /**
         * Removing the pending callback and nulling the handler also disables the repost at the
         * end of run(), since that post goes through reminderHandler. Alpha is reset to 1 because
         * the stop may come in the middle of a fade.
         */
        fun stopReminder() {
             reminderRunnable?.let { reminderHandler?.removeCallbacks(it) }
             reminderHandler = null
             reminderRunnable = null
             // 恢复透明度
             examplesButton.alpha = 1f
        }
    }

    /**
     * 淡入结束后继续下一次闪烁，直到剩余次数用完
     */
    private fun pulseListener(animator: ObjectAnimator, holder: AttributesAdapter.AttributeViewHolder, remainingBlinks: Int): AnimatorListenerAdapter {
        // Chains the blink animations. When a fade-out ends, it starts the paired fade-in. If
        // blinks remain, it hooks the fade-in's end to build a new fade-out and fade-in pair with
        // one fewer blink remaining. Starting with 2 gives three fade-out and fade-in blinks of
        // 400 ms each, about 1200 ms in all.
        return object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // animator here is the fade-in paired with the fade-out that just ended.
                animator.start()
                // With 0 blinks left, the final fade-in runs with no listener added and the chain
                // ends.
                if (remainingBlinks > 0) {
                    animator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            val fadeOut = ObjectAnimator.ofFloat(holder.examplesButton, "alpha", 1f, 0.3f).apply {
                                duration = 200
                                interpolator = AccelerateDecelerateInterpolator()
                            }
                            val fadeIn = ObjectAnimator.ofFloat(holder.examplesButton, "alpha", 0.3f, 1f).apply {
                                duration = 200
                                interpolator = AccelerateDecelerateInterpolator()
                            }
                            fadeOut.start()
                            // The listener is attached after start. It still fires because the 200
                            // ms animation cannot end before it is added on the main thread.
                            fadeOut.addListener(pulseListener(fadeIn, holder, remainingBlinks - 1))
                        }
                    })
                }
            }
        }
    }

    /**
     * 启动按钮闪烁提醒动画（每次连续闪烁三次）
     */
    private fun startReminderAnimation(holder: AttributeViewHolder): Runnable {
        // The runnable re-posts itself on holder.reminderHandler every 3000 ms, measured from the
        // start of each burst. It stops when stopReminder() nulls the handler and removes the
        // pending callback, and pauses while the button is detached from the window.
        return object : Runnable {
            /**
             * Each run starts a new three-blink burst. A burst lasts about 1200 ms, so with the
             * 3000 ms interval the button rests for about 1800 ms between bursts.
             */
            override fun run() {
                // Returning here skips the repost at the end. Only onViewAttachedToWindow can
                // restart the chain after this.
                if (!holder.examplesButton.isAttachedToWindow) return
                // 按钮淡出
                val fadeOut = ObjectAnimator.ofFloat(holder.examplesButton, "alpha", 1f, 0.3f).apply {
                    duration = 200
                    interpolator = AccelerateDecelerateInterpolator()
                }
                // 逐渐恢复
                val fadeIn = ObjectAnimator.ofFloat(holder.examplesButton, "alpha", 0.3f, 1f).apply {
                    duration = 200
                    interpolator = AccelerateDecelerateInterpolator()
                }
                
                // Starting fresh animators on each run means no animator state carries over from
                // the previous burst.
                fadeOut.start()
                // Passing 2 remaining blinks gives three blinks per burst, counting this one.
                fadeOut.addListener(pulseListener(fadeIn, holder, 2))
                
                // 3秒后再次执行
                holder.reminderHandler?.postDelayed(this, 3000)
            }
        }
    }

    // =====================================================
    //  公共方法 - 数据操作
    // =====================================================

    /**
     * 强制更新维度数据列表
     * 
     * @param newAttributes 新的维度数据列表
     */
    fun updateAttributes(newAttributes: List<UserAttribute>) {
        // The list is refilled in place, so the adapter keeps the same list instance.
        attributes.clear()
        attributes.addAll(newAttributes)
        // 重新绘制所有卡片
        notifyDataSetChanged()
        // A full rebind is needed because every card's width depends on the minimum and maximum
        // levels of the whole list. skillCounts and taskCounts are not touched here, so changes to
        // those maps only show after a rebind.
        println("🔄 [AttributesAdapter] 强制更新了 ${newAttributes.size} 个维度 (将重新绘制所有卡片)")
    }

    /**
     * blendColor is internal to the companion so holders can call it without an adapter instance.
     */
    companion object {
        // 颜色混合工具方法
        internal fun blendColor(fraction: Float, color1: Int, color2: Int): Int {
            // Linear mix per RGB channel: a fraction of 0 gives color1 and 1 gives color2. For
            // example, red 200 and 0 at 0.5 give 100. Alpha is dropped and the result is opaque.
            val f1 = 1.0f - fraction
            val f2 = fraction
            val r = (Color.red(color1) * f1 + Color.red(color2) * f2).toInt()
            val g = (Color.green(color1) * f1 + Color.green(color2) * f2).toInt()
            val b = (Color.blue(color1) * f1 + Color.blue(color2) * f2).toInt()
            // coerceIn keeps channels within 0..255 even for fractions outside 0..1.
            return Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
        }
    }
}
