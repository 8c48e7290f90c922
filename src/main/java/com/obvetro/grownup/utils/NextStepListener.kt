/*
 * After a step's exit animation, resets the helper and then shows the step at currentStep while it
 * is still within steps, or completes the guide once the index reaches steps.size.
 */
package com.obvetro.grownup.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * 下一步的动画监听器（动画结束后显示下一步或完成引导）
 */
class NextStepListener(
    private val helper: InteractiveGuideHelper
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        helper.reset()
        if (helper.currentStep < helper.steps.size) {
            helper.showCurrentStep()
        } else {
            helper.complete()
        }
    }
}
