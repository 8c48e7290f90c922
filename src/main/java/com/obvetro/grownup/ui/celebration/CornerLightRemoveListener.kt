/*
 * Detaches one added view from a UserLevelUpAnimationView once the animator it listens to ends.
 */
package com.obvetro.grownup.ui.celebration

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class CornerLightRemoveListener(
    private val view: UserLevelUpAnimationView,
    private val addedView: View
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // This also runs after cancel(), because cancelling ends the animator.
        view.removeView(addedView)
    }
}
