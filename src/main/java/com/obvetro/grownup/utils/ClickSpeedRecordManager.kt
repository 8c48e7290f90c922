/*
 * Reads the click-speed records from shared preferences, namely a comma-separated CPS history and
 * a day-stamped best, and formats CPS for display.
 */
package com.obvetro.grownup.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 手速点击记录管理器（"click_speed_records"：history、best_cps、today_best_cps、today_date）
 */
object ClickSpeedRecordManager {

    private const val PREF_NAME = "click_speed_records"

    // 获取历史记录（每局 CPS，最近 50 局）
    fun getHistory(context: Context): List<Double> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val historyStr = prefs.getString("history", "") ?: ""
        // A missing or empty history gives an empty list, and entries that don't parse as numbers
        // are dropped.
        if (historyStr.isEmpty()) return emptyList()
        return historyStr.split(",").mapNotNull { it.toDoubleOrNull() }
    }

    // 获取当日最高 CPS，不是今天保存的记为 0
    fun getTodayBestCps(context: Context): Double {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // The best is stored as a Float and widened to Double; a saved date other than today, or
        // no date, gives 0.0.
        return if (prefs.getString("today_date", "") == today) prefs.getFloat("today_best_cps", 0f).toDouble() else 0.0
    }

    // 获取历史记录的平均 CPS（无记录时为 0）
    fun getBestCps(context: Context): Double {
        // Returns the mean of the stored history, for example 5.0, 6.0 and 7.0 give 6.0.
        val history = getHistory(context)
        // An empty history yields 0.0, which formatCps shows as "--".
        return if (history.isEmpty()) 0.0 else history.average()
    }

    // 格式化 CPS 显示，0 显示为 "--"
    fun formatCps(cps: Double): String = if (cps == 0.0) "--" else String.format(Locale.getDefault(), "%.2f", cps)
}
