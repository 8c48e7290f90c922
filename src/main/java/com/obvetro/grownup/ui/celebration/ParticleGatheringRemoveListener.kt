/*
 * When its animator finishes, takes one temporarily added view back out of the
 * TitleAndLevelUpAnimationView.
 */
package com.obvetro.grownup.ui.celebration

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class ParticleGatheringRemoveListener(
    private val view: TitleAndLevelUpAnimationView,
    private val addedView: View
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // This runs after cancel() as well, since cancelling ends the animator.
        view.removeView(addedView)
    }
}
