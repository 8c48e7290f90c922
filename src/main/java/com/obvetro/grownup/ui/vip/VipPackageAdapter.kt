/*
 * Shows VIP packages as cards in a RecyclerView, sizes each card from the list's measured width
 * and the number of packages, fills the optional text fields of each VipPackage, and styles one
 * selected card differently. On each bind, the card gets its margins and width right away if the
 * width is already cached; otherwise it gets its margins now and its width later, in a posted call
 * to cacheRecyclerViewWidth. The card's text is then filled, updateSelectionState styles the card,
 * and a touch listener routes taps to onPackageTapped. The cached width is shared between binding
 * and the posted callback, and updatePackages resets it. The selection changes through
 * selectPackage (no callback) or a tap (calls onPackageSelected), and both find positions by
 * equality with indexOf.
 */
package com.obvetro.grownup.ui.vip

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.VipPackage
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * onPackageSelected is called only from onPackageTapped, so selecting in code through
 * selectPackage never reports back.
 */
class VipPackageAdapter(
    private val onPackageSelected: (VipPackage) -> Unit
) : RecyclerView.Adapter<VipPackageAdapter.VipPackageViewHolder>() {
    
    /**
     * Replaced as a whole by updatePackages; every position, size check and indexOf lookup below
     * reads this list.
     */
    private var packages: List<VipPackage> = emptyList()
    /**
     * Matched to items with == while binding and through indexOf, so the highlight follows
     * equality rather than a stored position; the companion's onPackageTapped can still write it
     * despite the private setter.
     */
    var selectedPackage: VipPackage? = null
        private set

    // 缓存RecyclerView宽度（更新套餐列表时重置）
    private var recyclerViewWidth = 0

    /**
     * Every package is shown; there is a single view type.
     */
    override fun getItemCount(): Int = packages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipPackageViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_vip_package, parent, false)
        return VipPackageViewHolder(view)
    }

    /**
     * Sizing runs first so the card has its width and margins before it is drawn; when no width is
     * cached yet, only margins are set here and a posted callback measures the list once it is
     * laid out. Text fields follow, then selection styling, then the tap listener.
     */
    override fun onBindViewHolder(holder: VipPackageViewHolder, position: Int) {
        val packageItem = packages[position]
        val context = holder.itemView.context
        
        // 1. 立刻设置Margin和宽度（在draw之前执行，不需要延迟）
        val parent = holder.itemView.parent
        // A freshly created holder may not be attached yet, in which case there is no RecyclerView
        // to read and the cached width or the posted path is used.
        val rv = if (parent is RecyclerView) parent else null
        
        // 缓存RecyclerView宽度（如果还没有缓存）
        if (rv != null && rv.width > 0 && recyclerViewWidth == 0) {
            // Taken only once; it stays until updatePackages sets it back to 0, so later binds
            // reuse it even if the list is resized.
            recyclerViewWidth = rv.width
            println("📐 [VipPackageAdapter] 缓存RecyclerView宽度: ${recyclerViewWidth}px")
        }
        
        // 如果有RecyclerView宽度，立刻设置宽度和Margin（在draw之前）
        if (recyclerViewWidth > 0) {
            // Example with width 1080px and density 3: the spacing is 30px, three packages give
            // (1080-120)/3 = 320px each, and with margins 0+30, 30+30 and 30+0 the row fills
            // exactly 1080px. With four or more packages, each card still takes this one-third
            // width, so the cards together exceed the cached width.
            setWidthAndMargin(holder, context, position, recyclerViewWidth)
        } else {
            // 如果还没有宽度，先设置Margin，宽度在post中设置
            setMargin(holder, context, position)
            
            // 使用post获取宽度并设置（针对第一次加载）
            holder.itemView.post { cacheRecyclerViewWidth(holder, this, context, position) }
        }
        
        val primaryColor = ThemeUtils.getPrimaryColor(context)
        val themeManager = ThemeManager(context)
        // A new ThemeManager is built on every bind just to read the night-mode flag.
        val isNightMode = themeManager.isNightMode()
        
        // 设置文字颜色
        val textColor = if (isNightMode) {
            // These colors are set again by updateSelectionState at the end of binding, which uses
            // the same values for unselected cards and the primary color for the selected one.
            android.graphics.Color.parseColor("#E0E0E0")
        } else {
            android.graphics.Color.parseColor("#333333")
        }
        
        // 2. 文字内容
        
        // 设置货币符号颜色
        holder.tvCurrencySymbol.setTextColor(textColor)
        
        // 设置价格文字颜色
        holder.tvPrice.setTextColor(textColor)
        
        // 1. 顶部文字：设置 top_text，如果后端不存在，将 month_duration 显示在最上面显示例如"28天"或"1个月"或"2年"
        val durationText = getDurationText(packageItem.monthDuration, packageItem.unit)
        // Only a null topText falls back; for example, monthDuration 3 with unit "month" gives
        // "3个月会员", while an empty topText shows an empty line.
        holder.tvTopText.text = packageItem.topText ?: "${durationText}会员"
        
        // 2. 中心处文字：设置 center_text 可能没有
        if (!packageItem.centerText.isNullOrEmpty()) {
            // Each optional field is set VISIBLE explicitly because a recycled holder may still
            // carry GONE from an earlier item.
            holder.tvCenterText.text = packageItem.centerText
            holder.tvCenterText.visibility = View.VISIBLE
        } else {
            holder.tvCenterText.visibility = View.GONE
        }
        
        // 3. 价格：设置 pay_amount，如果是整数就不显示小数点
        val priceText = if (packageItem.payAmount.toDouble() % 1 == 0.0) {
            // 整数，不显示小数点
            packageItem.payAmount.toInt().toString()
        } else {
            // 有小数，显示原值
            packageItem.payAmount.toString()
        }
        // A whole amount drops its fraction, so 30.0 shows as "30", while an amount with a
        // fraction keeps its own toString form.
        holder.tvPrice.text = priceText
        
        // 4. 底部文字：设置 bottom_text
        if (!packageItem.bottomText.isNullOrEmpty()) {
            holder.tvBottomText.text = packageItem.bottomText
            // 如果 bottom_strikeout = true，就划掉底部文字
            if (packageItem.bottomStrikeout) {
                // The flag is cleared in the other branch because a recycled TextView keeps the
                // strikethrough of its previous item.
                holder.tvBottomText.paintFlags = holder.tvBottomText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                holder.tvBottomText.paintFlags = holder.tvBottomText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
            holder.tvBottomText.visibility = View.VISIBLE
        } else {
            holder.tvBottomText.visibility = View.GONE
        }
        
        // 5. 底部居中文字：the_lowest_text
        if (!packageItem.theLowestText.isNullOrEmpty()) {
            holder.tvLowestText.text = packageItem.theLowestText
            holder.tvLowestText.visibility = View.VISIBLE
        } else {
            holder.tvLowestText.visibility = View.GONE
        }
        
        // 6. 左角文字：left_text
        if (!packageItem.leftText.isNullOrEmpty()) {
            holder.tvLeftText.text = packageItem.leftText
            holder.tvLeftText.visibility = View.VISIBLE
        } else {
            holder.tvLeftText.visibility = View.GONE
        }
        
        // 7. 右角文字：right_text
        if (!packageItem.rightText.isNullOrEmpty()) {
            holder.tvRightText.text = packageItem.rightText
            holder.tvRightText.visibility = View.VISIBLE
        } else {
            holder.tvRightText.visibility = View.GONE
        }

        // Runs last so its price colors override the neutral text colors set above.
        updateSelectionState(holder, packageItem == selectedPackage, position)

        // The lambda captures this item and its position at bind time; a list change rebinds
        // through notifyDataSetChanged, which refreshes both.
        TouchAnimationHelper.bindTouchListener(holder.cardView) { onPackageTapped(this, packageItem, position) }
    }
    
    private fun getDurationText(monthDuration: Int, unit: String): String {
        // Matching is case-insensitive, so "day" and "Day" both give "天"; an unknown unit is
        // appended as given, for example 2 with "周" gives "2周".
        return when (unit.uppercase()) {
            "DAY" -> "${monthDuration}天"
            "MONTH" -> "${monthDuration}个月"
            "YEAR" -> "${monthDuration}年"
            else -> "${monthDuration}${unit}"
        }
    }

    // 根据选中状态设置卡片背景、描边和价格颜色
    private fun updateSelectionState(holder: VipPackageViewHolder, isSelected: Boolean, position: Int) {
        // position must be valid in packages, because both branches index it for the log line.
        val context = holder.itemView.context
        val primaryColor = ThemeUtils.getPrimaryColor(context)
        val isNightMode = ThemeManager(context).isNightMode()
        val unnamedText = "未命名套餐"
        
        if (isSelected) {
            // 选中：渐变背景，去掉卡片描边，价格使用主色
            val drawable = createSelectedGradientBackground(context, primaryColor, isNightMode)
            holder.cardView.background = drawable
            // The drawable draws its own 3dp primary-colored stroke, so the card's stroke is set
            // to 0 to leave only one border.
            holder.cardView.strokeWidth = 0
            holder.viewSelectedIndicator.visibility = View.GONE
            holder.tvCurrencySymbol.setTextColor(primaryColor)
            holder.tvPrice.setTextColor(primaryColor)
            println("🎯 [VipPackageAdapter] 设置选中状态渐变背景: ${packages[position].topText ?: unnamedText}")
            return
        }
        
        // 未选中：恢复描边和卡片背景色
        val strokeColor = if (isNightMode) Color.parseColor("#666666") else context.getColor(R.color.md_theme_light_outline)
        val backgroundColor = if (isNightMode) Color.parseColor("#1E1E1E") else context.getColor(R.color.md_theme_light_surface)
        val textColor = if (isNightMode) {
            Color.parseColor("#E0E0E0")
        } else {
            Color.parseColor("#333333")
        }
        // Removes the gradient the selected branch may have left on this recycled card.
        holder.cardView.background = null
        holder.cardView.setStrokeColor(strokeColor)
        // This is 2 raw pixels, not dp, unlike the spacing and the selected border.
        holder.cardView.strokeWidth = 2
        holder.cardView.setCardBackgroundColor(backgroundColor)
        // The indicator is hidden in both states, so selection shows only through background,
        // border and price color.
        holder.viewSelectedIndicator.visibility = View.GONE
        holder.tvCurrencySymbol.setTextColor(textColor)
        holder.tvPrice.setTextColor(textColor)
        println("🔄 [VipPackageAdapter] 恢复未选中状态: ${packages[position].topText ?: unnamedText}")
    }

    /**
     * If vipPackage is not in the list, it is still stored as selected but no card is redrawn;
     * selecting the current package again notifies the same position twice.
     */
    fun selectPackage(vipPackage: VipPackage) {
        val oldSelected = selectedPackage
        selectedPackage = vipPackage
        
        // 更新之前选中的Item
        oldSelected?.let {
            val oldPosition = packages.indexOf(it)
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition)
            }
        }
        
        // 更新新选中的Item
        val newPosition = packages.indexOf(vipPackage)
        if (newPosition != -1) {
            notifyItemChanged(newPosition)
        }
        
        println("📦 [VipPackageAdapter] 程序选择套餐: ${vipPackage.topText ?: "未命名套餐"}")
    }

    /**
     * The selection is kept, so an equal item in the new list stays highlighted.
     */
    fun updatePackages(newPackages: List<VipPackage>) {
        packages = newPackages
        // 数据更新时，重置缓存的宽度
        recyclerViewWidth = 0
        // A full rebind is needed because the package count changed, and with it every card's
        // margins and width.
        notifyDataSetChanged()
        println("📦 [VipPackageAdapter] 更新套餐列表: ${packages.size}个套餐，重置宽度缓存")
    }

    /**
     * The item layout's root must be a MaterialCardView, or the cast throws when the holder is
     * created.
     */
    class VipPackageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: MaterialCardView = itemView as MaterialCardView
        val tvLeftText: TextView = itemView.findViewById(R.id.tv_left_text)
        val tvRightText: TextView = itemView.findViewById(R.id.tv_right_text)
        val tvTopText: TextView = itemView.findViewById(R.id.tv_top_text)
        val tvCenterText: TextView = itemView.findViewById(R.id.tv_center_text)
        val tvCurrencySymbol: TextView = itemView.findViewById(R.id.tv_currency_symbol)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
        val tvBottomText: TextView = itemView.findViewById(R.id.tv_bottom_text)
        val tvLowestText: TextView = itemView.findViewById(R.id.tv_lowest_text)
        val viewSelectedIndicator: View = itemView.findViewById(R.id.view_selected_indicator)
    }
    
    // 创建渐变背景（用于选中状态）
    // 思路说明：
    // 1. 使用GradientDrawable创建渐变背景
    // 2. 从左上角到右下角，主色透明度逐渐降低
    // 3. 使用Orientation.TL_BR进行线性渐变
    // 4. 边框使用主色
    // 5. 返回可复用的Drawable
    private fun createSelectedGradientBackground(context: Context, primaryColor: Int, isNightMode: Boolean): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        
        // 圆角半径
        val cornerRadius = 16f * context.resources.displayMetrics.density
        drawable.cornerRadius = cornerRadius
        
        // 渐变颜色（从左上到右下），透明度逐渐降低
        // - 夜间模式：渐变透明度略高
        // - 日间模式：渐变透明度稍低
        val startAlpha = if (isNightMode) 0.25f else 0.2f
        
        // 渐变中点透明度
        val middleAlpha = if (isNightMode) 0.15f else 0.12f
        
        // 渐变结束透明度
        val endAlpha = if (isNightMode) 0.08f else 0.05f
        
        // 使用三色渐变，更平滑
        drawable.colors = intArrayOf(
            adjustAlpha(primaryColor, startAlpha),
            adjustAlpha(primaryColor, middleAlpha),
            adjustAlpha(primaryColor, endAlpha)
        )
        
        // 渐变方向：从左上角到右下角
        drawable.orientation = GradientDrawable.Orientation.TL_BR
        
        // 边框宽度
        val borderWidth = (3f * context.resources.displayMetrics.density).toInt()
        
        // 边框颜色：日间和夜间模式都使用主色
        val borderColor = if (isNightMode) {
            // Both modes give the same border color.
            primaryColor
        } else {
            primaryColor
        }
        
        // 设置渐变背景边框
        drawable.setStroke(borderWidth, borderColor)
        
        return drawable
    }
    
    // 调整颜色透明度
    // 思路说明：
    // 1. 提取颜色的RGB值
    // 2. 使用新的alpha值重新组合颜色
    // 3. 返回调整透明度后的颜色
    private fun adjustAlpha(color: Int, alpha: Float): Int {
        // The product is truncated, for example 255 × 0.12 = 30.6 becomes 30.
        val a = (android.graphics.Color.alpha(color) * alpha).toInt()
        val r = android.graphics.Color.red(color)
        val g = android.graphics.Color.green(color)
        val b = android.graphics.Color.blue(color)
        return android.graphics.Color.argb(a, r, g, b)
    }
    
    // 设置Margin（卡片之间留10dp）
    // 思路说明：
    // 1. 获取LayoutParams（必须是RecyclerView.LayoutParams）
    // 2. 计算10dp的margin
    // 3. 根据位置设置：第一个只设右边，最后一个只设左边，中间两边都设
    // 4. 如果只有一个套餐，两边都不设
    // 5. 应用margin到LayoutParams
    private fun setMargin(holder: VipPackageViewHolder, context: Context, position: Int) {
        // Used only while no width is cached; it sets the same margins as setWidthAndMargin, so a
        // card's spacing is already in place before its width arrives.
        val packageCount = packages.size
        if (packageCount == 0) return
        
        // 10dp的margin
        val marginPx = (10f * context.resources.displayMetrics.density).toInt()
        
        // 获取LayoutParams（RecyclerView需要RecyclerView.LayoutParams类型）
        val layoutParams = holder.cardView.layoutParams as RecyclerView.LayoutParams
        
        // 根据位置设置margin
        when {
            // A single card has no neighbor, so it gets no margins and the full width.
            packageCount == 1 -> {
                // 只有一个，两边都不设
                layoutParams.marginStart = 0
                layoutParams.marginEnd = 0
            }
            position == 0 -> {
                // 第一个：只设右边（中间）
                layoutParams.marginStart = 0
                layoutParams.marginEnd = marginPx
            }
            position == packages.size - 1 -> {
                // 最后一个：只设左边（中间）
                layoutParams.marginStart = marginPx
                layoutParams.marginEnd = 0
            }
            else -> {
                // 中间的：两边都设
                layoutParams.marginStart = marginPx
                layoutParams.marginEnd = marginPx
            }
        }

        // 应用margin
        holder.cardView.layoutParams = layoutParams
    }
    
    // 设置宽度（按套餐总数分配RecyclerView宽度，扣除间距）
    // 思路说明：
    // 1. 使用传入的RecyclerView宽度
    // 2. 计算每个套餐的宽度，扣除间距
    // 3. 通过LayoutParams设置宽度
    private fun setWidth(holder: VipPackageViewHolder, context: Context, position: Int, viewWidth: Int) {
        // Called only from the posted callback, after setMargin has already placed this card's
        // margins.
        if (packages.isEmpty()) return
        
        // 计算间距（10dp）
        val spacingPx = (10f * context.resources.displayMetrics.density).toInt()
        
        val n = packages.size
        
        // 使用传入的viewWidth参数（已经是缓存的宽度）
        val totalWidth = viewWidth
        
        // 计算每个套餐的宽度
        val widthEach = when {
            n == 1 -> {
                // 只有一个：宽度等于RecyclerView宽度
                totalWidth
            }
            n == 2 -> {
                // 两个：扣除间距后平分
                (totalWidth - spacingPx * 2) / 2
            }
            n >= 3 -> {
                // 三个或更多：扣除间距后按三个平分
                // width_each = (totalWidth - spacingPx*4)/3
                (totalWidth - spacingPx * 4) / 3
            }
            else -> {
                // 其他情况：平分宽度
                totalWidth / n
            }
        }
        
        // 通过LayoutParams设置宽度
        val layoutParams = holder.cardView.layoutParams as RecyclerView.LayoutParams
        layoutParams.width = widthEach
        // Assigning the params back makes the view request a new layout, which applies the changed
        // width.
        holder.cardView.layoutParams = layoutParams
        
        println("📏 [VipPackageAdapter] Post设置宽度 - 套餐数量: $n, RecyclerView宽度: ${totalWidth}px, 套餐宽度: ${widthEach}px (position: $position)")
    }
    
    // 设置Margin和宽度（立刻设置，在draw之前执行）
    // 思路说明：
    // 1. 使用缓存的RecyclerView宽度
    // 2. 设置Margin（根据位置）
    // 3. 设置宽度（根据套餐总数分配，扣除间距）
    private fun setWidthAndMargin(holder: VipPackageViewHolder, context: Context, position: Int, cachedWidth: Int) {
        // Used on every bind once a width is cached; margins and width go into one LayoutParams
        // write.
        val packageCount = packages.size
        if (packageCount == 0) return
        
        // 10dp的margin
        val marginPx = (10f * context.resources.displayMetrics.density).toInt()
        
        // 1. 设置Margin（根据位置和个数）
        val layoutParams = holder.cardView.layoutParams as RecyclerView.LayoutParams
        
        // 根据位置设置margin
        when {
            packageCount == 1 -> {
                // 只有一个，两边都不设
                layoutParams.marginStart = 0
                layoutParams.marginEnd = 0
            }
            position == 0 -> {
                // 第一个：只设右边（中间）
                layoutParams.marginStart = 0
                layoutParams.marginEnd = marginPx
            }
            position == packages.size - 1 -> {
                // 最后一个：只设左边（中间）
                layoutParams.marginStart = marginPx
                layoutParams.marginEnd = 0
            }
            else -> {
                // 中间的：两边都设
                layoutParams.marginStart = marginPx
                layoutParams.marginEnd = marginPx
            }
        }

        // 2. 立刻设置宽度（根据套餐总数分配）
        val spacingPx = marginPx * 2 / 2
        val n = packages.size
        
        val widthEach = when {
            n == 1 -> {
                // 只有一个：宽度等于RecyclerView宽度
                cachedWidth
            }
            n == 2 -> {
                // 两个：扣除间距后平分
                (cachedWidth - spacingPx * 2) / 2
            }
            n >= 3 -> {
                // 三个或更多：扣除间距后按三个平分
                // width_each = (totalWidth - spacingPx*4)/3
                (cachedWidth - spacingPx * 4) / 3
            }
            else -> {
                // 其他情况：平分宽度
                cachedWidth / n
            }
        }
        layoutParams.width = widthEach
        
        // 3. 应用margin和宽度（立刻设置）
        holder.cardView.layoutParams = layoutParams
        
        println("📏 [VipPackageAdapter] 立即设置 - 套餐数量: $n, RecyclerView宽度: ${cachedWidth}px, 套餐宽度: ${widthEach}px (position: $position)")
    }

    /**
     * Both functions take the adapter explicitly and use its private members, which a companion
     * object may access.
     */
    companion object {
        /** After the first layout: cache the RecyclerView's width and size the card to it. */
        @JvmStatic
        fun cacheRecyclerViewWidth(holder: VipPackageViewHolder, adapter: VipPackageAdapter, context: Context, position: Int) {
            // Runs after the item is attached; if the list still has no width, nothing is cached
            // and the card keeps its inflated width until a later bind.
            val itemParent = holder.itemView.parent
            val recyclerView = if (itemParent is RecyclerView) itemParent else null
            if (recyclerView != null && recyclerView.width > 0) {
                // 缓存宽度
                adapter.recyclerViewWidth = recyclerView.width
                println("📐 [VipPackageAdapter] Post中缓存RecyclerView宽度: ${adapter.recyclerViewWidth}px")
                // 立即设置宽度（使用post获取的宽度）
                adapter.setWidth(holder, context, position, adapter.recyclerViewWidth)
            }
        }

        /** A tap on a package card: select it, redraw the old and new card, report it. */
        @JvmStatic
        fun onPackageTapped(adapter: VipPackageAdapter, packageItem: VipPackage, position: Int): Any {
            // Works like selectPackage, but it also calls the selection callback.
            val oldSelected = adapter.selectedPackage
            adapter.selectedPackage = packageItem

            // 通知之前选中的Item
            oldSelected?.let {
                val oldPosition = adapter.packages.indexOf(it)
                if (oldPosition != -1) {
                    adapter.notifyItemChanged(oldPosition)
                }
            }

            // 通知新选中的Item（会触发onBindViewHolder，重新设置选中背景）
            adapter.notifyItemChanged(position)

            // 回调通知选择结果
            adapter.onPackageSelected(packageItem)

            println("📦 [VipPackageAdapter] 用户选择套餐: ${packageItem.topText ?: "未命名套餐"} - ${packageItem.payAmount}元")
            return Unit
        }
    }
}
