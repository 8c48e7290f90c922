/*
 * Builds the full-screen celebration layers and two custom-drawn views that animators drive. Each
 * overlay subclass creates its children in field initializers, hidden by alpha 0 or by GONE on the
 * layer, adds them in init and exposes them as public fields for the animating code. CheckMarkView
 * and StarFieldView redraw whenever CelebrationUpdateListener sets drawnLength or phase from an
 * animator's value. Of the two listener classes, one removes a finished piece from its parent and
 * the other hides the whole layer before calling the end callback.
 */
package com.obvetro.grownup.ui.celebration

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import kotlin.random.Random

/**
 * Base of the celebration overlays that CelebrationAnimationManager builds and animates: a dimmed,
 * touch-absorbing full-screen layer, hidden until played.
 */
abstract class CelebrationOverlayView(context: Context) : FrameLayout(context) {
    /**
     * Runs before any subclass field initializer, so the helpers below already work on a
     * configured layer when subclasses build their children.
     */
    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Half-transparent black dims whatever lies under the layer.
        setBackgroundColor(Color.parseColor("#80000000"))
        isClickable = true
        // 防止点击穿透
        setOnTouchListener { _, event -> event.action == MotionEvent.ACTION_DOWN }
    }

    /**
     * Truncates toward zero: 5 dp at density 2.75 gives 13.75, stored as 13 px.
     */
    fun dpToPx(dp: Int): Int = (dp * context.resources.displayMetrics.density).toInt()

    /**
     * topMargin is in pixels; a negative value lifts a centred child above the middle. Layout
     * gravity centres the view in the layer, while the text gravity set below centres its lines.
     */
    protected fun centeredText(text: String, size: Float, color: String, topMargin: Int): TextView =
        TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
                this.topMargin = topMargin
            }
            this.text = text
            textSize = size
            setTextColor(Color.parseColor(color))
            gravity = Gravity.CENTER
            // Starts invisible so an animator can fade it in.
            alpha = 0f
            setShadowLayer(8f, 0f, 0f, Color.BLACK)
        }

    /**
     * sizeDp is converted here, but topMargin is taken as pixels, so callers pass dpToPx values.
     */
    protected fun circle(sizeDp: Int, color: String, topMargin: Int = 0): View = View(context).apply {
        layoutParams = LayoutParams(dpToPx(sizeDp), dpToPx(sizeDp)).apply {
            gravity = Gravity.CENTER
            this.topMargin = topMargin
        }
        background = android.graphics.drawable.GradientDrawable().apply {
            shape = android.graphics.drawable.GradientDrawable.OVAL
            setColor(Color.parseColor(color))
        }
        alpha = 0f
    }

    /** Removes a particle, wave or confetti piece once its animation ends or is cancelled. */
    class RemoveListener(private val view: FrameLayout, private val addedView: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.removeView(addedView)
        }
    }

    /** Hides the overlay when the whole animation ends, then releases the queue. */
    class EndListener(private val view: View, private val onEnd: CelebrationCallbackWrapper) : AnimatorListenerAdapter() {
        /**
         * Hides the layer before calling onEnd, so it is already gone when the callback runs.
         */
        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.GONE
            onEnd.invoke()
        }
    }
}

/**
 * 技能升级动画视图
 */
class SkillUpgradeAnimationView(context: Context) : CelebrationOverlayView(context) {
    /**
     * Negative margin puts the title 80 dp above centre; the arrow sits 100 dp below.
     */
    val titleView = centeredText("技能升级！", 32f, "#FFD700", -dpToPx(80))
    /**
     * Name and subtitle start visible with empty text; only the title and the arrow start at alpha
     * 0.
     */
    val skillNameView = centeredText("", 26f, "#FFFFFF", 0).apply { alpha = 1f }
    val subtitleView = centeredText("", 22f, "#FFD700", dpToPx(50)).apply { alpha = 1f }
    val arrowView = centeredText("⬆", 28f, "#FFD700", dpToPx(100))

    init {
        addView(titleView)
        addView(skillNameView)
        addView(subtitleView)
        addView(arrowView)
        visibility = View.GONE
    }
}

/**
 * 任务完成动画视图
 */
class TaskCompleteAnimationView(context: Context) : CelebrationOverlayView(context) {
    /**
     * The check's green at half alpha, drawn as a halo behind it.
     */
    val glowView = circle(160, "#804CAF50", -dpToPx(50))
    /**
     * Same 80 dp size that pathLength assumes and the same 50 dp lift as the glow, so the check is
     * centred on it.
     */
    val checkMark = CheckMarkView(context).apply {
        layoutParams = LayoutParams(dpToPx(80), dpToPx(80)).apply {
            gravity = Gravity.CENTER
            topMargin = -dpToPx(50)
        }
    }
    val titleView = centeredText("任务完成！", 32f, "#4CAF50", dpToPx(40))
    val subtitleView = centeredText("", 20f, "#FFFFFF", dpToPx(90))
    val footerView = centeredText("", 24f, "#FFD700", dpToPx(140))

