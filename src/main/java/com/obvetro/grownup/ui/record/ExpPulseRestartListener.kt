/*
 * Ends the Exp blink chain by starting the final fade back to full alpha and attaching no further
 * listener.
 */
package com.obvetro.grownup.ui.record

internal class ExpPulseRestartListener(
    private val pulseIn: android.animation.ObjectAnimator
) : android.animation.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: android.animation.Animator) {
        pulseIn.start()
    }
}
