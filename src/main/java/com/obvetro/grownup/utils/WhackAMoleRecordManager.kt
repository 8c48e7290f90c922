/*
 * Reads whack-a-mole hit-rate records from one private SharedPreferences file, keyed by
 * difficulty, and formats them for display. History is a comma-separated string of numbers, while
 * today's best and the overall best are floats; nothing here writes these keys, so the writer must
 * use the same key shapes.
 */
package com.obvetro.grownup.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 打地鼠记录管理器
 * 用于按难度存储和获取击中率记录
 */
object WhackAMoleRecordManager {
    
    private const val PREF_NAME = "whack_a_mole_records"
    
    /**
     * 获取单局游戏的历史记录列表（每局游戏的击中率）
     * 
     * @param context 上下文
     * @param difficulty 难度等级（1=初级, 2=中级, 3=高级）
     * @return 历史记录列表（每局游戏的击中率）
     */
    fun loadHistory(context: Context, difficulty: Int): List<Double> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val key = "difficulty_${difficulty}_history"
        val historyString = prefs.getString(key, "") ?: ""
        
        if (historyString.isEmpty()) {
            return emptyList()
        }
        
        // Unparsable entries are dropped silently: "50,abc,70.5" gives [50.0, 70.5].
        return historyString.split(",").mapNotNull { 
            it.toDoubleOrNull() 
        }
    }
    
    /**
     * 获取最大击中率
     */
    fun getMaxHitRate(context: Context, difficulty: Int): Double {
        val history = loadHistory(context, difficulty)
        // An empty history yields 0.0, which formatHitRate shows as "--".
        return if (history.isEmpty()) 0.0 else history.maxOrNull() ?: 0.0
    }
    
    /**
     * 获取当天的最佳击中率
     */
    fun getTodayBestHitRate(context: Context, difficulty: Int): Double {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // The day follows the default time zone and must match how the saved date string was
        // written.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val todayKey = "difficulty_${difficulty}_today_"
        
        val savedDate = prefs.getString("${todayKey}date", "")
        // A date from any other day reads as 0.0 rather than that day's best.
        return if (savedDate == today) {
            prefs.getFloat("${todayKey}best_hit_rate", 0.0f).toDouble()
        } else {
            0.0
        }
    }
    
    /**
     * 获取存储的最佳击中率
     */
    fun getStoredBestHitRate(context: Context, difficulty: Int): Double {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val key = "difficulty_${difficulty}_best_hit_rate"
        return prefs.getFloat(key, 0.0f).toDouble()
    }
    
    /**
     * 格式化击中率显示
     */
    fun formatHitRate(hitRate: Double): String {
        // Exactly 0.0 shows as "--", so a real 0% game looks like no record; 62.345 becomes
        // "62.3%".
        return if (hitRate == 0.0) "--" else String.format(Locale.getDefault(), "%.1f%%", hitRate)
    }
    
    /**
     * 获取难度标签
     */
    fun getDifficultyLabel(difficulty: Int): String {
        return when (difficulty) {
            1 -> "初级"
            2 -> "中级"
            3 -> "高级"
            else -> "未知"
        }
    }
}
