/*
 * Builds a full-screen celebration overlay in code: a star field, a ring, congratulation and title
 * texts, a level label and a continue hint, stacked in one FrameLayout. Every child except
 * starField starts at alpha 0, and the ring and banner also start scaled down. The overlay itself
 * starts GONE, so nothing shows until a caller makes it visible and animates the public fields.
 * LevelTextUpdateListener writes levelText, TitleHintDelayListener reveals continueText, and
 * TitleAnimationEndListener hides the overlay again.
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
 * 称号和升级动画视图
 */
class TitleAndLevelUpAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These fields are public so animators and the listeners in this package can target them
     * directly.
     */
    val starField: StarFieldView
    val glowRing: View
    val titleBanner: TextView
    val levelText: TextView
    val congratsText: TextView
    val continueText: TextView

    init {
        // The overlay fills the parent unless the parent adds it with its own params.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        isClickable = true
        isFocusable = true

        // Consuming ACTION_DOWN keeps a touch on the overlay from reaching the views beneath it.
        setOnTouchListener { _, event ->
            event.action == MotionEvent.ACTION_DOWN
        }

        // 星空背景
        starField = StarFieldView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        }

        // 金色光环
        glowRing = View(context).apply {
            // This is a 300 dp square, and the OVAL shape then draws a circle centered in the
            // overlay.
            layoutParams = LayoutParams(dpToPx(300), dpToPx(300)).apply {
                gravity = Gravity.CENTER
            }

            val ringDrawable = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setStroke(dpToPx(8), Color.parseColor("#FFD700"))
                setColor(Color.parseColor("#40FFD700"))
            }
            background = ringDrawable

            // The ring is invisible at a tenth of its size, so an animation must raise alpha and
            // scale before it shows.
            alpha = 0f
            scaleX = 0.1f
            scaleY = 0.1f
        }

        // 称号横幅
        titleBanner = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                // The banner is top-centered 220 dp down, below congratsText at 140 dp.
                topMargin = dpToPx(220)
            }

            textSize = 28f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER

            val bannerDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // The gradient has three stops with matching ends; with the default top-to-bottom
                // orientation, the middle color sits at the banner's vertical center.
                colors = intArrayOf(
                    Color.parseColor("#4CAF50"),
                    Color.parseColor("#2196F3"),
                    Color.parseColor("#4CAF50")
                )
                cornerRadius = dpToPx(16).toFloat()
                setStroke(dpToPx(3), Color.parseColor("#FFFFFF"))
            }
            background = bannerDrawable

            setPadding(dpToPx(24), dpToPx(16), dpToPx(24), dpToPx(16))
            alpha = 0f
            scaleX = 0.3f
            scaleY = 0.3f

            setShadowLayer(10f, 2f, 2f, Color.BLACK)
        }

        // 等级文字
        levelText = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }

            textSize = 32f
            setTextColor(Color.parseColor("#FFD700"))
            gravity = Gravity.CENTER
            // The label has no text until LevelTextUpdateListener writes the counted level into
            // it.
            alpha = 0f

            setShadowLayer(12f, 0f, 0f, Color.BLACK)
        }

        // 祝贺文字
        congratsText = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                topMargin = dpToPx(140)
            }

            text = "🎉 恭喜获得新称号！🎉"
            textSize = 24f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            alpha = 0f

            setShadowLayer(8f, 0f, 0f, Color.BLACK)
        }

        // 继续提示
        continueText = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.END
                bottomMargin = dpToPx(40)
                // The hint sits in the bottom-end corner, inset 40 dp from the bottom and the
                // right.
                rightMargin = dpToPx(40)
            }

            text = "点击继续"
            textSize = 16f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            // The hint stays hidden until TitleHintDelayListener sets its alpha to 1.
            alpha = 0f

            setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8))
            val continueBg = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.parseColor("#40000000"))
                cornerRadius = dpToPx(20).toFloat()
                setStroke(dpToPx(1), Color.WHITE)
            }
            background = continueBg
        }

        // 按添加顺序布局
        addView(starField)
        addView(glowRing)
        addView(congratsText)
        addView(titleBanner)
        addView(levelText)
        addView(continueText)

        // The overlay is hidden after setup, and TitleAnimationEndListener sets it back to GONE
        // when the sequence ends.
        visibility = View.GONE
    }

    /**
     * Scales dp by screen density and truncates the result. At density 2.75, 300 dp gives 825 px,
     * while 3 dp gives 8.25, which truncates to 8.
     */
    fun dpToPx(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }
}
