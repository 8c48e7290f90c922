/*
 * Drives a glow view per animation frame: stores the animated Float as progress, advances rotation
 * and phase by fixed wrapping steps, then requests a redraw.
 */
package com.obvetro.grownup.ui.profile

import android.animation.ValueAnimator

/**
 * 头像光晕动画的逐帧更新监听器：写入动画进度，并推进旋转角度与相位。
 */
  class GlowUpdateListener(val glowView: VipAvatarGlowView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Throws ClassCastException unless the animator produces Float values.
        val progress = animation.animatedValue as Float
        glowView.progress = progress
        // 角度在 [0, 360) 内回绕，相位在 [0, 1) 内回绕
        glowView.rotationAngle += 0.22504501f
        if (glowView.rotationAngle >= 360f) glowView.rotationAngle -= 360f
        glowView.phaseOffset += 0.0025005003f
        if (glowView.phaseOffset >= 1f) glowView.phaseOffset -= 1f
        glowView.invalidate()
    }
}
