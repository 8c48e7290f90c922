/*
 * Keeps the single best 2048 score in the game_2048_records preferences, reading 0 until a score
 * is saved.
 */
package com.obvetro.grownup.utils

import android.content.Context

object Game2048RecordManager {
    /**
     * 获取历史最高分数
     */
    fun getHighScore(context: Context): Int {
        val prefs = context.getSharedPreferences("game_2048_records", Context.MODE_PRIVATE)
        return prefs.getInt("high_score", 0)
    }
    
    /**
     * 保存分数（只有当分数高于历史最高分数时才更新）
     */
    fun saveHighScore(context: Context, score: Int) {
        val prefs = context.getSharedPreferences("game_2048_records", Context.MODE_PRIVATE)
        val currentHigh = getHighScore(context)
        // Only a strictly higher score is written, so a tie or any score of 0 or below leaves the
        // stored value unchanged; apply() saves asynchronously.
        if (score > currentHigh) {
            prefs.edit().putInt("high_score", score).apply()
            println("2048记录：更新历史最高分数为${score}分")
        }
    }
}
