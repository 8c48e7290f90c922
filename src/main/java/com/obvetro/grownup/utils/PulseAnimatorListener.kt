/*
 * Replays the pulse AnimatorSet each time it ends, as long as the helper still holds a guide view;
 * once guideView is null, the loop stops after the current run.
 */
package com.obvetro.grownup.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet

/**
 * 脉冲动画监听器，用于循环播放
 */
class PulseAnimatorListener(
    private val helper: InteractiveGuideHelper,
    private val animatorSet: AnimatorSet
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if (helper.guideView != null) {
            animatorSet.start()
        }
    }
}
