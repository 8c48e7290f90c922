/*
 * Removes one added view from a TitleAndLevelUpAnimationView when the animator it listens to ends.
 */
package com.obvetro.grownup.ui.celebration

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class MeteorShowerRemoveListener(
    private val view: TitleAndLevelUpAnimationView,
    private val addedView: View
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // This also runs when the animator is cancelled.
        view.removeView(addedView)
    }
}
