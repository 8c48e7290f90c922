/*
 * Each tick lowers remainingSeconds and reposts itself one second later. At zero it stops the
 * game, writes the score to "math_challenge_records" and then saves the intelligence activity in a
 * coroutine.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.utils.MathChallengeRecordManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * 60 秒计时：每秒减一，到 0 时结束挑战、保存记录并发放经验
 */
class MathChallengeTimerRunnable(private val fragment: MathChallengeGameDialogFragment) : Runnable {
    override fun run(): Unit = with(fragment) {
        if (remainingSeconds > 0) {
            remainingSeconds--
            updateTimerText()
            handler.postDelayed(this@MathChallengeTimerRunnable, 1000)
        } else {
            // 游戏结束
            isRunning = false
            // Drops any tick still queued for timerRunnable, so the clock cannot keep running
            // after the end.
            timerRunnable?.let { handler.removeCallbacks(it) }
            setAnswerButtonsEnabled(false)
            btnStart.isEnabled = true
            tvQuestion.text = "挑战结束"
            tvInstructions.text = "最终得分: $score"
            // 保存记录
            context?.let { ctx ->
                val finalScore = score
                val sharedPref = ctx.getSharedPreferences("math_challenge_records", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()

                // 更新历史记录（最近50次）
                val history = MathChallengeRecordManager.getHistory(ctx).toMutableList()
                history.add(finalScore)
                // History keeps at most 50 scores, oldest first: when the 51st is added, index 0
                // (the oldest) is removed.
                if (history.size > 50) {
                    history.removeAt(0)
                }
                // Stored as comma-joined text, for example scores 12, 15 and 9 become "12,15,9".
                editor.putString("history", history.joinToString(","))

                // 更新历史最佳记录
                val bestScore = sharedPref.getInt("best_score", 0)
                // Only a strictly higher score replaces best_score, and a missing best counts as
                // 0.
                if (finalScore > bestScore) {
                    editor.putInt("best_score", finalScore)
                    println("速算挑战记录：更新历史最高分数为${finalScore}分")
                }

                // 更新今日最佳记录
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .format(Date())
                val lastDate = sharedPref.getString("today_date", "")
                // On a new day, or with no saved date, today's best is reset to this score even
                // when it is lower. The date is formatted yyyy-MM-dd in the default locale.
                if (lastDate != today) {
                    editor.putInt("today_best_score", finalScore)
                    editor.putString("today_date", today)
                    println("速算挑战记录：新的一天，保存今日最高分数为${finalScore}分")
                } else {
                    // On the same day, the stored best is kept unless this score beats it.
                    val todayBest = MathChallengeRecordManager.getTodayBestScore(ctx)
                    if (finalScore > todayBest) {
                        editor.putInt("today_best_score", finalScore)
                        println("速算挑战记录：更新今日最高分数为${finalScore}分")
                    }
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so showRecords already sees the new values.
                editor.apply()
                showRecords() // 更新显示
            }

            // 保存智商活动
            context?.let { ctx ->
                lifecycleScope.launch {
                    // Runs in the fragment's lifecycleScope, so it is cancelled if the fragment is
                    // destroyed before it finishes.
                    saveIntelligenceActivity(ctx)
                }
            }
        }
    }
}
