/*
 * When the second blink's fade-out ends, starts its fade back to full alpha and attaches
 * ExpPulseEndListener to run the third blink.
 */
package com.obvetro.grownup.ui.record

import com.google.android.material.button.MaterialButton

internal class ExpPulseReverseListener(
    private val pulseIn: android.animation.ObjectAnimator,
    private val button: MaterialButton
) : android.animation.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: android.animation.Animator) {
        pulseIn.start()
        pulseIn.addListener(ExpPulseEndListener(button))
    }
}
