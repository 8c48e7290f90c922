/*
 * Binds a fixed list of tools to grid cards in a RecyclerView, one item per list entry. Each bind
 * tints the card with a translucent diagonal gradient built from the tool's attribute colors. It
 * paints the attribute tag with an opaque gradient rounded at one corner, redraws the icon onto a
 * fresh bitmap over a blurred white square, and attaches a touch handler that passes the bound
 * tool to onToolClick. Colors are parsed from strings on every bind.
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
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.Tool
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * 网格工具列表适配器
 */
class GridToolsAdapter(
    private val context: Context,
    val tools: List<Tool>,
    internal val onToolClick: (Tool) -> Unit,
    val onToolLongClick: (List<String>) -> Unit
) : RecyclerView.Adapter<GridToolsAdapter.GridToolViewHolder>() {
    
    /**
     * Looks up the four child views once per holder, so each bind only sets their content.
     */
    inner class GridToolViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_tool_icon)
        val nameView: TextView = itemView.findViewById(R.id.tv_tool_name)
        val descriptionView: TextView = itemView.findViewById(R.id.tv_tool_description)
        val tagView: TextView = itemView.findViewById(R.id.tv_attribute_tag)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridToolViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tool_grid, parent, false)
        return GridToolViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: GridToolViewHolder, position: Int) {
        // position is within 0 until tools.size because getItemCount reports the list size.
        val tool = tools[position]
        
        holder.nameView.text = tool.name
        holder.descriptionView.text = tool.description
        
        // 使用属性类型
        val attrType = tool.attributeType
        
        (holder.itemView as? com.google.android.material.card.MaterialCardView)?.let { card ->
            val primaryColor = android.graphics.Color.parseColor(attrType.primaryColor)
            // parseColor throws IllegalArgumentException for a string it cannot read, which aborts
            // this bind.
            val secondaryColor = android.graphics.Color.parseColor(attrType.secondaryColor)
            
            // 较浅的透明背景色（透明度 0.2）
            val baseColor1 = Color.argb(51, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
            // Alpha 51 out of 255 is 0.2 opacity, and the RGB channels are kept as they are. For
            // example, a primary of #FF8800 becomes 0x33FF8800.
            val baseColor2 = Color.argb(51, Color.red(secondaryColor), Color.green(secondaryColor), Color.blue(secondaryColor))
            
            // A new drawable on every bind replaces the card's background, so a recycled card
            // shows the current tool's colors. If the item view is not a MaterialCardView, the
            // safe cast yields null and this whole block is skipped.
            val cardBgDrawable = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                gradientType = android.graphics.drawable.GradientDrawable.LINEAR_GRADIENT
                orientation = android.graphics.drawable.GradientDrawable.Orientation.TL_BR
                colors = intArrayOf(baseColor1, baseColor2)
                // Converted from dp to pixels, so at density 2.0 the radius is 32px.
                cornerRadius = 16f * context.resources.displayMetrics.density // 16dp圆角
            }
            card.background = cardBgDrawable
        }
        
        // 设置属性标签
        holder.tagView.apply {
            text = attrType.displayName
            background = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                gradientType = android.graphics.drawable.GradientDrawable.LINEAR_GRADIENT
                orientation = android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT
                // The colors are parsed again here, at full opacity, because the card block above
                // runs only for MaterialCardView items. The cornerRadii below take four x/y pairs
                // in the order top-left, top-right, bottom-right, bottom-left, so only the
                // bottom-left corner is rounded, for example to 36px at density 3.0.
                colors = intArrayOf(
                    android.graphics.Color.parseColor(attrType.primaryColor),
                    android.graphics.Color.parseColor(attrType.secondaryColor)
                )
                // 只设置左下圆角
                cornerRadii = floatArrayOf(
                    0f, 0f,                    // top-left
                    0f, 0f,                    // top-right
                    0f, 0f,                    // bottom-right
                    12f * this@GridToolsAdapter.context.resources.displayMetrics.density,  // bottom-left x
                    12f * this@GridToolsAdapter.context.resources.displayMetrics.density // bottom-left y（左下圆角）
                )
            }
            setTextColor(android.graphics.Color.WHITE)
        }
        
        // 设置工具图标，为图标添加白色阴影
        holder.iconView.apply {
            // 获取原始图标
            val drawable = context.getDrawable(tool.iconResId)
            // Inside apply the ImageView is the innermost receiver, so context and resources here
            // are the view's own. When getDrawable returns null, nothing below runs and the view
            // keeps whatever image it already shows.
            if (drawable != null) {
                // 计算图标尺寸和阴影半径
                val iconSize = (64 * resources.displayMetrics.density).toInt() // 64dp
                val shadowRadius = (6 * resources.displayMetrics.density).toInt() // 6dp阴影半径
                // The bitmap is the icon plus a shadow margin on each side. At density 2.0 that is
                // 128 + 2 × 12 = 152px square.
                val bitmapSize = iconSize + shadowRadius * 2 // 留出阴影空间
                
                // 创建带阴影的图标Bitmap
                val iconBitmap = android.graphics.Bitmap.createBitmap(
                    bitmapSize, bitmapSize, android.graphics.Bitmap.Config.ARGB_8888
                )
                // A new bitmap and canvas are allocated on every bind, and the icon is rendered
                // into them once.
                val canvas = android.graphics.Canvas(iconBitmap)
                
                // 白色画笔，绘制白色小方形作为阴影
                val shadowPaint = android.graphics.Paint().apply {
                    color = android.graphics.Color.WHITE
                    // The blur spreads the square's edge by shadowRadius, which fits within the
                    // margin left around the square.
                    maskFilter = android.graphics.BlurMaskFilter(
                        shadowRadius.toFloat(),
                        android.graphics.BlurMaskFilter.Blur.NORMAL
                    )
                    isAntiAlias = true
                }
                
                // 在图标位置绘制白色方形
                val squareSize = iconSize // 方形边长
                // The square starts shadowRadius in from the top-left, so its blurred edge stays
                // inside the bitmap.
                val left = shadowRadius.toFloat()
                val top = shadowRadius.toFloat()
                val right = left + squareSize
                val bottom = top + squareSize
                
                // 创建矩形
                val rect = android.graphics.RectF(left, top, right, bottom)
                canvas.drawRect(rect, shadowPaint)
                
                // 调整原始图标位置，居中显示 - 和阴影同样大小
                drawable.setBounds(
                    shadowRadius,
                    shadowRadius,
                    shadowRadius + iconSize,
                    shadowRadius + iconSize
                )
                
                // 绘制原始图标（带颜色，显示在阴影之上）
                drawable.draw(canvas)
                
                // 设置带阴影的Bitmap为图标
                setImageBitmap(iconBitmap)
                
                // 使用软件图层绘制（模糊阴影需要）
                setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null)
                
                // 调整padding - 因为图标包含阴影，不需要padding
                setPadding(0, 0, 0, 0)
            }
        }
        
        // The lambda captures the tool bound at this position and hands it to onToolClick when
        // TouchAnimationHelper invokes it.
        TouchAnimationHelper.bindTouchListener(holder.itemView) {
            onToolClick(tool)
        }
    }
    
    /**
     * The item count follows the size of the list handed in at construction.
     */
    override fun getItemCount(): Int = tools.size
}
