package com.obvetro.grownup.ui.dashboard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Runs the action when the press-in animation of an icon item ends (DashboardClickListener kind 1:
 * the restore animators and the selection go in DeepStudyActionCallback).
 */
class IconAdapterDoOnEnd(private val action: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        action()
    }
}
