/*
 * Room entity summarizing one day's experience, keyed by its date string, so each date holds one
 * row.
 */
package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Both timestamps default to construction time.
 */
@Entity
data class DailyExperience(
    @PrimaryKey
    val date: String, // 日期
    val totalExp: Int,
    val attributeExp: Map<String, Int>, // 每个属性的经验值
    val attributeActivityCount: Map<String, Int>, // 每个属性的活动数量
    val totalActivities: Int, // 总活动数量
    val timestamp: Long = System.currentTimeMillis(), // 记录时间戳
    val lastUpdated: Long = System.currentTimeMillis() // 最后更新时间戳
)
