package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * 活动示例实体
 */
@Entity
data class ActivityExample(
    @PrimaryKey
    val id: Long = 0,
    val attributeType: AttributeType,  // 活动类型
    val description: String,          // 活动描述
    val isDefault: Boolean = false,   // 是否为默认示例
    val category: String? = null,     // 活动分类
    val subcategory: String? = null,  // 活动子分类
    val timestamp: Long = System.currentTimeMillis() // 添加时间戳
) : Serializable
