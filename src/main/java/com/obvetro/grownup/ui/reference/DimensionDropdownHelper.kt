/*
 * Builds a popup list for choosing one AttributeType. DimensionAdapter lists the dimensions in the
 * order it is given, gives each one a colored circular icon, and marks currentDimension with a
 * check. Each row click is passed to DeferredAdapterAction together with that adapter, the clicked
 * dimension and kind 0. popupWindow starts out null.
 */
package com.obvetro.grownup.ui.reference

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.utils.AttributeOrderManager
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * 属性维度选择下拉框帮助类
 */
class DimensionDropdownHelper(
    private val context: Context,
    anchorView: View,
    currentAttributeType: AttributeType,
    val listener: SelectionCallback
) {
    
    var popupWindow: PopupWindow? = null
    val attributeOrderManager = AttributeOrderManager(context)
    
    /**
     * 维度适配器
     */
    inner class DimensionAdapter(
        private val dimensions: List<AttributeType>,
        private val currentDimension: AttributeType,
        val listener: SelectionCallback
    ) : RecyclerView.Adapter<DimensionAdapter.DimensionViewHolder>() {
        
        inner class DimensionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val iconView: ImageView = view.findViewById(R.id.iv_dimension_icon)
            val nameView: TextView = view.findViewById(R.id.tv_dimension_name)
            val checkView: ImageView = view.findViewById(R.id.iv_check_mark)
        }
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DimensionViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_dimension_dropdown, parent, false)
            return DimensionViewHolder(view)
        }
        
        override fun onBindViewHolder(holder: DimensionViewHolder, position: Int) {
            val dimension = dimensions[position]
            
            // 设置图标
            holder.iconView.setImageResource(dimension.iconResId)
            
            // 根据不同维度设置不同的渐变颜色
            val (startColor, endColor) = when (dimension) {
                AttributeType.INTELLIGENCE -> Pair("#81C784", "#4CAF50")
                AttributeType.PHYSIQUE -> Pair("#64B5F6", "#2196F3")
                AttributeType.AGILITY -> Pair("#FFB74D", "#FF9800")
                AttributeType.CHARISMA -> Pair("#F06292", "#E91E63")
                AttributeType.MENTALITY -> Pair("#BA68C8", "#9C27B0")
            }
            
            // 创建渐变背景
            val gradientDrawable = android.graphics.drawable.GradientDrawable(
                android.graphics.drawable.GradientDrawable.Orientation.TL_BR,
                intArrayOf(
                    Color.parseColor(startColor),
                    Color.parseColor(endColor)
                )
            )
            // The OVAL shape turns the gradient into a circular badge behind the icon, running
            // from top left to bottom right.
            gradientDrawable.shape = android.graphics.drawable.GradientDrawable.OVAL
            
            holder.iconView.background = gradientDrawable
            // 添加padding让图标不太大
            val padding = (5 * context.resources.displayMetrics.density).toInt()
            // Five dp of padding on each side shrinks the drawn icon inside its circular
            // background.
            holder.iconView.setPadding(padding, padding, padding, padding)
            
            // 设置名称
            holder.nameView.text = dimension.displayName
            // 根据夜间模式设置文字颜色
            val isNightMode = 
                com.obvetro.grownup.ui.theme.ThemeManager(context).isNightMode()
            val textColor = if (isNightMode) 
                Color.parseColor("#E0E0E0") 
            else 
                Color.parseColor("#212121")
            holder.nameView.setTextColor(textColor)
            
            // 显示/隐藏对勾
            if (dimension == currentDimension) {
                holder.checkView.visibility = View.VISIBLE
            } else {
                holder.checkView.visibility = View.GONE
            }
            
            // 应用触摸动画并设置点击监听器
            // The callback (SelectionCallback kind 0) runs before the popup closes.
            TouchAnimationHelper.bindTouchListener(holder.itemView, DeferredAdapterAction(this, dimension, 0))
        }
        
        // The row count is the size of the given list. An empty list shows no rows.
        override fun getItemCount(): Int = dimensions.size
    }
}