    init {
        addView(glowView)
        addView(checkMark)
        addView(titleView)
        addView(subtitleView)
        addView(footerView)
        visibility = View.GONE
    }
}

/**
 * 维度升级动画视图
 */
class AttributeUpgradeAnimationView(context: Context) : CelebrationOverlayView(context) {
    /**
     * No colour is set here, and it starts at alpha 0.
     */
    val backdrop = View(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        alpha = 0f
    }
    /**
     * Fully transparent fill, so this circle shows nothing by its own colour.
     */
    val glowView = circle(120, "#00000000", -dpToPx(20))
    val titleView = centeredText("维度升级！", 32f, "#FFD700", -dpToPx(130))
    /**
     * Its layout params are replaced by a fixed 96 dp square with the glow's 20 dp lift, so the
     * level text sits inside the 120 dp circle.
     */
    val levelView = centeredText("", 20f, "#FFFFFF", -dpToPx(20)).apply {
        layoutParams = LayoutParams(dpToPx(96), dpToPx(96)).apply {
            gravity = Gravity.CENTER
            topMargin = -dpToPx(20)
        }
        alpha = 1f
    }
    val attributeNameView = centeredText("", 24f, "#FFFFFF", dpToPx(60))
    val bonusView = centeredText("", 22f, "#FFD700", dpToPx(100))

    init {
        addView(backdrop)
        addView(glowView)
        addView(titleView)
        addView(levelView)
        addView(attributeNameView)
        addView(bonusView)
        visibility = View.GONE
    }
}

/**
 * A check mark drawn stroke by stroke: drawnLength runs from 0 to pathLength.
 */
class CheckMarkView(context: Context) : View(context) {
    /**
     * An 8 dp stroke with round ends.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8 * context.resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#4CAF50")
    }
    /**
     * checkPath resets and refills this one Path, so each call overwrites the previous shape.
     */
    private val path = Path()
    private val segment = Path()

    var drawnLength = 0f
        set(value) {
            field = value
            invalidate()
        }

    /** The check's length at an 80 dp size, known before layout so the animator can run to it. */
    val pathLength: Float
        get() = PathMeasure(checkPath(80 * context.resources.displayMetrics.density), false).length

    private fun checkPath(size: Float): Path = path.apply {
        reset()
        // Points are fractions of size: at 100 px the stroke runs (20,52) to (42,74) to (80,30).
        moveTo(size * 0.2f, size * 0.52f)
        lineTo(size * 0.42f, size * 0.74f)
        lineTo(size * 0.8f, size * 0.3f)
    }

    override fun onDraw(canvas: Canvas) {
        // A view with zero width or height measures a 1 px path instead of an empty one.
        val measure = PathMeasure(checkPath(minOf(width, height).toFloat().takeIf { it > 0 } ?: 1f), false)
        segment.reset()
        // The stored length is for an 80 dp view; scale it to the laid-out size.
        val scale = measure.length / pathLength
        measure.getSegment(0f, drawnLength * scale, segment, true)
        canvas.drawPath(segment, paint)
    }
}

/**
 * A field of stars whose brightness follows phase (0 to 1), driven by a repeating animator.
 */
class StarFieldView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    /**
     * Each star is [x, y, offset], all in 0..1, picked once at construction, so positions stay
     * fixed across redraws.
     */
    private val stars = List(60) { floatArrayOf(Random.nextFloat(), Random.nextFloat(), Random.nextFloat()) }

    var phase = 0f
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val radius = 1.5f * context.resources.displayMetrics.density
        for ((x, y, offset) in stars) {
            // Each star twinkles on its own offset along the shared phase.
            val brightness = 0.3f + 0.7f * kotlin.math.abs(kotlin.math.sin(Math.PI * (phase + offset))).toFloat()
            paint.alpha = (brightness * 255).toInt()
            // x and y are fractions, scaled by the current size.
            canvas.drawCircle(x * width, y * height, radius, paint)
        }
    }
}

/**
 * kind 3：对勾描绘进度；4：星空闪烁
 */
class CelebrationUpdateListener(private val target: View, private val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values; any other type fails this cast.
        val value = animation.animatedValue as Float
        when (kind) {
            // Any kind but 3 treats the target as a StarFieldView, and a target of the wrong type
            // fails the cast.
            3 -> (target as CheckMarkView).drawnLength = value
            else -> (target as StarFieldView).phase = value
        }
    }
}
