/*
 * Drives the round's countdown and finishes the round when time runs out or running turns false.
 * While time remains, each run decrements remainingSeconds, refreshes the timer text and reposts
 * itself one second later. Otherwise it stops both loops, cancels every pending hide callback,
 * empties the cells and computes the hit rate. It then resets the status, start button and
 * instructions, and writes per-difficulty history, best and today's best to SharedPreferences.
 * Finally it launches saveAgilityActivity on the fragment's lifecycle scope.
 */
package com.obvetro.grownup.ui.games

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.utils.WhackAMoleRecordManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class StartGameRunnable(private val fragment: WhackAMoleGameDialogFragment) : Runnable {
    override fun run() {
        val h = fragment.handler
        // With the 45-second start, the ticks at 1 s to 45 s bring the count down to 0, and the
        // tick at 46 s takes the end branch.
        if (fragment.remainingSeconds > 0 && fragment.running) {
            fragment.remainingSeconds--
            fragment.updateTimerText()
            h.postDelayed(this, 1000)
        } else {
            // 游戏结束
            val p = fragment.activeMoles
            fragment.running = false
            fragment.startGameTask?.let { h.removeCallbacks(it) }
            // Removing both tasks drops any tick or spawn already posted; a spawn that still runs
            // sees running as false and does not repost.
            fragment.spawnMolesTask?.let { h.removeCallbacks(it) }
            // 移除所有活动地鼠的隐藏回调
            p.keys.toList().forEach { mole ->
                p[mole]?.let { h.removeCallbacks(it) }
            }
            // The map is cleared only after each hide runnable has been removed from the handler,
            // so no hide callback stays queued.
            p.clear()

            // 移除所有地鼠
            for (cell in fragment.moles) {
                // Removing the mole views frees every cell for the next round's availability
                // check.
                cell.removeAllViews()
            }

            // 计算最终击中率
            val finalHitRate = if (fragment.totalCount > 0) {
                // For example, 18 hits out of 24 spawns gives 75.0; with no spawns the rate is 0.0
                // instead of a division by zero.
                fragment.hitCount.toDouble() / fragment.totalCount * 100
            } else 0.0

            fragment.tvStatus.text = "挑战结束"
            fragment.btnStart.visibility = View.VISIBLE
            fragment.btnStart.text = "再来一次"
            fragment.tvInstructions.visibility = View.VISIBLE
            fragment.tvInstructions.text = "可切换难度获得不同挑战"

            // 保存记录到SharedPreferences
            fragment.context?.let { ctx ->
                val prefs = ctx.getSharedPreferences("whack_a_mole_records", android.content.Context.MODE_PRIVATE)
                val editor = prefs.edit()

                // Keys are namespaced by difficulty, so difficulty 2 writes
                // "difficulty_2_history", "difficulty_2_best_hit_rate" and so on.
                val diffKey = "difficulty_${fragment.difficulty}_"
                val history = WhackAMoleRecordManager.loadHistory(ctx, fragment.difficulty).toMutableList().apply {
                    add(finalHitRate)
                    val maxCount = 50
                    // A single add can exceed the cap of 50 by at most one, so removing the oldest
                    // entry once keeps the history at 50 or fewer.
                    if (size > maxCount) removeAt(0)
                }
                val historyString = history.joinToString(",")
                editor.putString(diffKey + "history", historyString)

                val storedBest = WhackAMoleRecordManager.getStoredBestHitRate(ctx, fragment.difficulty)
                if (finalHitRate > storedBest) {
                    editor.putFloat(diffKey + "best_hit_rate", finalHitRate.toFloat())
                    println("眼手配练习记录：${WhackAMoleRecordManager.getDifficultyLabel(fragment.difficulty)}难度更新历史最高击中率为${String.format("%.1f", finalHitRate)}%")
                }

                val todayDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                val lastSavedDate = prefs.getString(diffKey + "today_date", "")
                // A stored date different from today's local "yyyy-MM-dd" string means a new day.
                // In that case today's best is overwritten by this round's rate, whatever its
                // value.
                if (lastSavedDate != todayDate) {
                    editor.putFloat(diffKey + "today_best_hit_rate", finalHitRate.toFloat())
                    editor.putString(diffKey + "today_date", todayDate)
                    println("眼手配练习记录：${WhackAMoleRecordManager.getDifficultyLabel(fragment.difficulty)}难度新的一天，保存今日最高击中率为${String.format("%.1f", finalHitRate)}%")
                } else {
                    val todayBest = WhackAMoleRecordManager.getTodayBestHitRate(ctx, fragment.difficulty)
                    if (finalHitRate > todayBest) {
                        editor.putFloat(diffKey + "today_best_hit_rate", finalHitRate.toFloat())
                        println("眼手配练习记录：${WhackAMoleRecordManager.getDifficultyLabel(fragment.difficulty)}难度更新今日最高击中率为${String.format("%.1f", finalHitRate)}%")
                    }
                }

                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply()

                // 刷新记录显示
                fragment.refreshRecordViews()
            }

            // 保存记录并给予经验值
            fragment.context?.let { ctx ->
                fragment.lifecycleScope.launch {
                    // The coroutine runs after this method returns, by which point the records
                    // above have already been written.
                    fragment.saveAgilityActivity(ctx, finalHitRate)
                }
            }
        }
    }
}
