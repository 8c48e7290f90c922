/*
 * Runs the second Exp blink once the first ends: builds fresh 200 ms animators that take alpha
 * from 1 to 0.3 and back, starts the fade-out, and lets ExpPulseReverseListener run the return.
 */
package com.obvetro.grownup.ui.record

import android.view.animation.AccelerateDecelerateInterpolator
import com.google.android.material.button.MaterialButton

internal class ExpPulseListener(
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
        
        // Building new animators on each call keeps this blink's listeners apart from those of
        // earlier blinks.
        pulseOut.addListener(ExpPulseReverseListener(pulseIn, button))
    }
}
