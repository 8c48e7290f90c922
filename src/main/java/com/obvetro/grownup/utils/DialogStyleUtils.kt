/*
 * Builds the background drawables and window settings for dialogs: full-round or top-only rounded
 * GradientDrawables, an optional translucent stroke tinted from ThemeUtils' primary color, and a
 * diagonal gradient. The apply methods set the drawable on a view themselves, while the create
 * methods return it for the caller to assign. Every radius and stroke width is given in dp and
 * multiplied by the display density, so 16dp at density 2.75 becomes 44px and the 2dp stroke
 * becomes 5px after truncation. The object keeps no state between calls.
 */
package com.obvetro.grownup.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvetro.grownup.ui.theme.ThemeUtils

/**
 * 弹窗样式工具类
 * 提供统一的弹窗样式配置方法，支持全圆角和顶部圆角
 */
object DialogStyleUtils {

    /**
     * 弹窗显示后：透明窗口背景（露出布局自己的圆角），宽度为屏幕的 90%
     */
    fun setupDialogStyle(dialog: android.app.Dialog) {
        // A dialog that has no window is left untouched instead of failing.
        val window = dialog.window ?: return
        // Clearing the window background leaves only the layout's own rounded drawable visible, so
        // its corners are not covered by a square window background.
        window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
        // Width is 90% of the current screen width in pixels, for example 1080px gives 972px,
        // while the height follows the content.
        window.setLayout((dialog.context.resources.displayMetrics.widthPixels * 0.9f).toInt(), android.view.WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * 设置弹窗窗口的背景和背景变暗程度
     */
    fun configureDialogWindow(window: android.view.Window, backgroundRes: Int, dimAmount: Float) {
        window.setBackgroundDrawableResource(backgroundRes)
        window.setDimAmount(dimAmount)
    }

    /**
     * 为弹窗布局应用全圆角样式（四个角都是圆角，半径16dp）
     *
     * 注意：
     * - 仅在夜间模式启用时添加主题色边框
     *
     * @param rootLayout 弹窗的根布局
     * @param context 上下文，用于获取主题色和系统信息
     * @param isNightMode 是否为夜间模式
     */
    fun applyFullRoundStyle(
        rootLayout: ConstraintLayout,
        context: Context,
        isNightMode: Boolean
    ) {
        // Night mode comes from the caller here rather than from ThemeUtils, so the colors follow
        // whatever flag is passed.
        val density = context.resources.displayMetrics.density
        val radiusPx = 16f * density

        // 根据模式确定背景色
        val backgroundColor = if (isNightMode) {
            Color.parseColor("#121212")  // 夜间模式 - 深色背景
        } else {
            Color.WHITE  // 日间模式 - 白色背景
        }

        val drawable = GradientDrawable().apply {
            setColor(backgroundColor)
            cornerRadius = radiusPx
            // 只在夜间模式启用时添加主题色边框
            if (isNightMode) {
                val primaryColor = ThemeUtils.getPrimaryColor(context)
                // Alpha 76 out of 255 is about 30%; only the red, green and blue channels of the
                // primary color are kept, so any alpha it carried is replaced.
                val transparentPrimary = Color.argb(
                    76,  // 30% 透明度
                    Color.red(primaryColor),
                    Color.green(primaryColor),
                    Color.blue(primaryColor)
                )
                // The stroke width is truncated to whole pixels: 2dp at density 1.5 gives 3px, and
                // at density 2.75 gives 5px.
                setStroke((2 * density).toInt(), transparentPrimary)
            }
        }

        // Assigning the drawable replaces any background the layout set in XML.
        rootLayout.background = drawable
        println("✅ [DialogStyleUtils] 已应用全圆角样式（夜间模式: $isNightMode）")
    }

    /**
     * 为弹窗布局的背景视图应用顶部圆角样式（只有顶部两个角是圆角）
     *
     * @param view 弹窗视图
     * @param backgroundViewId 背景View的ID
     * @param context 上下文
     * @param isNightMode 是否为夜间模式
     * @param enableStroke 是否启用边框（日间模式不启用）
     * @param cornerRadius 圆角半径（dp），默认20dp
     * @param fillColor 填充颜色，null时根据夜间模式自动选择
     */
    fun applyTopRoundStyle(
        view: View,
        backgroundViewId: Int,
        context: Context,
        isNightMode: Boolean,
        enableStroke: Boolean,
        cornerRadius: Float = 20f,
        fillColor: Int? = null
    ) {
        // Any view type takes the background (a typed lookup would throw on a LinearLayout root).
        val backgroundView = view.findViewById<View>(backgroundViewId)

        // findViewById returns null when the id is not in this view's hierarchy; in that case the
        // method only logs and no background is set.
        if (backgroundView == null) {
            println("⚠️ [DialogStyleUtils] rootLayout is null, cannot apply style")
            return
        }

        val density = context.resources.displayMetrics.density
        // cornerRadius defaults to 20dp, so at density 3 each top corner gets a 60px radius.
        val radiusPx = cornerRadius * density

        // 根据模式确定背景色
        val backgroundColor = fillColor ?: if (isNightMode) {
            Color.parseColor("#121212")  // 夜间模式 - 深色背景
        } else {
            Color.WHITE  // 日间模式 - 白色背景
        }

        // 顶部圆角的配置：左上、右上是圆角 (topLeft, topRight)
        // cornerRadii数组格式: [左上x, 左上y, 右上x, 右上y, 右下x, 右下y, 左下x, 左下y]  
        val drawable = GradientDrawable().apply {
            // A non-null fillColor wins over both the night and day defaults, but the stroke below
            // still depends only on isNightMode and enableStroke.
            setColor(backgroundColor)
            cornerRadii = floatArrayOf(
                radiusPx, radiusPx,  // 左上角 - 圆角
                radiusPx, radiusPx,  // 右上角 - 圆角
                0f, 0f,  // 右下角 - 直角
                0f, 0f  // 左下角 - 直角
            )
            // 夜间模式且启用边框时添加主题色边框
            if (isNightMode && enableStroke) {
                // The border needs both flags, so enableStroke set to true in day mode still draws
                // no border.
                val primaryColor = ThemeUtils.getPrimaryColor(context)
                val transparentPrimary = Color.argb(
                    76,  // 30% 透明度
                    Color.red(primaryColor),
                    Color.green(primaryColor),
                    Color.blue(primaryColor)
                )
                setStroke((2 * density).toInt(), transparentPrimary)
            }
        }

        backgroundView.background = drawable
        println("✅ [DialogStyleUtils] 已应用顶部圆角样式（夜间模式: $isNightMode）")
    }

    /**
     * 创建适合弹窗内容区域的卡片样式（顶部圆角）
     *
     * @param context 上下文
     * @param fillColor 填充颜色
     * @param cornerRadius 圆角半径（dp）
     * @param strokeColor 边框颜色（null时自动根据夜间模式选择）
     */
    fun createCardDrawable(
        context: Context,
        fillColor: Int,
        cornerRadius: Float,
        strokeColor: Int? = null
    ): GradientDrawable {
        val density = context.resources.displayMetrics.density
        val radiusPx = cornerRadius * density
        // Night mode is read from ThemeUtils here instead of being passed in as in the apply
        // methods.
        val isNightMode = ThemeUtils.isNightModeEnabled(context)

        return GradientDrawable().apply {
            setColor(fillColor)
            // The corner layout is the same as in applyTopRoundStyle: the last four entries keep
            // the bottom corners square.
            this.cornerRadii = floatArrayOf(radiusPx, radiusPx, radiusPx, radiusPx, 0f, 0f, 0f, 0f)
            // 根据夜间模式添加边框
            val actualStrokeColor = strokeColor ?: if (isNightMode) {
                // Without an explicit strokeColor, night mode gets the primary color at alpha 38
                // of 255 (about 15%) and day mode gets no stroke; an explicit strokeColor is drawn
                // in both modes.
                val primaryColor = ThemeUtils.getPrimaryColor(context)
                Color.argb(38, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
            } else {
                null
            }
            actualStrokeColor?.let { setStroke((2 * density).toInt(), it) }
        }
    }

    /**
     * 创建渐变背景（顶部圆角）
     *
     * @param context 上下文
     * @param colors 渐变颜色数组
     * @param cornerRadius 圆角半径（dp）
     */
    fun createGradientDrawable(
        context: Context,
        colors: IntArray,
        cornerRadius: Float
    ): GradientDrawable {
        val density = context.resources.displayMetrics.density
        val radiusPx = cornerRadius * density

        // TL_BR runs the colors from the top-left corner to the bottom-right corner.
        val orientation = GradientDrawable.Orientation.TL_BR
        // colors为空时使用透明色数组代替
        val actualColors = when {
            // Each branch ends with at least two color stops: arrays of two or more colors pass
            // through unchanged, while shorter arrays become a flat fill.
            colors.isEmpty() -> intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT)
            colors.size == 1 -> intArrayOf(colors[0], colors[0]) // 单色时复制为两个颜色
            else -> colors
        }
        return GradientDrawable(orientation, actualColors).apply {
            // Only the top corners are rounded, matching the other top-round drawables in this
            // object.
            cornerRadii = floatArrayOf(radiusPx, radiusPx, radiusPx, radiusPx, 0f, 0f, 0f, 0f)
        }
    }
}
