/*
 * Room entity for one self-reflection entry: perspective, three answers, trait notes and optional
 * free text.
 */
package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * freeReflection alone is nullable; date and both trait fields must be supplied.
 */
@Entity
data class DailySelfReflection(
    @PrimaryKey val id: Long = 0,
    val date: String, // 日期
    val perspective: String = "GENERAL", // 反思视角
    val question1Answer: String = "", // 问题1答案
    val question2Answer: String = "", // 问题2答案
    val question3Answer: String = "", // 问题3答案
    val negativeTraits: String, // 负面特质描述
    val positiveTraits: String, // 正面特质描述
    val freeReflection: String?, // 自由反思描述
    val createdAt: Long = System.currentTimeMillis() // 创建时间
)
