/*
 * Runs one phase of an exercise session for ExerciseTimerDialogFragment, ticking once per second
 * and writing the remaining seconds and phase state back into the fragment. When a phase ends it
 * switches the fragment between work and rest by calling startCountdown again, so a whole session
 * is a chain of these timers. After the last work phase it stops, resets the buttons, records
 * experience and shows a toast.
 */
package com.obvetro.grownup.ui.games

import android.os.CountDownTimer
import android.view.View
import android.widget.Toast

class ExerciseCountDownTimer(
        private val fragment: ExerciseTimerDialogFragment,
        duration: Long
    ) : CountDownTimer(duration, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors the value, so 2999 ms left shows as 2 seconds.
            fragment.remainingSeconds = (millisUntilFinished / 1000).toInt()
            fragment.refreshTimeDisplay()

            // 最后3秒提示音
            if (fragment.remainingSeconds <= 3 && fragment.remainingSeconds > 0) {
                fragment.playBeep()
            }
        }

        override fun onFinish() {
            // 播放结束提示音
            fragment.playBeep()

            if (fragment.isResting) {
                // 休息结束，开始下一组
                fragment.isResting = false
                fragment.tvStatus.text = "第 ${fragment.round} 组"
                fragment.startCountdown(fragment.workSeconds)
            } else {
                // 训练结束
                if (fragment.round < fragment.count) {
                    // 还有组要做，开始休息
                    fragment.isResting = true
                    fragment.tvStatus.text = "休息中..."
                    fragment.startCountdown(fragment.restSeconds)
                    // round is raised only after the rest has started, so when this rest ends the
                    // status text shows the next set's number.
                    fragment.round++
                } else {
                    // 所有组完成
                    fragment.countDownTimer?.cancel()
                    fragment.isRunning = false
                    fragment.isResting = false
                    fragment.tvStatus.text = "完成全部${fragment.count}组！"
                    fragment.btnStart.text = "开始"
                    fragment.btnReset.visibility = View.VISIBLE

                    // 保存运动记录和经验
                    val expGained = fragment.count + 1  // 每组1点经验，另加1点
                    // For a count of 3 sets this records 4 points.
                    fragment.recordExercise(expGained)

                    // 显示完成提示
                    Toast.makeText(
                        fragment.requireContext(),
                        "太棒了！完成${fragment.count}组${fragment.selectedType.label()}，获得 $expGained 点体魄经验！",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
