/*
 * Finishes the title celebration by hiding the overlay and then notifying the caller.
 */
package com.obvetro.grownup.ui.celebration

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class TitleAnimationEndListener(
    private val view: TitleAndLevelUpAnimationView,
    private val onEnd: CelebrationCallbackWrapper
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
        // This is called after hiding, and also when the animator is cancelled.
        onEnd.invoke()
    }
}
