/*
 * Removes the tooltip from the decor view when its fade ends; TooltipGuideHelper attaches it to
 * the 300 ms alpha animation, so removal follows that fade.
 */
package com.obvetro.grownup.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * Tooltip淡出结束后将其从decorView移除
 */
internal class TooltipHideListener(
    private val tooltipView: View,
    private val decorView: ViewGroup
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        decorView.removeView(tooltipView)
        System.out.println("💬 [TooltipGuide] 关闭Tooltip")
    }
}
