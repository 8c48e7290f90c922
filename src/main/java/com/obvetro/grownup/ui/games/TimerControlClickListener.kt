/*
 * Handles clicks for the exercise timer dialog, with kind naming the button: 2 closes the dialog,
 * 3 starts or stops, and 4 resets. The other kinds step the work seconds, rest seconds or count up
 * and down. Those settings change only while the timer is stopped, and each change refreshes the
 * time display. Start and stop hide or show the settings and exercise buttons together, so the
 * settings can't be edited mid-run.
 */
package com.obvetro.grownup.ui.games

import android.view.View

class TimerControlClickListener(
    val timerFragment: ExerciseTimerDialogFragment,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // Closing is ignored while the timer runs; it must be stopped first.
            2 -> if (!timerFragment.isRunning) {
                timerFragment.dismiss()
            }
            3 -> {
                // Stopping cancels the countdown but keeps round, so progress is saved only if at
                // least one round has begun.
                if (timerFragment.isRunning) {
                    timerFragment.countDownTimer?.cancel()
                    timerFragment.isRunning = false
                    timerFragment.paused = false
                    timerFragment.btnStart.text = "开始"
                    timerFragment.settingsLayout.visibility = View.VISIBLE
                    timerFragment.exerciseButtons.visibility = View.VISIBLE
                    if (timerFragment.round > 0) {
                        timerFragment.saveProgress()
                    }
                } else {
                    timerFragment.isRunning = true
                    // A fresh start begins at round 1, while a start after a stop keeps the
                    // previous round.
                    if (timerFragment.round == 0) timerFragment.round = 1
                    timerFragment.settingsLayout.visibility = View.GONE
                    timerFragment.exerciseButtons.visibility = View.GONE
                    timerFragment.btnStart.text = "停止"
                    timerFragment.btnReset.visibility = View.VISIBLE
                    // Every start begins a full work period, not the time left when the timer was
                    // stopped.
                    timerFragment.startCountdown(timerFragment.workSeconds)
                }
            }
            4 -> {
                timerFragment.countDownTimer?.cancel()
                timerFragment.isRunning = false
                timerFragment.paused = false
                // Unlike stop, reset sets round to 0, hides the reset button and saves no
                // progress.
                timerFragment.round = 0
                timerFragment.btnStart.text = "开始"
                timerFragment.btnReset.visibility = View.GONE
                timerFragment.settingsLayout.visibility = View.VISIBLE
                timerFragment.exerciseButtons.visibility = View.VISIBLE
                timerFragment.refreshTimeDisplay()
            }
            // Work time moves in steps of 5 and stays within 10 to 120; for example, starting at
            // 30, four decrements reach 10 and a fifth is refused.
            5 -> if (!timerFragment.isRunning && timerFragment.workSeconds > 10) {
                timerFragment.workSeconds -= 5
                timerFragment.refreshTimeDisplay()
            }
            6 -> if (!timerFragment.isRunning && timerFragment.workSeconds < 120) {
                timerFragment.workSeconds += 5
                timerFragment.refreshTimeDisplay()
            }
            // Rest time goes no lower than 5; its upper limit of 60 is in the else branch.
            7 -> if (!timerFragment.isRunning && timerFragment.restSeconds > 5) {
                timerFragment.restSeconds -= 5
                timerFragment.refreshTimeDisplay()
            }
            // count stays within 1 to 10.
            0 -> if (!timerFragment.isRunning && timerFragment.count > 1) {
                timerFragment.count--
                timerFragment.refreshTimeDisplay()
            }
            1 -> if (!timerFragment.isRunning && timerFragment.count < 10) {
                timerFragment.count++
                timerFragment.refreshTimeDisplay()
            }
            else -> if (!timerFragment.isRunning && timerFragment.restSeconds < 60) {
                // Any kind not listed above raises rest by 5, up to 60.
                timerFragment.restSeconds += 5
                timerFragment.refreshTimeDisplay()
            }
        }
    }
}
