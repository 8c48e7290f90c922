/*
 * Averages the stored scores for one challenge type, which are kept as a comma-separated string
 * under "<type>_all_records" in the fitness_challenge_records preferences.
 */
package com.obvetro.grownup.utils

import android.content.Context

object FitnessChallengeManager {
    // 获取所有记录的平均分
    fun getTotalScore(context: Context, challengeType: String): Double {
        val sharedPref = context.getSharedPreferences("fitness_challenge_records", Context.MODE_PRIVATE)
        val key = "${challengeType}_all_records"
        val allRecordsString = sharedPref.getString(key, "") ?: ""
        
        if (allRecordsString.isEmpty()) {
            return 0.0
        }
        
        // 解析所有记录（逗号分隔）
        val records = allRecordsString.split(",").mapNotNull { it.toIntOrNull() }
        
        // Entries that are not integers are dropped, so "80,x,90" averages to 85.0, and a string
        // with no valid numbers returns 0.0.
        return if (records.isNotEmpty()) {
            // 返回所有记录的平均值
            records.average()
        } else {
            0.0
        }
    }
}
