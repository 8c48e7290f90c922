/*
 * Recolours a view hierarchy from the saved theme. The colour pair is read through a fresh
 * ThemeManager and parsed with Color.parseColor. applyThemeToView then walks the tree depth-first,
 * choosing a treatment by widget class and, for text views and other views, by a string tag. Night
 * mode turns surfaces to dark card or background colours, while day mode mostly applies the theme
 * colour and leaves other backgrounds as they are. Each helper builds its own ThemeManager, so it
 * sees only saved values.
 */
package com.obvetro.grownup.ui.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.obvetro.grownup.R

object ThemeUtils {
    
    fun applyThemeToFragment(fragment: Fragment) {
        // Does nothing while the fragment has no view, such as before its view is created or after
        // it is destroyed; requireContext() throws if the fragment is not attached.
        fragment.view?.let { view ->
            val themeManager = ThemeManager(fragment.requireContext())
            val themeColor = themeManager.getThemeColor()
            val primaryColor = Color.parseColor(themeColor.primaryColor)
            val primaryDarkColor = Color.parseColor(themeColor.primaryDarkColor)
            
            applyThemeToView(view, primaryColor, primaryDarkColor, themeManager.isNightMode())
        }
    }
    
    fun applyThemeToView(view: View, primaryColor: Int, primaryDarkColor: Int, isNightMode: Boolean) {
        // Branch order matters because later types are supertypes of earlier ones: MaterialButton,
        // TextInputEditText and EditText are all TextViews, and TextInputEditText is an EditText,
        // so moving the TextView branch up would swallow them.
        when (view) {
            is FloatingActionButton -> {
                // 只对FAB设置背景色，确保是浮动按钮
                view.backgroundTintList = ColorStateList.valueOf(primaryColor)
            }
            is MaterialButton -> {
                // 主题色按钮（如添加记录按钮、设置按钮等）
                if (view.id == R.id.fab_add_record || view.id == R.id.btn_settings) {
                    // Only these two ids take the theme colour; every other button is left
                    // unchanged in day mode.
                    view.backgroundTintList = ColorStateList.valueOf(primaryColor)
                } else {
                    // 其他按钮保持原有颜色 - 但在夜间模式下应用特殊处理
                    // 只有在非主题色按钮且在夜间模式下才处理
                    if (isNightMode && view.backgroundTintList != null) {
                        // 按钮未处于选中状态时应用夜间模式背景
                        if (!view.isSelected && !view.isChecked) {
                            // Selected or checked buttons keep their tint so their state stays
                            // visible; buttons with no tint list are skipped.
                            view.backgroundTintList = ColorStateList.valueOf(view.context.getColor(R.color.card_background_dark))
                        }
                    }
                }
            }
            is MaterialToolbar -> {
                // 夜间模式下强制toolbar为深色背景
                if (isNightMode) {
                    view.setBackgroundColor(view.context.getColor(R.color.card_background_dark))
                } else {
                    view.setBackgroundColor(primaryColor)
                }
            }
            is MaterialCardView -> {
                // 夜间模式下卡片背景为深色
                if (isNightMode) {
                    view.setCardBackgroundColor(view.context.getColor(R.color.card_background_dark))
                } else {
                    view.setCardBackgroundColor(view.context.getColor(android.R.color.white))
                }
                // 主题色卡片（如选中状态）
                if (view.isSelected || view.strokeWidth > 2) {
                    // strokeWidth is in pixels, so a stroke of 3 px or more, or a selected card,
                    // gets the theme colour; thinner strokes keep theirs.
                    view.strokeColor = primaryColor
                }
            }
            is TabLayout -> {
                // Tab指示器使用主题色
                view.setSelectedTabIndicatorColor(primaryColor)
                // Tab点击效果使用主题色
                view.setTabRippleColor(ColorStateList.valueOf(Color.argb(51, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)))) // 20% alpha
                // Tab文字颜色 - 夜间模式下未选中文字为浅色
                val unselectedColor = if (isNightMode) Color.LTGRAY else Color.GRAY
                // States are matched in order: a selected tab gets the first colour and the empty
                // state set matches everything else, so it must stay last.
                val tabTextColors = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf()
                    ),
                    intArrayOf(
                        primaryColor, // 选中状态
                        unselectedColor   // 未选中状态
                    )
                )
                view.setTabTextColors(tabTextColors)
                // 夜间模式下确保Tab背景为深色
                if (isNightMode) {
                    view.setBackgroundColor(view.context.getColor(R.color.card_background_dark))
                }
            }
            is TextInputEditText -> {
                // 夜间模式下输入框文字为白色
                if (isNightMode) {
                    view.setTextColor(Color.WHITE)
                    view.setHintTextColor(Color.GRAY)
                    // Unlike the plain EditText branch, this replaces the background drawable with
                    // a flat colour instead of tinting it.
                    view.setBackgroundColor(view.context.getColor(R.color.card_background_dark))
                } else {
                    view.setTextColor(Color.BLACK)
                    view.setHintTextColor(Color.GRAY)
                }
            }
            is EditText -> {
                // 夜间模式下输入框文字为白色
                if (isNightMode) {
                    view.setTextColor(Color.WHITE)
                    view.setHintTextColor(Color.GRAY)
                    // Tints the existing background, so its shape is kept; a view without a
                    // background is skipped by the safe call.
                    view.background?.setTint(view.context.getColor(R.color.card_background_dark))
                } else {
                    view.setTextColor(Color.BLACK)
                    view.setHintTextColor(Color.GRAY)
                }
            }
            is TextView -> {
                when (view.tag) {
                    "theme_color" -> view.setTextColor(primaryColor)
                    "primary_text" -> view.setTextColor(if (isNightMode) Color.WHITE else Color.BLACK)
                    "secondary_text" -> view.setTextColor(if (isNightMode) Color.LTGRAY else Color.GRAY)
                    "night_mode_white" -> {
                        // 夜间模式下特定的文字颜色
                        if (isNightMode) {
                            view.setTextColor(Color.WHITE)
                        }
                    }
                }
            }
            else -> {
                // 处理其他可能的容器
                when (view.tag) {
                    "gradient_bg" -> {
                        val gradientDrawable = GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            intArrayOf(primaryColor, primaryDarkColor)
                        )
                        // Runs top to bottom from the primary to the dark colour; as this is not a
                        // ColorDrawable, the night check below leaves it alone.
                        view.background = gradientDrawable
                    }
                    "content_background" -> {
                        // 主要内容背景 - 夜间模式下为深色
                        if (isNightMode) {
                            view.setBackgroundColor(view.context.getColor(R.color.background_dark))
                        }
                    }
                    "chart_background" -> {
                        // 图表背景 - 夜间模式下为深色
                        if (isNightMode) {
                            view.setBackgroundColor(view.context.getColor(R.color.card_background_dark))
                        }
                    }
                }
                
                // 检查View的背景是否需要调整为夜间模式
                val background = view.background
                // Runs after the tag step, so it also sees a background set just above; only flat
                // ColorDrawables are checked, never gradients or images.
                if (background != null && isNightMode) {
                    // 如果背景是浅色，改为深色
                    if (background is ColorDrawable) {
                        val bgColor = background.color
                        // Replaces any color brighter than 0.5, where isDarkColor is false; white
                        // (brightness 1.0) already passes that test.
                        if (bgColor == Color.WHITE || !isDarkColor(bgColor)) {
                            // For example #F5F5F5 gives brightness 245/255 ≈ 0.96 and is replaced;
                            // #7F7F7F gives 127/255 ≈ 0.498, counts as dark and is kept.
                            view.setBackgroundColor(view.context.getColor(R.color.card_background_dark))
                        }
                    }
                }
            }
        }
        
        // 递归处理子视图
        if (view is ViewGroup) {
            // 在夜间模式下，确保容器背景也是深色的
            if (isNightMode && view.tag == "content_background") {
                // This runs after the class branch for any ViewGroup, so it overrides what that
                // branch set for a tagged toolbar or tab layout.
                view.setBackgroundColor(view.context.getColor(R.color.background_dark))
            }
            
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                applyThemeToView(child, primaryColor, primaryDarkColor, isNightMode)
            }
        }
    }
    
    // 便捷方法：获取当前主题色
    @JvmStatic
    fun getPrimaryColor(context: Context): Int {
        // A fresh instance has nothing staged, so this is the saved colour, or the default index
        // when none was saved.
        val themeManager = ThemeManager(context)
        val themeColor = themeManager.getThemeColor()
        return Color.parseColor(themeColor.primaryColor)
    }
    
    // 便捷方法：获取当前主题深色
    fun getPrimaryDarkColor(context: Context): Int {
        val themeManager = ThemeManager(context)
        val themeColor = themeManager.getThemeColor()
        return Color.parseColor(themeColor.primaryDarkColor)
    }
    
    // 便捷方法：检查是否是夜间模式
    @JvmStatic
    fun isNightModeEnabled(context: Context): Boolean {
        val themeManager = ThemeManager(context)
        // Same as isNightMode() on a fresh instance: the system setting when following the system,
        // else the saved flag.
        return themeManager.isNightMode()
    }
    
    // 亮度不超过 0.5 时返回 true
    /** Rounded dialog background: card colour for the mode, edged with the theme colour. */
    fun getVibrantDialogDrawable(context: Context, themeColor: Int, isNightMode: Boolean): GradientDrawable {
        // Density converts dp to pixels: at density 3.0 the corner is 60 px and the stroke 6 px;
        // toInt() truncates, so at 2.625 the stroke is 5 px.
        val density = context.resources.displayMetrics.density
        return GradientDrawable().apply {
            setColor(if (isNightMode) Color.parseColor("#1E1E1E") else Color.WHITE)
            cornerRadius = 20f * density
            setStroke((2 * density).toInt(), themeColor)
        }
    }

    fun isDarkColor(color: Int): Boolean {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        // Weighted sum of the channels scaled to 0..1, with green weighted most and blue least;
        // alpha is ignored.
        val brightness = (red * 0.299 + green * 0.587 + blue * 0.114) / 255
        // True when brightness is at most 0.5; for example, pure red gives 0.299, so it counts as
        // dark.
        return 1 - brightness >= 0.5
    }
}
