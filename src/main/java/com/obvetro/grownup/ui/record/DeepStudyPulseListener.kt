/*
 * Adds a second blink after the first one: builds fresh 200 ms animators that take alpha from 1 to
 * 0.3 and back, starts the fade-out, and lets DeepStudyPulseReverseListener start the return.
 */
package com.obvetro.grownup.ui.record

import android.view.animation.AccelerateDecelerateInterpolator
import com.google.android.material.button.MaterialButton

internal class DeepStudyPulseListener(
    private val button: MaterialButton
) : android.animation.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: android.animation.Animator) {
        val pulseOut = android.animation.ObjectAnimator.ofFloat(button, "alpha", 1f, 0.3f).apply {
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
        }
        val pulseIn = android.animation.ObjectAnimator.ofFloat(button, "alpha", 0.3f, 1f).apply {
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
        }
        
        pulseOut.start()
        
        // This second blink ends about 800 ms after the tick starts, counting two blinks of 400 ms
        // each.
        pulseOut.addListener(DeepStudyPulseReverseListener(pulseIn, button))
    }
}
