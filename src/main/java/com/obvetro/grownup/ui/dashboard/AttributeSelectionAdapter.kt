/*
 * Binds a list of attribute choices to cards in a RecyclerView so the user can pick one available
 * attribute. Each bind draws a round icon badge, the name, a status line and a selection border.
 * These come from the item's availability and from whether its position equals selectedPosition.
 * Tapping an available card moves selectedPosition, asks for the old and new rows to be redrawn
 * and passes the attribute to onItemSelected. Unavailable cards are dimmed and show the next
 * unlock level when one is known.
 */
package com.obvetro.grownup.ui.dashboard

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * attributes is only read by position, so getItemCount and binding always agree. onItemSelected
 * may be null, and then a tap still moves the highlight.
 */
class AttributeSelectionAdapter(
    private val attributes: List<AttributeSelectionItem>,
    @JvmField internal val onItemSelected: ((AttributeType) -> Unit)?
) : RecyclerView.Adapter<AttributeSelectionAdapter.AttributeViewHolder>() {

    /**
     * Adapter position of the highlighted row. -1 means nothing is chosen yet, so no row matches
     * it and no border is drawn on the first binds.
     */
    @JvmField internal var selectedPosition = -1

    /**
     * Looks up the four child views of item_attribute_selection once per holder, so binding does
     * not repeat the findViewById calls.
     */
    inner class AttributeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: MaterialCardView = itemView.findViewById(R.id.attribute_card)
        val iconView: TextView = itemView.findViewById(R.id.tv_attribute_icon)
        val nameView: TextView = itemView.findViewById(R.id.tv_attribute_name)
        val statusView: TextView = itemView.findViewById(R.id.tv_status)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttributeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_attribute_selection, parent, false)
        return AttributeViewHolder(view)
    }

    override fun onBindViewHolder(holder: AttributeViewHolder, position: Int) {
        val item = attributes[position]
        val attribute = item.attributeType
        // Selection comes from the position rather than the item, so a row shows a new highlight
        // only after it is bound again.
        val isSelected = selectedPosition == position
        val isAvailable = item.isAvailable
        
        // 设置属性图标 - 无论是否可用都设置图标
        holder.iconView.text = ""
        
        // 尝试从资源获取图标，如果失败则使用纯色圆形背景
        var iconApplied = false
        // An exception here, such as parseColor rejecting a malformed attribute.color or
        // getDrawable failing for iconResId, leaves iconApplied false so the fallback below draws
        // a plain circle.
        try {
            val backgroundColor = if (isAvailable) {
                android.graphics.Color.parseColor(attribute.color)
            } else {
                android.graphics.Color.parseColor("#CCCCCC") // 不可用时使用灰色
            }
            
            val circleDrawable = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(backgroundColor)
            }
            
            // 获取图标资源，使用Context.getDrawable()方法
            val context = holder.itemView.context
            val iconDrawable = context.getDrawable(attribute.iconResId)
            
            if (iconDrawable != null) {
                val layerDrawable = LayerDrawable(arrayOf(circleDrawable, iconDrawable))
                // 设置图标大小和位置
                val padding = (8 * holder.itemView.context.resources.displayMetrics.density).toInt()
                // Index 1 is the icon layer, so only the icon is inset and the oval still fills
                // the view; at density 2.0 the inset is 16px on every side.
                layerDrawable.setLayerInset(1, padding, padding, padding, padding)
                holder.iconView.background = layerDrawable
            } else {
                // 如果没有图标资源，只显示彩色圆形
                holder.iconView.background = circleDrawable
            }
            holder.iconView.setTextColor(Color.WHITE)
            iconApplied = true
        } catch (e: Exception) {
            // 图标应用失败，下面使用纯色背景
        }
        
        // 如果图标应用失败，使用纯色背景
        if (!iconApplied) {
            println("解析颜色失败: ${attribute.color}")
            // The fallback uses only fixed colors, so it cannot fail on a bad attribute color:
            // blue when the attribute is available, the same grey as the unavailable path
            // otherwise.
            val circleDrawable = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(
                    if (isAvailable) android.graphics.Color.parseColor("#2196F3")
                    else android.graphics.Color.parseColor("#CCCCCC")
                )
            }
            holder.iconView.background = circleDrawable
            holder.iconView.setTextColor(Color.WHITE)
        }
        
        holder.nameView.text = attribute.displayName
        
        // 处理可用/不可用状态
        if (isAvailable) {
            // 可用状态
            holder.statusView.text = if (isSelected) "已选择" else "可创建技能"
            // A selected row shows the theme's primary color, and any other available row shows
            // the platform's dark green.
            holder.statusView.setTextColor(
                if (isSelected) ThemeUtils.getPrimaryColor(holder.itemView.context) 
                else holder.itemView.context.getColor(android.R.color.holo_green_dark)
            )
            holder.cardView.alpha = 1f
            val isDarkMode = ThemeUtils.isNightModeEnabled(holder.itemView.context)
            val backgroundColor = holder.itemView.context.getColor(R.color.medium_gray) // 统一使用 medium_gray 颜色
            holder.cardView.setCardBackgroundColor(backgroundColor)
            
            // Width is set back to 0 on unselected rows because recycled views would otherwise
            // keep the border from an earlier selected binding; at density 3.0 the selected border
            // is 9px.
            if (isSelected) {
                val strokeWidth = (3 * holder.itemView.context.resources.displayMetrics.density).toInt()
                holder.cardView.strokeWidth = strokeWidth
                holder.cardView.strokeColor = ThemeUtils.getPrimaryColor(holder.itemView.context)
            } else {
                holder.cardView.strokeWidth = 0
            }
            
            // 绑定触摸动效到整个 cardView
            TouchAnimationHelper.bindTouchListener(holder.cardView) {
                // Reads the field when the tap happens. If row 0 was chosen and row 2 is tapped,
                // oldPosition is 0, selectedPosition becomes 2, and rows 0 and 2 are redrawn,
                // using the position captured when this row was bound.
                val oldPosition = selectedPosition
                selectedPosition = position
                notifyItemChanged(oldPosition)
                notifyItemChanged(selectedPosition)
                // Runs after the redraws are requested, so a listener reading selectedPosition
                // sees the new value.
                onItemSelected?.invoke(attribute)
            }
        } else {
            // 不可用状态
            val nextLevel = item.nextUnlockLevel
            // With nextUnlockLevel 5 the text names level 5 as the unlock point; with null only
            // the slots-full part is shown.
            holder.statusView.text = if (nextLevel != null) {
                "技能位已满，达到${nextLevel}级解锁下一个"
            } else {
                "技能位已满"
            }
            holder.statusView.setTextColor(holder.itemView.context.getColor(android.R.color.darker_gray))
            // Half alpha plus a zero border marks the row as unavailable, even if a recycled view
            // last showed a selected row.
            holder.cardView.alpha = 0.5f
            holder.cardView.strokeWidth = 0
            // 禁用点击（不可用状态不响应点击）
            holder.cardView.setOnClickListener(null)
        }
    }

    override fun getItemCount() = attributes.size
}
