/*
 * Blinks a button once after another animation on it finishes. When that animation ends, the
 * listener builds two 200 ms alpha animators, one from 1 to 0.3 and one back to 1, and starts the
 * fade-in only from the fade-out's end callback. The whole blink takes about 400 ms.
 */
package com.obvetro.grownup.ui.record

import android.animation.ObjectAnimator
import android.view.animation.AccelerateDecelerateInterpolator

class DeepStudyButtonBlinkListener(
    private val button: com.google.android.material.button.MaterialButton
) : android.animation.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: android.animation.Animator) {
        // 淡出后再淡入，闪烁一次
        val blinkOut = ObjectAnimator.ofFloat(button, "alpha", 1f, 0.3f).apply {
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
        }
        val blinkIn = ObjectAnimator.ofFloat(button, "alpha", 0.3f, 1f).apply {
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
        }
        blinkOut.start()
        // Chaining on the end callback stops the two fades from overlapping, so alpha goes 1, 0.3,
        // 1 in order.
        blinkOut.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                blinkIn.start()
            }
        })
    }
}
