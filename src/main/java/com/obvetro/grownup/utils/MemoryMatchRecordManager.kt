/*
 * Reads per-difficulty memory match records from a private SharedPreferences file and formats
 * second counts for display. Each key is a fixed prefix plus the difficulty string, so each
 * difficulty keeps separate values. History is a comma-separated string of integers, and the
 * overall best is its minimum. Today's best counts only while its stored date equals the current
 * date. In every getter -1 means no record, which formatTime shows as a placeholder.
 */
package com.obvetro.grownup.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MemoryMatchRecordManager {
    
    private const val PREF_NAME = "memory_match_records"
    private const val KEY_HISTORY = "history_"
    private const val KEY_TODAY_BEST = "today_best_time_"
    private const val KEY_TODAY_DATE = "today_date_"
    
    fun getHistory(context: Context, difficulty: String): List<Int> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val historyStr = prefs.getString(KEY_HISTORY + difficulty, "") ?: ""
        if (historyStr.isEmpty()) return emptyList()
        // Entries that do not parse are dropped, so "12,x,30" yields [12, 30].
        return historyStr.split(",").mapNotNull { it.toIntOrNull() }
    }
    
    fun getTodayBestTime(context: Context, difficulty: String): Int {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val savedDate = prefs.getString(KEY_TODAY_DATE + difficulty, "")
        if (savedDate == today) {
            return prefs.getInt(KEY_TODAY_BEST + difficulty, -1)
        }
        return -1
    }
    
    fun getBestTime(context: Context, difficulty: String): Int {
        val history = getHistory(context, difficulty)
        return if (history.isEmpty()) -1 else history.minOrNull() ?: -1
    }
    
    fun formatTime(seconds: Int): String {
        if (seconds < 0) return "--:--"
        // For example, 125 seconds gives 2 and 5, shown as "02:05".
        val mins = seconds / 60
        val secs = seconds % 60
        return String.format(Locale.getDefault(), "%02d:%02d", mins, secs)
    }
}
