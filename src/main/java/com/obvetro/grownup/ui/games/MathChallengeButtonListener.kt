/*
 * One click handler for all math challenge buttons, with type choosing the action: 0 starts a
 * 60-second round, 1 asks to exit, and 2, 3, 4 and any other value submit the number shown on
 * answer buttons 1 to 4.
 */
package com.obvetro.grownup.ui.games

import android.view.View
import android.widget.TextView

class MathChallengeButtonListener(
    private val dialog: MathChallengeGameDialogFragment,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                // 开始/重新开始
                if (!dialog.isRunning) {
                    dialog.isRunning = true
                    dialog.score = 0
                    dialog.remainingSeconds = 60
                    dialog.updateScoreText()
                    dialog.updateTimerText()
                    dialog.btnStart.isEnabled = false
                    dialog.setAnswerButtonsEnabled(true)
                    dialog.timerRunnable = MathChallengeTimerRunnable(dialog)
                    dialog.handler.post(dialog.timerRunnable!!)
                    dialog.generateQuestion()
                }
            }
            1 -> dialog.showExitConfirmDialog()
            2 -> {
                // The answer text must parse as an Int, or toInt throws NumberFormatException.
                dialog.checkAnswer(dialog.btnAnswer1.text.toString().toInt())
            }
            3 -> {
                dialog.checkAnswer(dialog.btnAnswer2.text.toString().toInt())
            }
            4 -> {
                dialog.checkAnswer(dialog.btnAnswer3.text.toString().toInt())
            }
            else -> {
                dialog.checkAnswer(dialog.btnAnswer4.text.toString().toInt())
            }
        }
    }
}
