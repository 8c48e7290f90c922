/*
 * When the first fade-out ends, starts the fade back to full alpha and attaches ExpPulseListener
 * to run the second blink.
 */
package com.obvetro.grownup.ui.record

import com.google.android.material.button.MaterialButton

internal class ExpFadeInListener(
    private val fadeIn: android.animation.ObjectAnimator,
    private val button: MaterialButton
) : android.animation.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: android.animation.Animator) {
        fadeIn.start()
        fadeIn.addListener(ExpPulseListener(button))
    }
}
