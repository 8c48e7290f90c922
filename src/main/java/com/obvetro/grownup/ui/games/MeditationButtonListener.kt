/*
 * Click handler for the meditation dialog, where type 0 closes it only when idle and any other
 * type toggles a session. Starting sets totalSeconds from selectedMinutes, hides the duration and
 * close buttons, starts a MeditationCountDownTimer and the pulse animation. Stopping cancels the
 * timer, restores those buttons and saves a record only once at least 60 seconds have passed.
 */
package com.obvetro.grownup.ui.games

import android.view.View

class MeditationButtonListener(
    private val dialog: MeditationGuideDialogFragment,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> if (!dialog.isRunning) dialog.dismiss()
            else -> {
                if (dialog.isRunning) {
                    // 停止
                    dialog.countDownTimer?.cancel()
                    dialog.isRunning = false
                    dialog.btnStart.text = "开始冥想"
                    dialog.durationButtons.visibility = View.VISIBLE
                    dialog.closeButton.visibility = View.VISIBLE

                    // 计算已经冥想的时间
                    val elapsedSeconds = dialog.totalSeconds - dialog.remainingSeconds

                    if (elapsedSeconds >= 60) {
                        val minutes = elapsedSeconds / 60
                        dialog.tvPhase.text = "冥想已停止"
                        dialog.tvInstruction.text =
                            "已完成${minutes}分钟冥想练习\n✨ 获得 ${minutes} 点心境经验值"
                        dialog.saveMeditationRecord(elapsedSeconds)
                    } else {
                        dialog.tvPhase.text = "冥想已停止"
                        dialog.tvInstruction.text = "冥想时间不足1分钟，未获得经验值"
                    }
                    dialog.updateTimerText()
                } else {
                    // 开始
                    dialog.isRunning = true
                    dialog.totalSeconds = dialog.selectedMinutes * 60
                    dialog.remainingSeconds = dialog.totalSeconds
                    dialog.btnStart.text = "停止"
                    // 隐藏时长选择按钮和关闭按钮，只保留停止按钮
                    dialog.durationButtons.visibility = View.GONE
                    dialog.closeButton.visibility = View.GONE

                    // The duration is converted to milliseconds for the timer, so 10 minutes gives
                    // 600,000 ms.
                    dialog.countDownTimer = MeditationCountDownTimer(dialog, (dialog.totalSeconds * 1000).toLong()).start()
                    dialog.startPulseAnimation()
                    dialog.updateTimerText()
                }
            }
        }
    }
}
