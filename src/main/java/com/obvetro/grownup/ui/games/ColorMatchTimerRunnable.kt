/*
 * Drives the color-match countdown. On each run while seconds remain, it decrements and redraws
 * the timer, then reposts itself one second later on the fragment's handler. At zero it stops the
 * round, locks the answer buttons and shows the final score. It then writes the history, the
 * all-time best and today's best to the color_match_records preferences in one batch, refreshes
 * the stats and launches saveAgilityActivity.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import com.obvetro.grownup.R
import com.obvetro.grownup.utils.ColorMatchRecordManager
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// 计时器
internal class ColorMatchTimerRunnable(private val fragment: ColorMatchGameDialogFragment): Runnable {
    override fun run() {
        if (fragment.remainingSeconds > 0) {
            fragment.remainingSeconds--
            fragment.tvTimer.text = fragment.remainingSeconds.toString()
            // Example: at 1 it shows 0 and reposts, so the round ends on the next tick, one second
            // after 0 appears.
            fragment.handler.postDelayed(this, 1000)
        } else {
            // 游戏结束
            fragment.isRunning = false
            // 游戏结束，移除计时器回调，防止后续任何调用
            fragment.timerRunnable?.let { fragment.handler.removeCallbacks(it) }
            fragment.setAnswerButtonsEnabled(false)
            fragment.btnStart.isEnabled = true

            // 修改提示文本为"结束"
            fragment.tvColorWord.text = "结束"
            fragment.tvColorWord.setTextColor(fragment.requireContext().getColor(R.color.md_theme_light_primary))
            fragment.tvQuestion.text = "最终得分: ${fragment.score}"

            // 保存记录
            fragment.context?.let { ctx ->
                val currentScore = fragment.score
                val prefs = ctx.getSharedPreferences("color_match_records", Context.MODE_PRIVATE)
                val editor = prefs.edit()

                // 更新历史记录（保留最近 50 条）
                val history = ColorMatchRecordManager.getHistory(ctx).toMutableList()
                history.add(currentScore)
                if (history.size > 50) {
                    // One removal per game keeps a 50-entry list at 50: adding the 51st score
                    // drops the oldest one, at index 0.
                    history.removeAt(0)
                }
                editor.putString("history", history.joinToString(","))

                // 更新历史最佳成绩
                val bestScore = prefs.getInt("best_score", -1)
                // Strictly greater, so tying the best writes nothing here.
                if (bestScore == -1 || currentScore > bestScore) {
                    editor.putInt("best_score", currentScore)
                    println("颜色匹配记录：更新历史最佳得分为${currentScore}分")
                }

                // 更新今日最佳成绩
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                val todayDate = prefs.getString("today_date", "")

                // A stored date that differs from today starts a new day, and the score replaces
                // today's best even when it is lower.
                if (todayDate != today) {
                    // 新的一天，重置今日最佳成绩
                    editor.putInt("today_best_score", currentScore)
                    editor.putString("today_date", today)
                    println("颜色匹配记录：更新今日最佳得分为${currentScore}分（新的一天）")
                } else {
                    // 同一天，比较成绩
                    val todayBestScore = ColorMatchRecordManager.getTodayBestScore(ctx)
                    // Strictly greater, so a tie leaves today's best untouched.
                    if (todayBestScore == -1 || currentScore > todayBestScore) {
                        editor.putInt("today_best_score", currentScore)
                        println("颜色匹配记录：更新今日最佳得分为${currentScore}分")
                    }
                }

                // Every edit above goes out in this single apply; its in-memory update is
                // immediate, so preference reads made afterwards see the new values.
                editor.apply()

                fragment.refreshStats()
            }

            // 保存活动记录到数据库并显示成绩反馈
            fragment.context?.let { ctx ->
                fragment.lifecycleScope.launch {
                    // Launched in lifecycleScope, so the save is cancelled if the fragment's
                    // lifecycle is destroyed first; it runs only after the preferences were
                    // applied.
                    fragment.saveAgilityActivity(ctx)
                }
            }
        }
    }
}
