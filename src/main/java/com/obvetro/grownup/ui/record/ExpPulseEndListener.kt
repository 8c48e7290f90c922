/*
 * Runs the third and last Exp blink: fresh 200 ms animators take alpha from 1 to 0.3 and back, and
 * ExpPulseRestartListener starts the return without chaining any more blinks.
 */
package com.obvetro.grownup.ui.record

import android.view.animation.AccelerateDecelerateInterpolator
import com.google.android.material.button.MaterialButton

internal class ExpPulseEndListener(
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
        
        // The three blinks take 3 × 400 = 1200 ms of each 3000 ms reminder period.
        pulseOut.addListener(ExpPulseRestartListener(pulseIn))
    }
}
