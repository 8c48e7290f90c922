/*
 * Times the continue hint for the title overlay: it raises a flag one second after its animator
 * starts and shows the hint once when the animator ends.
 */
package com.obvetro.grownup.ui.celebration

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import kotlin.jvm.internal.Ref

internal class TitleHintDelayListener(
    private val view: TitleAndLevelUpAnimationView,
    private val delayedFlag: Ref.BooleanRef,
    private val hintShown: Ref.BooleanRef
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        // The flag flips after 1000 ms whether or not the animation is still running.
        view.postDelayed({
            delayedFlag.element = true
        }, 1000)
    }

    override fun onAnimationEnd(animation: Animator) {
        // The shared hintShown ref stops the hint being set again once anything marks it as shown.
        if (!hintShown.element) {
            hintShown.element = true
            view.continueText.text = "点击继续"
            view.continueText.alpha = 1f
        }
    }
}
