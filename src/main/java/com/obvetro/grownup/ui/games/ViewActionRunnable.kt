/*
 * Runs one small view adjustment chosen by an action code against a target whose type depends on
 * that code. Most actions cap a card's height at its width, one sizes the meditation circle to a
 * square, and the rest redraw the Tetris view or speak the current tongue twister.
 */
package com.obvetro.grownup.ui.games

import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip

/**
 * target is untyped; each branch casts it, so a code paired with the wrong target type throws
 * ClassCastException.
 */
class ViewActionRunnable(private val action: Int, private val target: Any) : Runnable {
    override fun run() {
        when (action) {
            0 -> with(target as ColorMatchGameDialogFragment) {
                cardQuestion.let { cq ->
                    val side = cq.width
                    // This only shrinks the card and never enlarges it. Width 300 with height 420
                    // becomes 300x300, while height 250 is left alone.
                    if (cq.height > side) {
                        val params = cq.layoutParams
                        params.height = side
                        cq.layoutParams = params
                    }
                }
            }
            1 -> with(target as EnglishWordDialogFragment) {
                // If no chip matches checkedChipId, findViewById yields null and nothing scrolls.
                chipGroupLevel.findViewById<Chip>(chipGroupLevel.checkedChipId)?.let { scrollChipIntoView(it) }
            }
            2 -> with(target as ExerciseTimerDialogFragment) {
                cardTimer.let { ct ->
                    val side = ct.width
                    if (ct.height > side) {
                        val params = ct.layoutParams
                        params.height = side
                        ct.layoutParams = params
                    }
                }
            }
            3 -> with(target as FitnessChallengeDialogFragment) {
                cardChallengeArea.let { ca ->
                    val side = ca.width
                    if (ca.height > side) {
                        val params = ca.layoutParams
                        params.height = side
                        ca.layoutParams = params
                    }
                }
            }
            4 -> with(target as MathChallengeGameDialogFragment) {
                cardQuestion.let { cq ->
                    val side = cq.width
                    if (cq.height > side) {
                        val params = cq.layoutParams
                        params.height = side
                        cq.layoutParams = params
                    }
                }
            }
            5 -> with(target as MeditationGuideDialogFragment) {
                circleContainer.let { cc ->
                    val side = Math.min(cc.width, cc.height)
                    meditationCircle.let { mc ->
                        val params = mc.layoutParams
                        params.width = side
                        params.height = side
                        mc.layoutParams = params
                    }
                }
            }
            6 -> with(target as TetrisDialogFragment) {
                gameView.invalidate() // 触发视图重绘
            }
            7 -> with(target as TongueTwisterPracticeDialogFragment) {
                speakCurrentTwister()
            }
            else -> with(target as MaterialCardView) {
                val side = width
                val params = layoutParams
                params.height = side
                layoutParams = params
            }
        }
    }
}
