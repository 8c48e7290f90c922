/*
 * When its animator ends, drops one added view from the UserLevelUpAnimationView it belongs to.
 */
package com.obvetro.grownup.ui.celebration

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class GoldenParticleRemoveListener(
    private val view: UserLevelUpAnimationView,
    private val addedView: View
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // This also runs after cancel(), which ends the animator too.
        view.removeView(addedView)
    }
}
