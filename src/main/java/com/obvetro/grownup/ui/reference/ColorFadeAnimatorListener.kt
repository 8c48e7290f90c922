/*
 * Rebuilds a TextView's text on every animation frame so that the characters from start to end use
 * one fixed RGB color, with alpha following the animator's value. Each frame copies the original
 * builder, removes the color spans in the range and adds one new span, so spans from earlier
 * frames never build up. Every mode value takes the same steps.
 */
package com.obvetro.grownup.ui.reference

import android.graphics.Color
import android.text.style.ForegroundColorSpan

/**
 * 颜色渐变动画监听器
 */
class ColorFadeAnimatorListener(
    private val builder: android.text.SpannableStringBuilder,
    private val start: Int,
    private val end: Int,
    private val color: Int,
    private val textView: android.widget.TextView,
    private val mode: Int
) : android.animation.ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: android.animation.ValueAnimator) {
        when (mode) {
            0 -> {
                // The animator must produce Float values, as ValueAnimator.ofFloat does, or this
                // cast throws a ClassCastException. Values are expected in 0..1: for example, 0.5
                // gives (0.5 * 255).toInt() = 127 as the alpha.
                val alpha = animation.animatedValue as Float
                // Each frame copies the untouched builder from the constructor, which is never
                // modified here, so only this frame's alpha is applied.
                val updatedBuilder = android.text.SpannableStringBuilder(builder)
                // getSpans returns every ForegroundColorSpan that overlaps start..end, so a color
                // span reaching past the range is removed whole, not trimmed.
                updatedBuilder.getSpans(start, end, ForegroundColorSpan::class.java).forEach {
                    updatedBuilder.removeSpan(it)
                }
                // Only the red, green and blue parts of color are kept, and any alpha it had is
                // replaced by the animated value.
                val argbColor = Color.argb(
                    (alpha * 255).toInt(),
                    Color.red(color),
                    Color.green(color),
                    Color.blue(color)
                )
                updatedBuilder.setSpan(
                    ForegroundColorSpan(argbColor),
                    start,
                    end,
                    android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // A new CharSequence is assigned each frame, so the TextView takes the recolored
                // text on every update.
                textView.text = updatedBuilder
            }
            1 -> {
                val alpha = animation.animatedValue as Float
                val updatedBuilder = android.text.SpannableStringBuilder(builder)
                updatedBuilder.getSpans(start, end, ForegroundColorSpan::class.java).forEach {
                    updatedBuilder.removeSpan(it)
                }
                val argbColor = Color.argb(
                    (alpha * 255).toInt(),
                    Color.red(color),
                    Color.green(color),
                    Color.blue(color)
                )
                updatedBuilder.setSpan(
                    ForegroundColorSpan(argbColor),
                    start,
                    end,
                    android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                textView.text = updatedBuilder
            }
            else -> {
                val alpha = animation.animatedValue as Float
                val updatedBuilder = android.text.SpannableStringBuilder(builder)
                updatedBuilder.getSpans(start, end, ForegroundColorSpan::class.java).forEach {
                    updatedBuilder.removeSpan(it)
                }
                val argbColor = Color.argb(
                    (alpha * 255).toInt(),
                    Color.red(color),
                    Color.green(color),
                    Color.blue(color)
                )
                updatedBuilder.setSpan(
                    ForegroundColorSpan(argbColor),
                    start,
                    end,
                    android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                textView.text = updatedBuilder
            }
        }
    }
}
