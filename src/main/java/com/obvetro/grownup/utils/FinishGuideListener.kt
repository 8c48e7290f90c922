/*
 * When the closing animation ends, this detaches and clears the guide view, resets the helper and
 * runs its finish callback; setting guideView to null also ends PulseAnimatorListener's pulse
 * loop.
 */
package com.obvetro.grownup.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewGroup

/**
 * 完成引导的动画监听器
 */
class FinishGuideListener(
    private val helper: InteractiveGuideHelper
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        helper.guideView?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
        }
        helper.guideView = null
        helper.reset()
        helper.finishedAction?.invoke()
    }
}
