package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 活动评论实体
 * 用于记录每个小活动的反馈评论
 */
@Entity
data class ActivityComment(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val activityText: String,     // 活动文本
    val attributeType: AttributeType,  // 活动类型
    val commentText: String,      // 评论内容
    val createdAt: Long = System.currentTimeMillis(), // 创建时间
    val syncStatus: SyncStatus = SyncStatus.PENDING,  // 同步状态
    val lastSyncAttempt: Long = 0,  // 最后同步尝试时间
    val syncRetryCount: Int = 0     // 同步重试次数
)
