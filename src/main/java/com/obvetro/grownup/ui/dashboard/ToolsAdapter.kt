/*
 * Binds a mutable list of tools to card rows. Each row shows the tool's name, description, icon on
 * a white circle and an attribute badge, and the card is styled for the day or night theme found
 * at bind time. Each bind builds fresh drawables and a fresh click handler, so a theme change
 * shows up on the next rebind. Taps go through TouchAnimationHelper to the onToolClick callback.
 * Rows are read by position from the list, so callers that change it must notify the adapter.
 */
package com.obvetro.grownup.ui.dashboard

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Tool
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * RecyclerView Adapter for tools in dashboard page
 * 仪表页面工具列表适配器
 */
class ToolsAdapter(
    val context: Context,
    val tools: MutableList<Tool>,
    val onToolClick: (Tool) -> Unit,
    val onToolLongClick: (List<String>) -> Unit
) : RecyclerView.Adapter<ToolsAdapter.ToolViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tool_card, parent, false)
        return ToolViewHolder(view)
    }

    override fun onBindViewHolder(holder: ToolViewHolder, position: Int) {
        // The position indexes the list directly, so the list must match what the adapter was last
        // notified about.
        val tool = tools[position]
        
        holder.nameView.text = tool.name
        holder.descriptionView.text = tool.description
        
        // 应用主题样式（日/夜模式）
        val themeManager = ThemeManager(holder.itemView.context)
        val isDarkMode = themeManager.isNightMode()
        val cardView = holder.itemView
        // Background and stroke are set only when the row root is a MaterialCardView; any other
        // root keeps its layout styling.
        if (cardView is MaterialCardView) {
            cardView.setCardBackgroundColor(if (isDarkMode) Color.parseColor("#1E1E1E") else Color.WHITE)
            cardView.strokeWidth = 0
        }
        
        // 设置图标：白色圆形背景
        val icon = holder.iconView
        val iconResId = tool.iconResId
        // The white oval sits behind the tool icon, and the padding below keeps the icon inside
        // the circle.
        val whiteCircle = android.graphics.drawable.GradientDrawable().apply {
            shape = android.graphics.drawable.GradientDrawable.OVAL
            setColor(Color.WHITE)
        }
        icon.setBackground(whiteCircle)
        icon.setImageResource(iconResId)
        val padDp = 8
        // Converts dp to px: 8 dp at density 2.0 gives 16 px per side, and toInt truncates, so 8
        // dp at density 1.3 gives 10 px.
        val padPx = (padDp * icon.resources.displayMetrics.density).toInt()
        icon.setPadding(padPx, padPx, padPx, padPx)
        
        // 设置属性图标：彩色局部背景（工具使用主题主色与辅色对角渐变）
        holder.attributeIconView.apply {
            text = "" // 明确无文字
            background = createAttributeBackgroundWithIcon(this, tool.attributeType)
        }
        
        // 设置点击事件（使用轻量级触摸动画）
        TouchAnimationHelper.bindTouchListener(holder.itemView) {
            onToolClick(tool)
        }
    }

    override fun getItemCount(): Int = tools.size

    /**
     * 创建属性图标的彩色局部背景（不显示文字，渐变圆形背景上叠加主题图标）
     */
    private fun createAttributeBackgroundWithIcon(
        view: android.view.View, 
        attributeType: AttributeType
    ): android.graphics.drawable.Drawable {
        // 底层：圆形渐变
        val circleGradient = android.graphics.drawable.GradientDrawable().apply {
            shape = android.graphics.drawable.GradientDrawable.OVAL
            gradientType = android.graphics.drawable.GradientDrawable.LINEAR_GRADIENT
            orientation = android.graphics.drawable.GradientDrawable.Orientation.TL_BR
            // Color.parseColor throws IllegalArgumentException if either attribute color string is
            // not a valid color.
            colors = intArrayOf(
                Color.parseColor(attributeType.primaryColor),
                Color.parseColor(attributeType.secondaryColor)
            )
        }
        // 上层：主题图标
        val iconDrawable = view.context.getDrawable(attributeType.iconResId)
        // The gradient is layer 0 and the icon is layer 1, so the icon is drawn on top of the
        // circle.
        val layers = arrayOf<android.graphics.drawable.Drawable?>(circleGradient, iconDrawable)
        val layerDrawable = android.graphics.drawable.LayerDrawable(layers)
        // 工具：图标内边距 6dp
        val inner = (6 * view.resources.displayMetrics.density).toInt()
        // Only layer 1, the icon, is inset, so the gradient fills the whole badge; at density 3.0
        // the inset is 18 px per side.
        layerDrawable.setLayerInset(1, inner, inner, inner, inner)
        return layerDrawable
    }
    
    /**
     * ViewHolder for tool item
     */
    inner class ToolViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up once per holder and reused on every later bind.
         */
        val attributeIconView: TextView = view.findViewById(R.id.tv_tool_attribute_icon)
        val nameView: TextView = view.findViewById(R.id.tv_tool_name)
        val descriptionView: TextView = view.findViewById(R.id.tv_tool_description)
        val iconView: ImageView = view.findViewById(R.id.iv_tool_icon)
    }
}
