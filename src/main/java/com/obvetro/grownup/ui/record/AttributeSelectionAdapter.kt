/*
 * Draws one selectable card per AttributeType and shows which one is selected. Each row shows the
 * name and icon, plus, when the user has data for that type, a level badge and an experience bar.
 * The card, bar and badge colours come from the type's colour strings, the selection state and the
 * dark-mode flag. updateUserAttributes and setDarkMode swap shared state and then rebind every
 * row. selectedIndex and the enum list decide which row is highlighted and what getSelectedType
 * returns. Each bind also attaches a touch listener through TouchAnimationHelper, which gives the
 * callback this adapter, the holder and the row's type.
 */
package com.obvetro.grownup.ui.record

import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.utils.TouchAnimationHelper

class AttributeSelectionAdapter(
    val listener: RecordFragmentValueHandler
) : RecyclerView.Adapter<AttributeSelectionAdapter.AttributeViewHolder>() {

    // 属性类型列表
    val attributeTypes = AttributeType.values().toList()
    
    // 当前选中的属性索引
    var selectedIndex = 0
    
    // 用户属性数据
    private var userAttributes: Map<AttributeType, UserAttribute> = emptyMap()
    
    // 暗色模式状态
    private var darkMode = false

    // 默认颜色
    private val defaultColor = Color.parseColor("#2196F3") // 蓝色

    /**
     * Replaces the whole map rather than merging into it. Every row is then rebound, since any
     * row's badge or bar may change.
     */
    fun updateUserAttributes(attributes: Map<AttributeType, UserAttribute>) {
        this.userAttributes = attributes
        notifyDataSetChanged()
    }
    
    /**
     * Every unselected card and progress track picks its colour from this flag, so all rows must
     * be rebound.
     */
    fun setDarkMode(isDark: Boolean) {
        this.darkMode = isDark
        notifyDataSetChanged()
    }
    
    // 获取当前选中的属性类型
    fun getSelectedType(): AttributeType {
        // Throws IndexOutOfBoundsException if selectedIndex is outside 0 until
        // attributeTypes.size.
        return attributeTypes[selectedIndex]
    }

    override fun getItemCount(): Int = attributeTypes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttributeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_attribute_selection_record, parent, false)
        return AttributeViewHolder(view)
    }

    /**
     * Works in order: the name, then the badge and bar, then the card background and icon, then
     * the touch listener. Holders are recycled, so each branch sets the background, text colour
     * and elevation again. This stops a row from keeping the previous row's look.
     */
    override fun onBindViewHolder(holder: AttributeViewHolder, position: Int) {
        val attributeType = attributeTypes[position]
        val userAttribute = userAttributes[attributeType]
        val isSelected = position == selectedIndex

        // 设置属性名称
        holder.nameView.text = attributeType.displayName
        
        // 设置等级和经验进度
        if (userAttribute != null) {
            holder.levelBadgeView.text = userAttribute.currentLevel.toString()
            holder.levelBadgeView.visibility = View.VISIBLE
            // The fraction is scaled by 100 and truncated; for example, 0.456 gives 45.6, which
            // becomes 45.
            holder.expProgressBar.progress = (userAttribute.getProgress() * 100).toInt()
            holder.expProgressBar.visibility = View.VISIBLE
            
            // 根据选中状态和暗色模式调整进度条颜色
            try {
                // A new fill drawable is made on every bind. This val is assigned in exactly one
                // of the two branches below.
                val tempProgressDrawable: GradientDrawable

                var trackColor: Int
                
                if (isSelected) {
                    // 选中状态：使用属性主色到副色的渐变
                    val primaryColor = Color.parseColor(attributeType.primaryColor)
                    val secondaryColor = Color.parseColor(attributeType.secondaryColor)
                    
                    tempProgressDrawable = GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        intArrayOf(primaryColor, secondaryColor)
                    ).apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = 4f // 圆角矩形
                    }
                } else {
                    // 非选中状态：使用原来的颜色，保持60%不透明度
                    val originalColor = Color.parseColor(attributeType.color)
                    // An alpha of 153 out of 255 is about 60%, while the type's RGB channels stay
                    // the same.
                    val progressColor = Color.argb(153, Color.red(originalColor), Color.green(originalColor), Color.blue(originalColor))
                    
                    tempProgressDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = 4f // 圆角矩形
                        setColor(progressColor)
                    }
                }
                
                // 设置轨道颜色（进度条背景）- 根据选中状态
                var trackDrawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 4f // 圆角矩形
                }

                if (isSelected) {
                    // 选中状态：使用60%不透明度的白色作为轨道背景
                    trackColor = Color.argb(153, 255, 255, 255) // 浅色轨道
                    trackDrawable.setColor(trackColor)
                } else {
                    // 未选中状态：根据暗色模式选择颜色
                    if (darkMode) {
                        // 暗色模式：使用浅灰白色
                        trackColor = Color.parseColor("#E0E0E0") // 浅灰白色
                    } else {
                        // 亮色模式：使用灰色
                        trackColor = Color.parseColor("#E8E8E8") // 亮色模式下的灰色
                    }
                    trackDrawable.setColor(trackColor)
                }

                // The track is the bottom layer and the fill is on top. The ClipDrawable shows
                // only part of the fill's width, measured from the start edge, as set by its
                // level.
                val layers = arrayOf<Drawable>(
                    trackDrawable, // 根据选中状态动态设置的背景
                    ClipDrawable(
                        tempProgressDrawable,
                        Gravity.START,
                        ClipDrawable.HORIZONTAL
                    )
                )
                
                val layerDrawable = LayerDrawable(layers)
                // ProgressBar looks up these ids to find which layer is the track and which to
                // clip by the progress value. Without the progress id, the fill would not follow
                // the bar's progress.
                layerDrawable.setId(0, android.R.id.background)
                layerDrawable.setId(1, android.R.id.progress)
                
                holder.expProgressBar.progressDrawable = layerDrawable
            } catch (e: Exception) {
                // After an exception, such as an unparsable colour string, the bar keeps whatever
                // progress drawable it had before, which may be one from an earlier bound row.
                println("⚠️ 设置进度条颜色失败: ${e.message}")
            }
            
            // 根据属性类型设置等级徽章的圆圈背景颜色
            try {
                // An unparsable color string throws IllegalArgumentException, which sends control
                // to the fixed blue badge below.
                val originalColor = Color.parseColor(attributeType.color)
                val logoDrawable = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL  // 设置为圆形
                    setColor(originalColor)
                }
                
                holder.levelBadgeView.background = logoDrawable
                holder.levelBadgeView.setTextColor(Color.WHITE) // 确保文字颜色为白色
            } catch (e: Exception) {
                // 如果颜色解析失败，使用默认颜色
                val defaultDrawable = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.parseColor("#2196F3"))
                }
                holder.levelBadgeView.background = defaultDrawable
                holder.levelBadgeView.setTextColor(Color.WHITE)
            }
        } else {
            holder.levelBadgeView.visibility = View.GONE
            holder.expProgressBar.visibility = View.GONE
        }

        // 设置选中状态的背景
        if (isSelected) {
            // 选中状态：使用属性色渐变背景
            try {
                // 使用属性颜色创建半透明渐变背景
                val primaryColor = Color.parseColor(attributeType.primaryColor)
                val secondaryColor = Color.parseColor(attributeType.secondaryColor)
                
                val alpha = 51  // 20%不透明度
                val borderAlpha = 77  // 30%不透明度
                val borderWidth = 2.5f  // 边框粗细
                    
                // The gradient runs from the primary colour at 51/255 (about 20%) to the secondary
                // colour at 77/255 (about 30%). The stroke uses the primary colour at 128/255
                // (about 50%).
                val transparentPrimary = Color.argb(alpha, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
                val transparentSecondary = Color.argb(borderAlpha, Color.red(secondaryColor), Color.green(secondaryColor), Color.blue(secondaryColor))
                val highlightColor = Color.argb(128, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
                
                val gradientDrawable = GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(transparentPrimary, transparentSecondary)
                ).apply {
                    shape = GradientDrawable.RECTANGLE
                    // The radius is converted from dp to pixels; at density 2.0 it is 24px.
                    cornerRadius = holder.itemView.getContext().getResources().getDisplayMetrics().density * 12 // 12dp 转换为像素
                    // The stroke width is truncated to whole pixels; at density 1.5, 2.5 × 1.5 =
                    // 3.75, which becomes 3px.
                    setStroke((borderWidth * holder.itemView.getContext().getResources().getDisplayMetrics().density).toInt(), highlightColor)
                }
                holder.cardView.background = gradientDrawable
                holder.nameView.setTextColor(Color.WHITE)
                holder.cardView.elevation = 0f // 去除阴影

                // 设置属性图标
                holder.iconBackgroundView.background = holder.itemView.context.getDrawable(attributeType.iconResId)
            } catch (e: Exception) {
                // 如果颜色解析失败，使用默认蓝色渐变
                val defaultPrimary = Color.parseColor("#2196F3")
                val defaultSecondary = Color.parseColor("#1976D2")
                
                val alpha = 51  // 20%不透明度
                val borderAlpha = 77  // 30%不透明度
                val borderWidth = 2.5f  // 边框粗细
                    
                val transparentPrimary = Color.argb(alpha, Color.red(defaultPrimary), Color.green(defaultPrimary), Color.blue(defaultPrimary))
                val transparentSecondary = Color.argb(borderAlpha, Color.red(defaultSecondary), Color.green(defaultSecondary), Color.blue(defaultSecondary))
                val highlightColor = Color.argb(128, Color.red(defaultPrimary), Color.green(defaultPrimary), Color.blue(defaultPrimary))
                
                val gradientDrawable = GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(transparentPrimary, transparentSecondary)
                ).apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = holder.itemView.getResources().getDisplayMetrics().density * 12 // 12dp 转换为像素
                    setStroke((borderWidth * holder.itemView.getResources().getDisplayMetrics().density).toInt(), highlightColor)
                }
                holder.cardView.background = gradientDrawable
                holder.nameView.setTextColor(Color.WHITE)
                holder.cardView.elevation = 0f // 去除阴影

                // 设置属性图标
                holder.iconBackgroundView.background = holder.itemView.context.getDrawable(attributeType.iconResId)
            }
        } else {
            // 未选中状态：根据日夜模式调整背景和边框
            if (darkMode) {
                // 暗色模式：使用稍亮的深灰色背景
                val darkBgColor = Color.parseColor("#2A2A2A") // 稍亮的深灰色背景
                
                val drawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = holder.itemView.getContext().getResources().getDisplayMetrics().density * 12 // 12dp 转换为像素
                    setColor(darkBgColor) // 深色背景
                }
                holder.cardView.background = drawable
                holder.nameView.setTextColor(Color.LTGRAY)
                // 添加轻微阴影效果
                holder.cardView.elevation = 2f
            } else {
                // 亮色模式：使用60%不透明度的白色作为背景，并添加1dp宽的亮色半透明边框
                val backgroundColor = Color.argb(153, 255, 255, 255) // 60%不透明度白色
                // An alpha of 77 out of 255 is about 30% white for the outline.
                val borderColor = Color.argb(77, 255, 255, 255) // 30%不透明度边框

                val drawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = holder.itemView.getContext().getResources().getDisplayMetrics().density * 12 // 12dp 转换为像素
                    setColor(backgroundColor)
                    // At density 1.5 the stroke is 1.5px, which truncates to 1px.
                    setStroke((1 * holder.itemView.getContext().getResources().getDisplayMetrics().density).toInt(), borderColor) // 1dp宽的亮色半透明边框
                }
                holder.cardView.background = drawable
                holder.nameView.setTextColor(Color.parseColor("#1A1A1A")) // 深色文字
                holder.cardView.elevation = 0f
            }

            // 设置属性图标
            holder.iconBackgroundView.background = holder.itemView.context.getDrawable(attributeType.iconResId)
        }

        // 使用工具类绑定触摸监听器
        TouchAnimationHelper.bindTouchListener(holder.itemView, AttributeSelectionCallback(this, holder, attributeType))
    }

    /**
     * Each view is looked up once per holder, and onBindViewHolder reuses the holder across rows.
     */
    inner class AttributeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: FrameLayout = view.findViewById(R.id.card_attribute)
        val nameView: TextView = view.findViewById(R.id.tv_attribute_name)
        val iconBackgroundView: View = view.findViewById(R.id.view_icon_background)
        val levelBadgeView: TextView = view.findViewById(R.id.tv_level_badge)
        val expProgressBar: ProgressBar = view.findViewById(R.id.progress_exp)
    }
}
