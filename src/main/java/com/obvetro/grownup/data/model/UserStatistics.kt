/*
 * Holds the single aggregate-statistics row (id 1) and handles its list of recent activity dates,
 * which is stored as a JSON array string. getRecentDatesAsList parses that string.
 * updateRecentDates builds on the parsed list and returns new JSON without changing the object, so
 * callers must store the result themselves, for example through copy.
 */
package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
data class UserStatistics(
    @PrimaryKey
    val id: Int = 1,
    val totalActivities: Int = 0, // 总活动次数
    val totalExp: Int = 0, // 累计经验
    val totalActivityDays: Int = 0, // 累计活动天数
    val maxDailyExp: Int = 0, // 一天最多获得的经验
    val currentStreakDays: Int = 0, // 连续活动天数
    val lastActivityDate: String = "", // 最后活动日期
    val recentActivityDates: String = "", // 最近活动日期列表 (JSON格式存储)
    val firstActivityDate: String = "", // 第一次活动日期
    val lastUpdated: Long = System.currentTimeMillis()
) : Serializable {
    
    companion object {
        fun createEmpty(): UserStatistics {
            return UserStatistics(
                id = 1,
                totalActivities = 0,
                totalExp = 0,
                totalActivityDays = 0,
                maxDailyExp = 0,
                currentStreakDays = 0,
                lastActivityDate = "",
                recentActivityDates = "[]",
                firstActivityDate = "",
                lastUpdated = System.currentTimeMillis()
            )
        }
    }
    
    /**
     * 获取平均每天经验值
     */
    fun getAvgExpPerDay(): Int {
        return if (totalActivityDays > 0) {
            // Integer division truncates, so 100 exp over 3 days gives 33.
            totalExp / totalActivityDays
        } else {
            0
        }
    }
    
    /**
     * 获取最近活动天数列表
     */
    fun getRecentDatesAsList(): List<String> {
        return try {
            // The empty default and the "[]" from createEmpty both give an empty list, and
            // malformed JSON is caught below and also gives one.
            if (recentActivityDates.isEmpty()) {
                emptyList()
            } else {
                val jsonArray = org.json.JSONArray(recentActivityDates)
                val dates = mutableListOf<String>()
                for (i in 0 until jsonArray.length()) {
                    dates.add(jsonArray.getString(i))
                }
                dates
            }
        } catch (e: Exception) {
            println("⚠️ 解析最近活动日期失败: ${e.message}")
            emptyList()
        }
    }
    
    /**
     * 更新最近活动天数列表（保持最近30个日期）
     */
    fun updateRecentDates(newDate: String): String {
        val currentDates = getRecentDatesAsList().toMutableList()
        
        // 如果日期不存在，则添加
        if (!currentDates.contains(newDate)) {
            currentDates.add(0, newDate) // 添加到列表开头
        }
        
        // 去重并按日期倒序，只保留最近30个日期
        val recentDates = currentDates.distinct().sortedDescending().take(30)
        
        return try {
            val jsonArray = org.json.JSONArray(recentDates)
            jsonArray.toString()
        } catch (e: Exception) {
            println("⚠️ 生成最近活动日期JSON失败: ${e.message}")
            "[]"
        }
    }
}
