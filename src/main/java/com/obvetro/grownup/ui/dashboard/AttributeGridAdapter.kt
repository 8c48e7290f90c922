/*
 * Fills a fixed grid of six cells, two rows of three, with attribute cards and hides the cells
 * beyond the supplied list. setAttributes swaps the list and rebinds everything. onBindViewHolder
 * then either calls the holder's bind or makes the cell invisible so it still takes up space. bind
 * builds every per-attribute visual in code from the attribute type and the night-mode flag read
 * through ThemeUtils: icon, name color and glow, progress bar, gradient card background and level
 * badge. It also sets horizontal margins by column and attaches a touch handler through
 * TouchAnimationHelper.
 */
package com.obvetro.grownup.ui.dashboard

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * 维度网格适配器
 */
class AttributeGridAdapter(
    private val context: Context,
    internal val clickListener: AttributesTabCallback
) : RecyclerView.Adapter<AttributeGridAdapter.AttributeViewHolder>() {

    /**
     * Only the first six entries can ever be shown, because getItemCount is fixed at six.
     */
    private var attributes: List<UserAttribute> = emptyList()

    fun setAttributes(attributes: List<UserAttribute>) {
        this.attributes = attributes
        // Full rebind; every cell's visuals are rebuilt from scratch by bind.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttributeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_attribute_grid_card, parent, false)
        return AttributeViewHolder(view)
    }

    override fun onBindViewHolder(holder: AttributeViewHolder, position: Int) {
        // 补齐到6个位置（2行x3列），空位显示透明占位
        val actualPosition = position
        // Extra cells become INVISIBLE rather than GONE so the grid keeps its shape. A recycled
        // cell that was hidden earlier is made visible again when it gets an attribute. Hidden
        // cells skip bind, so their margins are not set here.
        if (actualPosition < attributes.size) {
            val attribute = attributes[actualPosition]
            holder.bind(attribute)
            holder.itemView.visibility = View.VISIBLE
        } else {
            // 渲染透明占位，保持完整的空格
            holder.itemView.visibility = View.INVISIBLE
        }
    }

    /**
     * The count does not depend on the list: with 4 attributes, positions 4 and 5 are invisible
     * placeholders; with more than 6, the extras never get a position.
     */
    override fun getItemCount(): Int = 6 // 总是显示6个位置（2行x3列）

    inner class AttributeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: com.google.android.material.card.MaterialCardView = itemView.findViewById(R.id.card_attribute)
        val gradientBackground: FrameLayout = itemView.findViewById(R.id.gradient_background)
        val levelBadgeContainer: FrameLayout = itemView.findViewById(R.id.level_badge_container)
        val iconView: ImageView = itemView.findViewById(R.id.iv_attribute_icon)
        val nameText: TextView = itemView.findViewById(R.id.tv_attribute_name)
        val levelText: TextView = itemView.findViewById(R.id.tv_attribute_level)
        val expProgress: ProgressBar = itemView.findViewById(R.id.progress_exp)

        /**
         * Rebuilds every drawable and color on each call, so a recycled view always matches the
         * current attribute and theme.
         */
        fun bind(attribute: UserAttribute) {
            // 设置维度图标
            iconView.setImageResource(attribute.attributeType.iconResId)

            // 获取维度主题颜色
            val primaryColor = when (attribute.attributeType) {
                // The when has no else branch, so it must name every AttributeType value; a new
                // type needs a branch here and in both color tables below.
                com.obvetro.grownup.data.model.AttributeType.INTELLIGENCE -> Color.parseColor("#66BB6A")
                com.obvetro.grownup.data.model.AttributeType.PHYSIQUE -> Color.parseColor("#42A5F5")
                com.obvetro.grownup.data.model.AttributeType.AGILITY -> Color.parseColor("#FFA726")
                com.obvetro.grownup.data.model.AttributeType.CHARISMA -> Color.parseColor("#EC407A")
                com.obvetro.grownup.data.model.AttributeType.MENTALITY -> Color.parseColor("#AB47BC")
            }

            // 使用 ThemeUtils 判断夜间模式
            val isDarkMode = ThemeUtils.isNightModeEnabled(context)

            // 设置维度名称并应用样式
            nameText.text = attribute.attributeType.displayName
            // Both branches set the text color and the shadow, so a recycled view never keeps the
            // other mode's look; radius 0 clears any glow left by a day-mode bind.
            if (isDarkMode) {
                // 黑夜模式：白色文字
                nameText.setTextColor(Color.WHITE)
                nameText.setShadowLayer(0f, 0f, 0f, 0)
            } else {
                // 白天模式：使用主题颜色的发光效果
                nameText.setTextColor(primaryColor)
                // A 20-pixel white shadow with no offset, drawn all around the colored text.
                nameText.setShadowLayer(20f, 0f, 0f, Color.WHITE)
            }

            // 设置等级
            levelText.text = attribute.currentLevel.toString()

            // 设置进度条
            val totalExp = attribute.expToNextLevel
            val currentExp = attribute.currentExp
            // Guards the division. For example, currentExp 45 of 180 gives 0.25*100 = 25, and exp
            // past the threshold is clamped to 100.
            if (totalExp > 0) {
                val progressPercentage = ((currentExp.toFloat() / totalExp) * 100).toInt().coerceIn(0, 100)
                // Max is fixed at 100, so progress here is a percentage rather than raw exp.
                expProgress.max = 100
                expProgress.progress = progressPercentage
            } else {
                // Leaves max untouched, so it keeps its previous value or the layout default.
                expProgress.progress = 0
            }

            // 设置进度条样式（使用 GradientDrawable）
            val cornerRadius = context.resources.displayMetrics.density * 3f

            // 1. 背景层
            val backgroundDrawable = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                setColor(Color.parseColor("#40FFFFFF"))
                setCornerRadius(cornerRadius)
            }

            // 2. 进度层
            val progressDef = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                setColor(primaryColor)
                setCornerRadius(cornerRadius)
            }

            // 3. 包装进度层
            val progressLayer = android.graphics.drawable.ClipDrawable(
                progressDef,
                android.view.Gravity.START,
                android.graphics.drawable.ClipDrawable.HORIZONTAL
            )

            // 4. 组合
            val layerDrawable = android.graphics.drawable.LayerDrawable(
                arrayOf(backgroundDrawable, progressLayer)
            ).apply {
                // ProgressBar draws the background layer as the track and sets the ClipDrawable's
                // level from progress/max, revealing the fill from START. For example, 25 of 100
                // shows a quarter of the bar.
                setId(0, android.R.id.background)
                setId(1, android.R.id.progress)
            }
            expProgress.progressDrawable = layerDrawable

            // 设置渐变背景（使用维度主题色）
            // 根据夜间模式自动选择渐变配色
            val baseGradientColors = when (attribute.attributeType) {
                // Each type picks a two-color card gradient, with a separate pair for each value
                // of isDarkMode.
                com.obvetro.grownup.data.model.AttributeType.INTELLIGENCE -> {
                    if (isDarkMode) {
                        // 黑夜模式：使用稍深的绿色渐变
                        intArrayOf(
                            Color.parseColor("#2E5D31"), // 深绿
                            Color.parseColor("#1B4D20")  // 更深绿
                        )
                    } else {
                        // 白天模式：使用柔和的绿色
                        intArrayOf(
                            Color.parseColor("#C8E6C9"),
                            Color.parseColor("#A5D6A7")
                        )
                    }
                }
                com.obvetro.grownup.data.model.AttributeType.PHYSIQUE -> {
                    if (isDarkMode) {
                        // 黑夜模式：使用深蓝色渐变
                        intArrayOf(
                            Color.parseColor("#1E4976"), // 深蓝
                            Color.parseColor("#0D3A5C")  // 更深蓝
                        )
                    } else {
                        // 白天模式：使用柔和的蓝色
                        intArrayOf(
                            Color.parseColor("#BBDEFB"),
                            Color.parseColor("#90CAF9")
                        )
                    }
                }
                com.obvetro.grownup.data.model.AttributeType.AGILITY -> {
                    if (isDarkMode) {
                        // 黑夜模式：使用深橙色渐变
                        intArrayOf(
                            Color.parseColor("#7D4C13"), // 深橙
                            Color.parseColor("#5C3A0D")  // 更深橙
                        )
                    } else {
                        // 白天模式：使用柔和的橙色
                        intArrayOf(
                            Color.parseColor("#FFE0B2"),
                            Color.parseColor("#FFCC80")
                        )
                    }
                }
                com.obvetro.grownup.data.model.AttributeType.CHARISMA -> {
                    if (isDarkMode) {
                        // 黑夜模式：使用深玫红色渐变
                        intArrayOf(
                            Color.parseColor("#6E1C37"), // 深玫红
                            Color.parseColor("#4A0E27")  // 更深玫红
                        )
                    } else {
                        // 白天模式：使用柔和的粉色
                        intArrayOf(
                            Color.parseColor("#F8BBD0"),
                            Color.parseColor("#F48FB1")
                        )
                    }
                }
                com.obvetro.grownup.data.model.AttributeType.MENTALITY -> {
                    if (isDarkMode) {
                        // 黑夜模式：使用深紫色渐变
                        intArrayOf(
                            Color.parseColor("#4E205A"), // 深紫
                            Color.parseColor("#35133D")  // 更深紫
                        )
                    } else {
                        // 白天模式：使用柔和的紫色
                        intArrayOf(
                            Color.parseColor("#E1BEE7"),
                            Color.parseColor("#CE93D8")
                        )
                    }
                }
            }
            // TL_BR blends the first color at the top-left into the second at the bottom-right.
            val gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                baseGradientColors
            )
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            // 16dp in pixels, for example 32px at density 2.
            gradientDrawable.cornerRadius = context.resources.displayMetrics.density * 16f
            gradientBackground.background = gradientDrawable

            // 设置等级徽章背景（圆形背景，使用维度主题色）
            val badgeColors = when (attribute.attributeType) {
                // The badge gradient ignores night mode, and for every type its first color equals
                // that type's primaryColor above.
                com.obvetro.grownup.data.model.AttributeType.INTELLIGENCE -> {
                    intArrayOf(
                        Color.parseColor("#66BB6A"), // 苹果绿
                        Color.parseColor("#4CAF50")  // 深绿色
                    )
                }
                com.obvetro.grownup.data.model.AttributeType.PHYSIQUE -> {
                    intArrayOf(
                        Color.parseColor("#42A5F5"), // 天空蓝
                        Color.parseColor("#2196F3")  // 深蓝色
                    )
                }
                com.obvetro.grownup.data.model.AttributeType.AGILITY -> {
                    intArrayOf(
                        Color.parseColor("#FFA726"), // 橙色
                        Color.parseColor("#FF9800")  // 深橙色
                    )
                }
                com.obvetro.grownup.data.model.AttributeType.CHARISMA -> {
                    intArrayOf(
                        Color.parseColor("#EC407A"), // 玫红色
                        Color.parseColor("#E91E63")  // 深玫红色
                    )
                }
                com.obvetro.grownup.data.model.AttributeType.MENTALITY -> {
                    intArrayOf(
                        Color.parseColor("#AB47BC"), // 紫色
                        Color.parseColor("#9C27B0")  // 深紫色
                    )
                }
            }

            val badgeDrawable = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                badgeColors
            )
            // OVAL fills the container's bounds as an ellipse, which is a circle when the
            // container is square.
            badgeDrawable.shape = GradientDrawable.OVAL
            levelBadgeContainer.background = badgeDrawable

            // 设置间距 - 2行3列
            val params = itemView.layoutParams
            // Margins change only when the params support them, and the top and bottom margins are
            // carried over from the current params.
            if (params is ViewGroup.MarginLayoutParams) {
                // The column comes from adapterPosition % 3: position 4 is column 1 (middle) and
                // position 5 is column 2 (right).
                val col = adapterPosition % 3  // 0-2列

                // 基础间距
                val horizontalSpacing = (6 * context.resources.displayMetrics.density).toInt()

                // 列间距，保留原有上下边距
                when (col) {
                    0 -> {
                        // 左列
                        params.setMargins(0, params.topMargin, horizontalSpacing, params.bottomMargin)
                    }
                    2 -> {
                        // 右列
                        params.setMargins(horizontalSpacing, params.topMargin, 0, params.bottomMargin)
                    }
                    else -> {
                        // 中列 - 平分
                        params.setMargins(horizontalSpacing, params.topMargin, horizontalSpacing, params.bottomMargin)
                    }
                }

                // Reassigning the params makes the view request a new layout so the new margins
                // take effect.
                itemView.layoutParams = params
            }

            // 添加点击效果
            TouchAnimationHelper.bindTouchListener(cardView, ClickActionHandler(3, this@AttributeGridAdapter, attribute))
        }
    }
}
