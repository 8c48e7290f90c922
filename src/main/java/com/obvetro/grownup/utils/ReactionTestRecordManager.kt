/*
 * Keeps reaction test averages in milliseconds in a private SharedPreferences file. saveRecord
 * appends each average to a comma-separated history and updates a dated today's best. The getters
 * parse these values back, using -1 for no record. Unlike the other record managers, its keys
 * carry no difficulty suffix, so all tests share one history.
 */
package com.obvetro.grownup.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ReactionTestRecordManager {
    
    private const val PREF_NAME = "reaction_test_records"
    private const val KEY_HISTORY = "history"
    private const val KEY_TODAY_BEST_AVG = "today_best_avg_time"
    private const val KEY_TODAY_DATE = "today_date"
    
    fun getHistory(context: Context): List<Long> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val historyStr = prefs.getString(KEY_HISTORY, "") ?: ""
        if (historyStr.isEmpty()) return emptyList()
        // Tokens that fail to parse are skipped instead of failing the whole read.
        return historyStr.split(",").mapNotNull { it.toLongOrNull() }
    }
    
    fun getTodayBestAvgTime(context: Context): Long {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val savedDate = prefs.getString(KEY_TODAY_DATE, "")
        // A best saved on an earlier day gives -1, so each day's best starts over.
        if (savedDate == today) {
            return prefs.getLong(KEY_TODAY_BEST_AVG, -1L)
        }
        return -1L
    }
    
    fun getBestAvgTime(context: Context): Long {
        val history = getHistory(context)
        // Lower is better, so the smallest stored average is the best one.
        return if (history.isEmpty()) -1L else history.minOrNull() ?: -1L
    }
    
    /** Keeps a finished test's average: in the history and, when faster, as today's best. */
    fun saveRecord(context: Context, avgTime: Long) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // The history is read and extended before the edit, so this average is written along with
        // all the earlier ones.
        val history = getHistory(context) + avgTime
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // When today's best is 250, a new average of 230 replaces it and 260 keeps 250. On the
        // first save of a day, the earlier day's value reads as -1, so the new average is stored.
        val todayBest = getTodayBestAvgTime(context)
        prefs.edit()
            .putString(KEY_HISTORY, history.joinToString(","))
            .putString(KEY_TODAY_DATE, today)
            .putLong(KEY_TODAY_BEST_AVG, if (todayBest == -1L || avgTime < todayBest) avgTime else todayBest)
            .apply()
    }

    fun formatTime(ms: Long): String {
        // This catches the -1 sentinel that the getters return when there is no record.
        if (ms < 0) return "--ms"
        return "${ms}ms"
    }
}
