/*
 * startBreathing returns the running animator, which stopBreathing later cancels before it resets
 * scale and alpha to 1.
 */
package com.obvetro.grownup.utils

import android.animation.ValueAnimator
import android.view.View

/**
 * 标签引导的呼吸动画：视图在 1.0 与 1.1 倍之间循环缩放，透明度随之起伏
 */
object BreathingAnimationHelper {

    fun startBreathing(view: View): ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        // REVERSE with one-second runs makes each breath two seconds; at fraction 1 the view is
        // 1.1× its size with alpha 0.7.
        repeatMode = ValueAnimator.REVERSE
        addUpdateListener {
            val fraction = it.animatedValue as Float
            view.scaleX = 1f + 0.1f * fraction
            view.scaleY = 1f + 0.1f * fraction
            view.alpha = 1f - 0.3f * fraction
        }
        start()
    }

    fun stopBreathing(animator: ValueAnimator?, view: View) {
        animator?.cancel()
        view.scaleX = 1f
        view.scaleY = 1f
        view.alpha = 1f
    }
}
