package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 称号数据类
 */
@Entity
data class Title(
    @PrimaryKey
    val id: Long = 0,
    val level: Int,
    val name: String,
    val icon: String,
    val description: String,
    val isUnlocked: Boolean = false,
    val unlockedTime: Long? = null
)
