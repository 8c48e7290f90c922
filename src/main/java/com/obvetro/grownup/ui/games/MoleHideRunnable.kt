/*
 * When a mole's time is up, a mole that is still attached and still active leaves activeMoles and
 * the hit rate is refreshed. It then fades and shrinks over 150 ms, and its view is removed after
 * the same delay.
 */
package com.obvetro.grownup.ui.games

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * 地鼠停留时间到：未被点中的地鼠淡出并移除
 */
class MoleHideRunnable(
    private val mole: ImageView,
    private val fragment: WhackAMoleGameDialogFragment,
    private val gameContainer: FrameLayout
) : Runnable {
    override fun run() {
        // A mole already detached or already taken out of activeMoles is skipped, so it is not
        // counted twice.
        if (mole.parent != null && fragment.activeMoles.containsKey(mole)) {
            fragment.activeMoles.remove(mole)
            fragment.updateHitRate()

            // 点击击中效果动画
            val alphaAnim = ObjectAnimator.ofFloat(mole, "alpha", 1f, 0f)
            val scaleXAnim = ObjectAnimator.ofFloat(mole, "scaleX", 1f, 0.5f)
            val scaleYAnim = ObjectAnimator.ofFloat(mole, "scaleY", 1f, 0.5f)

            val animSet = AnimatorSet()
            animSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim)
            animSet.duration = 150
            animSet.start()

            // 延迟移除地鼠图片
            fragment.handler.postDelayed(
                ViewRemovalRunnable(mole, gameContainer), 150
            )
        }
    }
}
