/*
 * A one-second CountDownTimer that drives the meditation dialog. onTick updates the clock and
 * guidance text, and onFinish resets the controls, vibrates and saves the session.
 */
package com.obvetro.grownup.ui.games

import android.os.Build
import android.os.CountDownTimer
import android.view.View
import android.widget.Toast

/**
 * 冥想倒计时：每秒更新剩余时间和引导语，结束时振动并按分钟数发放心境经验
 */
class MeditationCountDownTimer(
    private val dialog: MeditationGuideDialogFragment,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long): Unit = with(dialog) {
        remainingSeconds = (millisUntilFinished / 1000).toInt()
        updateTimerText()

        // progress is the elapsed fraction. With 300 total seconds, 4 texts and 150 left, it is
        // 0.5 and picks index 2. coerceIn keeps the index at 3 when progress reaches 1.
        val progress = (totalSeconds - remainingSeconds).toFloat() / totalSeconds
        val instructionIndex = (progress * instructionTexts.size).toInt().coerceIn(0, instructionTexts.size - 1)
        tvPhase.text = "冥想中..."
        tvInstruction.text = instructionTexts[instructionIndex]

        // Pulses whenever the whole seconds left are a multiple of 30, for example 270 and 240.
        if (remainingSeconds % 30 == 0) {
            startPulseAnimation()
        }
    }

    override fun onFinish(): Unit = with(dialog) {
        countDownTimer?.cancel()
        isRunning = false

        // A vibration failure is only logged, so the completion steps below still run.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(android.os.VibrationEffect.createOneShot(200, android.os.VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(200)
            }
        } catch (e: Exception) {
            println("振动失败：${e.message}")
        }

        btnStart.text = "开始冥想"
        durationButtons.visibility = View.VISIBLE
        closeButton.visibility = View.VISIBLE

        // Experience is whole minutes rounded down: 90 seconds give 1.
        val minutes = totalSeconds / 60
        val expValue = minutes

        tvPhase.text = "冥想完成"
        tvInstruction.text = "做得很好！保持这份宁静\n✨ 获得 ${expValue} 点心境经验值"

        saveMeditationRecord(totalSeconds)
        Toast.makeText(requireContext(), "完成${selectedMinutes}分钟冥想，获得心境经验！", Toast.LENGTH_SHORT).show()
    }
}
