/*
 * Copies the animator's current value into the button's scaleY on every frame, so the animator
 * must produce Float values.
 */
package com.obvetro.grownup.ui.record

import android.animation.ValueAnimator
import android.widget.ImageButton

/**
 * 朗读按钮的脉冲动画：scaleX 动画的当前值同步给 scaleY，让按钮等比缩放。
 * kind 0 用于深度研读，1 用于活动详情，两者行为相同。
 */
class PulseUpdateListener(private val button: ImageButton, private val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        button.scaleY = animation.animatedValue as Float
    }
}
