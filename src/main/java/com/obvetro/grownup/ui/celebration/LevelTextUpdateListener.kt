/*
 * Drives a counting level label from an integer ValueAnimator: each frame's value goes into a text
 * view, and the view pulses when the value reaches targetLevel. mode selects the host and the
 * style. Mode 0 uses an AttributeUpgradeAnimationView's bonusView, and every other value uses a
 * TitleAndLevelUpAnimationView's levelText.
 */
package com.obvetro.grownup.ui.celebration

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.widget.FrameLayout

internal class LevelTextUpdateListener(
    private val target: FrameLayout,
    private val targetLevel: Int,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // target must match the host type for its mode; a mismatch throws ClassCastException on
        // the first frame.
        when (mode) {
            0 -> {
                val titleView = target as AttributeUpgradeAnimationView
                // animatedValue is cast to Int, so the animator must produce integers, as
                // ValueAnimator.ofInt does.
                val displayLevel = animation.animatedValue as Int
                titleView.bonusView.apply {
                    text = "Lv.$displayLevel"
                    // A new pulse starts on every frame whose value equals targetLevel.
                    if (displayLevel == targetLevel) {
                        AnimatorSet().apply {
                            playTogether(
                                ObjectAnimator.ofFloat(titleView.bonusView, "scaleX", 1f, 1.1f, 1f).apply { duration = 200 },
                                ObjectAnimator.ofFloat(titleView.bonusView, "scaleY", 1f, 1.1f, 1f).apply { duration = 200 }
                            )
                            start()
                        }
                    }
                }
            }
            else -> {
                val view = target as TitleAndLevelUpAnimationView
                val currentLevel = animation.animatedValue as Int
                view.levelText.apply {
                    text = "等级 $currentLevel"
                    if (currentLevel == targetLevel) {
                        AnimatorSet().apply {
                            playTogether(
                                ObjectAnimator.ofFloat(view.levelText, "scaleX", 1f, 1.3f, 1f),
                                ObjectAnimator.ofFloat(view.levelText, "scaleY", 1f, 1.3f, 1f),
                                ObjectAnimator.ofFloat(view.levelText, "alpha", 0f, 1f)
                            )
                            // The set's duration overrides each child's, so scale and fade all run
                            // for 300 ms, unlike the 200 ms per-child pulse of mode 0.
                            duration = 300
                            start()
                        }
                    }
                }
            }
        }
    }
}
