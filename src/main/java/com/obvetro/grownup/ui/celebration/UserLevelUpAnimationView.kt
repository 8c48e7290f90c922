/*
 * Builds a full-screen level-up overlay in code over a translucent backdrop. It holds a radial
 * glow, a ring, a heading, and a row across the center with the old level, an arrow and the new
 * level. All children start at alpha 0, and the ring, heading and new-level number also start
 * scaled down. The overlay itself starts GONE, so a caller must show it and animate the public
 * fields. The remove listeners detach effect views added to it, and UserLevelAnimationEndListener
 * hides it again at the end.
 */
package com.obvetro.grownup.ui.celebration

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * 用户升级动画视图
 */
class UserLevelUpAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val backgroundGlow: View
    val energyRing: View
    val levelUpText: TextView
    val previousLevelText: TextView
    val arrowText: TextView
    val levelNumberText: TextView

    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        setBackgroundColor(Color.parseColor("#80000000"))
        isClickable = true
        isFocusable = true

        // 防止点击穿透
        setOnTouchListener { _, event ->
            event.action == MotionEvent.ACTION_DOWN
        }

        // 背景光效
        backgroundGlow = View(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )

            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // Colors run from the center outward under RADIAL_GRADIENT, so the glow is
                // transparent at the middle and at the rim, and tinted in between.
                colors = intArrayOf(
                    Color.TRANSPARENT,
                    Color.parseColor("#40FFD700"),
                    Color.parseColor("#20FFD700"),
                    Color.TRANSPARENT
                )
                gradientType = GradientDrawable.RADIAL_GRADIENT
                // The radius is a raw pixel value, not passed through dpToPx like the other sizes.
                gradientRadius = 600f
            }
            alpha = 0f
        }

        // 能量环
        energyRing = View(context).apply {
            // The ring is a 200 dp circle centered in the overlay.
            layoutParams = LayoutParams(dpToPx(200), dpToPx(200)).apply {
                gravity = Gravity.CENTER
            }

            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setStroke(dpToPx(6), Color.parseColor("#FFD700"))
                setColor(Color.parseColor("#20FFD700"))
            }
            alpha = 0f
            scaleX = 0.3f
            scaleY = 0.3f
        }

        // "升级啦！"文字
        levelUpText = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                // The heading is top-centered, 200 dp from the top edge.
                topMargin = dpToPx(200)
            }

            text = "升级啦！"
            textSize = 36f
            setTextColor(Color.parseColor("#FFD700"))
            gravity = Gravity.CENTER
            alpha = 0f
            scaleX = 0.3f
            scaleY = 0.3f

            setShadowLayer(10f, 0f, 0f, Color.parseColor("#FFD700"))
        }

        // 原等级文字
        previousLevelText = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
                // FrameLayout adds leftMargin to the centered position, so this label shifts left
                // by 50 dp; at density 2 that is 100 px.
                leftMargin = -dpToPx(50)
            }

            textSize = 30f
            setTextColor(Color.parseColor("#CCCCCC"))
            gravity = Gravity.CENTER
            alpha = 0f

            setShadowLayer(8f, 0f, 0f, Color.BLACK)
        }

        // 箭头文字
        arrowText = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                // The arrow stays dead center, between the two level numbers offset 50 dp either
                // side.
                gravity = Gravity.CENTER
            }

            text = "➤"
            textSize = 26f
            setTextColor(Color.parseColor("#FFD700"))
            gravity = Gravity.CENTER
            alpha = 0f

            setShadowLayer(8f, 0f, 0f, Color.BLACK)
        }

        // 等级数字（放大显示）
        levelNumberText = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
                // This mirrors previousLevelText and is shifted 50 dp right of center.
                leftMargin = dpToPx(50)
            }

            textSize = 38f
            setTextColor(Color.parseColor("#FFD700"))
            gravity = Gravity.CENTER
            alpha = 0f
            scaleX = 0.5f
            scaleY = 0.5f

            setShadowLayer(10f, 0f, 0f, Color.BLACK)
            setShadowLayer(10f, 0f, 0f, Color.parseColor("#FFD700"))
        }

        // 按添加顺序布局
        addView(backgroundGlow)
        addView(energyRing)
        addView(levelUpText)
        addView(previousLevelText)
        addView(arrowText)
        addView(levelNumberText)

        // The overlay is hidden after setup, and UserLevelAnimationEndListener sets it back to
        // GONE at the end.
        visibility = View.GONE
    }

    /**
     * Scales dp by density and then truncates. At density 1.5, 6 dp is 9 px, but 3 dp gives 4.5,
     * which becomes 4.
     */
    fun dpToPx(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }
}
