/*
 * Removes a view that was added to a UserLevelUpAnimationView when the animator it is attached to
 * finishes.
 */
package com.obvetro.grownup.ui.celebration

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class EnergyRingRemoveListener(
    private val view: UserLevelUpAnimationView,
    private val addedView: View
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // This also runs when the animator is cancelled.
        view.removeView(addedView)
    }
}
