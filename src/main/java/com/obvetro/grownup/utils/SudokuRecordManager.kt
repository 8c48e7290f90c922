/*
 * Reads sudoku times per difficulty from a private SharedPreferences file and formats them as
 * minutes and seconds. Keys are prefixes plus the difficulty string. Today's best time is returned
 * only when its stored date matches the current yyyy-MM-dd date. Otherwise the result is -1, which
 * formatTime shows as "--:--".
 */
package com.obvetro.grownup.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SudokuRecordManager {
    
    private const val PREF_NAME = "sudoku_records"
    private const val KEY_TODAY_BEST = "today_best_time_"
    private const val KEY_TODAY_DATE = "today_date_"
    
    fun getTodayBestTime(context: Context, difficulty: String): Int {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val savedDate = prefs.getString(KEY_TODAY_DATE + difficulty, "")
        // A date from an earlier day, or a missing one, falls through to -1.
        if (savedDate == today) {
            return prefs.getInt(KEY_TODAY_BEST + difficulty, -1)
        }
        return -1
    }
    
    fun formatTime(seconds: Int): String {
        if (seconds < 0) return "--:--"
        val mins = seconds / 60
        val secs = seconds % 60
        return String.format(Locale.getDefault(), "%02d:%02d", mins, secs)
    }
}
