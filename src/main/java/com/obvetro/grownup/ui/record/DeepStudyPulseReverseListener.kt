/*
 * When the second blink's fade-out ends, starts its fade back to full alpha and passes the button
 * to DeepStudyButtonBlinkListener for when that fade ends.
 */
package com.obvetro.grownup.ui.record

import com.google.android.material.button.MaterialButton

internal class DeepStudyPulseReverseListener(
    private val pulseIn: android.animation.ObjectAnimator,
    private val button: MaterialButton
) : android.animation.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: android.animation.Animator) {
        pulseIn.start()
        pulseIn.addListener(DeepStudyButtonBlinkListener(button))
    }
}
