package com.obvetro.grownup.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Records of the colour match game, in the preferences "color_match_records" that
 * ColorMatchTimerRunnable writes (history, best_score, today_best_score, today_date).
 */
object ColorMatchRecordManager {

    private const val PREF_NAME = "color_match_records"

    fun getHistory(context: Context): List<Int> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val historyStr = prefs.getString("history", "") ?: ""
        if (historyStr.isEmpty()) return emptyList()
        return historyStr.split(",").mapNotNull { it.toIntOrNull() }
    }

    /** -1 when no game was played today. */
    fun getTodayBestScore(context: Context): Int {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        return if (prefs.getString("today_date", "") == today) prefs.getInt("today_best_score", -1) else -1
    }

    /** -1 when there is no record. */
    fun getBestScore(context: Context): Int =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt("best_score", -1)

    fun formatScore(score: Int): String = if (score < 0) "--分" else "${score}分"
}
