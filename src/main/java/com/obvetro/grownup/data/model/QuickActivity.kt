package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

// 快速活动模型
@Entity
data class QuickActivity(
    @PrimaryKey
    val id: Long = 0,
    val attributeType: AttributeType,
    val description: String,
    val expGained: Int,
    val iconRes: Int? = null, // 图标资源ID，可选
    val sortOrder: Int = 0, // 排序顺序
    val timestamp: Long = System.currentTimeMillis()
) : Serializable
