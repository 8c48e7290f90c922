/*
 * Drives the click-speed round one second at a time. Each run either counts remainingSeconds down
 * and reposts itself on the fragment's handler, or closes the round once the count has reached
 * zero. Closing the round takes the final rate as clicks over 10 seconds, updates the status and
 * the click area, saves the history, the best and today's best into click_speed_records, and then
 * refreshes the shown records. A coroutine on the fragment's lifecycleScope then adds agility
 * experience through ExperienceManager and posts a GameResultRunnable half a second later.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import android.graphics.Color
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.utils.ClickSpeedRecordManager
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.ToolIconMapper
import kotlinx.coroutines.launch

class CountdownTask(private val fragment: ClickSpeedGameDialogFragment) : Runnable {
    override fun run() {
        fragment.apply {
            // Ten decrements take remainingSeconds from 10 to 0, and the round closes on the run
            // after that, which finds it at 0.
            if (remainingSeconds > 0) {
                remainingSeconds--
                updateTimer()
                handler.postDelayed(this@CountdownTask, 1000)
            } else {
                // Clearing running lets the next tap start a new round, and removeCallbacks drops
                // any other queued post of this task.
                running = false
                countdownTask?.let { handler.removeCallbacks(it) }

                // For example, 73 clicks gives 7.30.
                val cps = clickCount / 10.0

                tvStatus.text = "结束"
                tvCPS.text = String.format("%.2f CPS", cps)
                clickArea.setCardBackgroundColor(Color.parseColor("#9C27B0"))

                context?.let { ctx ->
                    val prefs = ctx.getSharedPreferences("click_speed_records", Context.MODE_PRIVATE)
                    val editor = prefs.edit()

                    val history = ClickSpeedRecordManager.getHistory(ctx).toMutableList()
                    history.add(cps)
                    // Keeps at most 50 entries by dropping the oldest first.
                    if (history.size > 50) {
                        history.removeAt(0)
                    }

                    editor.putString("history", history.joinToString(","))

                    // The best is stored as a Float, so this compares against the float-rounded
                    // previous best.
                    val bestCps = prefs.getFloat("best_cps", 0f).toDouble()
                    if (cps > bestCps) {
                        editor.putFloat("best_cps", cps.toFloat())
                        println("手速点击记录：更新历史最高CPS为${String.format("%.2f", cps)}")
                    }

                    val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                        .format(java.util.Date())
                    val storedDate = prefs.getString("today_date", "")

                    // A stored date that differs from today, including the empty default before
                    // any round has been saved, makes this round today's best outright.
                    if (storedDate != today) {
                        editor.putFloat("today_best_cps", cps.toFloat())
                        editor.putString("today_date", today)
                        println("手速点击记录：新的一天，保存今日最高CPS为${String.format("%.2f", cps)}")
                    } else {
                        val todayBestCps = ClickSpeedRecordManager.getTodayBestCps(ctx)
                        if (cps > todayBestCps) {
                            editor.putFloat("today_best_cps", cps.toFloat())
                            println("手速点击记录：更新今日最高CPS为${String.format("%.2f", cps)}")
                        }
                    }

                    // apply() updates the in-memory preferences at once, so the best_cps that
                    // refreshRecords reads already includes this round.
                    editor.apply()
                    refreshRecords()
                }

                context?.let { ctx ->
                    lifecycleScope.launch {
                        try {
                            val averageCps = ClickSpeedRecordManager.getBestCps(ctx)
                            // Experience is 1 when getBestCps returns 0.0 or when cps is at least
                            // that value, and 0 otherwise; for example, 5.5 against 6.0 earns
                            // nothing.
                            val experienceValue = if (averageCps == 0.0) {
                                1
                            } else {
                                if (cps < averageCps) 0 else 1
                            }

                            val speed = ClickSpeedRecordManager.getBestCps(ctx)
                            val activityName = "手速点击挑战，CPS: ${String.format("%.2f", cps)}，总点击${clickCount}次"

                            if (experienceValue > 0) {
                                val iconResId = ToolIconMapper.getToolIcon(activityName)
                                ExperienceManager.addExperience(
                                    ctx, AttributeType.AGILITY, activityName, experienceValue, iconResId)
                            } else {
                                println("手速点击完成，但未达到平均水平，不给予经验值")
                            }

                            // The flag passed here is true only when experience was earned, and
                            // speed comes from a second getBestCps read.
                            handler.postDelayed(GameResultRunnable(this@apply, cps, experienceValue, experienceValue != 0, speed, 0), 500)
                        } catch (e: Exception) {
                            println("保存活动记录失败: ${e.message}")
                        }
                    }
                }
            }
        }
    }
}
