/*
 * Times one breathing phase in 100ms ticks, then steps the fragment's phase through 0 to 3,
 * counting a cycle on each wrap to 0.
 */
package com.obvetro.grownup.ui.games

import android.os.CountDownTimer

// 呼吸阶段倒计时：每 100ms 更新剩余秒数，结束后进入下一阶段
class BreathingCycleTimer(
    private val fragment: BreathingExerciseDialogFragment,
    millis: Long
) : CountDownTimer(millis, 100) {

    override fun onFinish() {
        fragment.phase = (fragment.phase + 1) % 4
        if (fragment.phase == 0) {
            fragment.completedCycles++
            fragment.updateProgressUi()
            // Ends the session once completedCycles reaches the mode's total.
            if (fragment.completedCycles >= fragment.currentMode.totalCycles()) {
                fragment.finishSession()
                return
            }
        }
        fragment.startNextPhase()
    }

    override fun onTick(millisUntilFinished: Long) {
        val seconds = (millisUntilFinished / 1000).toInt() + 1
        fragment.timerText.text = seconds.toString()
        // Counts one second when the remaining time lies within 100ms past a whole second. For
        // example, 2950ms shows 3 with no increment, and 2050ms does count.
        if (millisUntilFinished % 1000 < 100) {
            fragment.secondsElapsed++
            fragment.updateProgressUi()
        }
    }
}
