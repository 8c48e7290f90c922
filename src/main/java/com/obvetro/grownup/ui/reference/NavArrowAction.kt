/*
 * Handles the reference screen's title taps and arrow taps, chosen by kind. Kind 0 toggles a
 * dimension dropdown anchored under the fragment's title container, wiring a
 * DimensionDropdownHelper whose rows call back into the fragment. Kind 1 and any other kind move
 * the ViewPager one page left or right, wrapping around at the ends. All state read here (the
 * selected attribute, the pager position and the page list) lives on the fragment.
 */
package com.obvetro.grownup.ui.reference

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils

class NavArrowAction(
    private val fragment: ReferenceFragment,
    private val kind: Int
) : (() -> Unit) {
    override fun invoke() {
        when (kind) {
            0 -> {
                // 显示维度下拉框
                val context = fragment.requireContext()
                val anchorView = fragment.titleContainer
                val selectedDimension = fragment.selectedAttribute

                // 如果 PopupWindow 已经显示，则关闭
                val helper = DimensionDropdownHelper(context, anchorView, selectedDimension, SelectionCallback(2, fragment))
                if (helper.popupWindow?.isShowing == true) {
                    helper.popupWindow?.dismiss()
                    helper.popupWindow = null
                } else {
                    val popupView = LayoutInflater.from(context).inflate(R.layout.popup_dimension_dropdown, null)
                    val recyclerView = popupView.findViewById<RecyclerView>(R.id.recycler_dimensions)

                    // 获取排序后的维度列表（已排序）
                    val orderedDimensions = helper.attributeOrderManager.loadOrder()

                    recyclerView.layoutManager = LinearLayoutManager(context)
                    // Row taps go through SelectionCallback(0, helper), which invokes
                    // helper.listener and then dismisses and clears the popup.
                    recyclerView.adapter = helper.DimensionAdapter(
                        orderedDimensions,
                        selectedDimension,
                        SelectionCallback(0, helper)
                    )

                    // 检测主题并设置 CardView 背景色
                    val themeManager = ThemeManager(context)
                    // The card color depends only on night mode; the primary color only tints the
                    // border.
                    val isNightMode = themeManager.isNightMode()
                    val cardView = popupView as? androidx.cardview.widget.CardView
                    cardView?.let {
                        val backgroundColor = if (isNightMode) {
                            android.graphics.Color.parseColor("#2A2A2A")
                        } else {
                            android.graphics.Color.parseColor("#F5F5F5")
                        }
                        it.setCardBackgroundColor(backgroundColor)
                        val primaryColor = ThemeUtils.getPrimaryColor(context)
                        // Alpha 25 of 255 makes the border a faint tint of the primary color.
                        val borderColor = Color.argb(25,
                            Color.red(primaryColor),
                            Color.green(primaryColor),
                            Color.blue(primaryColor)
                        )
                        val backgroundDrawable = GradientDrawable().apply {
                            setColor(backgroundColor)
                            cornerRadius = 16 * context.resources.displayMetrics.density // 16dp
                            setStroke((2 * context.resources.displayMetrics.density).toInt(), borderColor)
                        }
                        // Setting this drawable after setCardBackgroundColor makes the card's
                        // background this rounded 16dp shape with a 2dp border.
                        it.background = backgroundDrawable
                    }

                    // Measuring with UNSPECIFIED specs gives the popup's natural size before it is
                    // shown, which the centering below needs.
                    popupView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    // 计算PopupWindow的宽度
                    val popupWidth = popupView.measuredWidth
                    // 计算x偏移，使弹框中心与anchorView中心对齐
                    val offsetX = (anchorView.width - popupWidth) / 2
                    // 动态创建PopupWindow
                    helper.popupWindow = PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true
                    ).apply {
                        // Outside-touchable and focusable together let a tap outside the popup
                        // dismiss it.
                        isOutsideTouchable = true
                        isFocusable = true
                        // 使用空背景
                        setBackgroundDrawable(null)
                        // 设置动画效果
                        animationStyle = R.style.PopupDropdownAnimation
                        // The vertical offset of 12 is in raw pixels, not dp.
                        showAsDropDown(
                            anchorView,
                            offsetX,
                            12 // 下方间隔 (px)
                        )
                    }
                }
            }
            1 -> {
                // 左箭头点击 - 向左切换页面，带动画
                val currentItem = fragment.viewPager.currentItem
                val attributeTypes = fragment.pagerAdapter.attributeTypes
                // On page 0 of 5, the left arrow goes to page 4.
                val newPosition = if (currentItem > 0) {
                    currentItem - 1
                } else {
                    // 从第一页向左，跳转到最后一页
                    attributeTypes.size - 1
                }
                // Passing true requests a smooth scroll to the new page.
                fragment.viewPager.setCurrentItem(newPosition, true)
                println("⬅️ [ReferenceFragment] 左箭头点击: $currentItem -> $newPosition")
            }
            else -> {
                // 右箭头点击 - 向右切换页面，带动画
                val currentItem = fragment.viewPager.currentItem
                val attributeTypes = fragment.pagerAdapter.attributeTypes
                // On page 4 of 5, the right arrow wraps back to page 0.
                val newPosition = if (currentItem < attributeTypes.size - 1) {
                    currentItem + 1
                } else {
                    // 从最后一页向右，跳转到第一页
                    0
                }
                fragment.viewPager.setCurrentItem(newPosition, true)
                println("➡️ [ReferenceFragment] 右箭头点击: $currentItem -> $newPosition")
            }
        }
    }
}
