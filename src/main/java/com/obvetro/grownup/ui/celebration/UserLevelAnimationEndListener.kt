/*
 * Finishes the level-up celebration by hiding the overlay, then invoking the caller's callback.
 */
package com.obvetro.grownup.ui.celebration

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class UserLevelAnimationEndListener(
    private val view: UserLevelUpAnimationView,
    private val onEnd: CelebrationCallbackWrapper
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
        // This is invoked after hiding, and also when the animator is cancelled.
        onEnd.invoke()
    }
}
