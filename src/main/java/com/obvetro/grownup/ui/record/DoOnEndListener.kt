/*
 * Wraps a callback as an Animator listener that runs it from onAnimationEnd and leaves the start,
 * cancel and repeat callbacks empty.
 */
package com.obvetro.grownup.ui.record

import android.animation.Animator

class DoOnEndListener(private val action: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) { action() }
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
