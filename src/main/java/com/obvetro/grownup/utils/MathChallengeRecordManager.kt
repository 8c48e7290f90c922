/*
 * Reads math challenge results from the math_challenge_records preferences: a comma-separated
 * score history that is parsed and averaged, and a best score that counts only on the date it was
 * saved.
 */
package com.obvetro.grownup.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Locale

object MathChallengeRecordManager {
    // 格式化分数显示，0分显示为"--分"
    fun formatScore(score: Int): String {
        return if (score == 0) "--分" else "${score}分"
    }

    // 获取历史记录的平均分
    fun getTotalScore(context: Context): Int {
        val history = getHistory(context)
        return if (history.isNotEmpty()) {
            // The average is truncated, not rounded: [85, 90] gives 87.5, which returns 87.
            history.average().toInt()
        } else {
            0
        }
    }

    // 获取历史记录
    fun getHistory(context: Context): List<Int> {
        val prefs = context.getSharedPreferences("math_challenge_records", Context.MODE_PRIVATE)
        val historyStr = prefs.getString("history", "") ?: ""
        if (historyStr.isEmpty()) return emptyList()
        // Non-numeric entries are dropped without any error.
        return historyStr.split(",").mapNotNull { it.toIntOrNull() }
    }

    // 获取当日最佳分数
    fun getTodayBestScore(context: Context): Int {
        val prefs = context.getSharedPreferences("math_challenge_records", Context.MODE_PRIVATE)
        val todayDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(java.util.Date())
        val savedDate = prefs.getString("today_date", "")
        
        // Both dates are yyyy-MM-dd strings, so a best score saved yesterday reads as 0 today,
        // although it stays stored.
        return if (savedDate == todayDate) {
            prefs.getInt("today_best_score", 0)
        } else {
            0
        }
    }
}
