/*
 * Routes taps in the color-match game to its fragment. The action code fixed at construction picks
 * the behavior: 0 starts a round, 1 asks to exit, 2 to 4 check the first three answer buttons, and
 * any other value checks the fourth.
 */
package com.obvetro.grownup.ui.games

import android.view.View

class ColorMatchClickListener(
    private val fragment: ColorMatchGameDialogFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> { // btnStart: startGame
                // A second tap while a round runs does nothing, so no second timer runnable can be
                // posted.
                if (!fragment.isRunning) {
                    fragment.isRunning = true
                    fragment.score = 0
                    fragment.remainingSeconds = 30
                    fragment.updateScoreText()
                    fragment.tvTimer.text = fragment.remainingSeconds.toString()
                    fragment.btnStart.isEnabled = false
                    fragment.setAnswerButtonsEnabled(true)

                    // Score, time and buttons are reset before the timer starts and the first
                    // question is generated. The runnable is stored on the fragment so it keeps a
                    // handle to it.
                    fragment.timerRunnable = ColorMatchTimerRunnable(fragment)
                    fragment.handler.post(fragment.timerRunnable!!)
                    fragment.generateQuestion()
                }
            }
            1 -> { // btnExit: showExitConfirmDialog
                fragment.showExitConfirmDialog()
            }
            2 -> fragment.checkAnswer(fragment.btnAnswer1.text.toString()) // btnAnswer1
            3 -> fragment.checkAnswer(fragment.btnAnswer2.text.toString()) // btnAnswer2
            4 -> fragment.checkAnswer(fragment.btnAnswer3.text.toString()) // btnAnswer3
            else -> fragment.checkAnswer(fragment.btnAnswer4.text.toString()) // btnAnswer4
        }
    }
}
