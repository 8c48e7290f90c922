/*
 * Room entity holding one favorited activity: its text, attribute, experience gained and
 * timestamps, plus the same sync-tracking fields as ExampleUsage.
 */
package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Unlike ExampleUsage, attributeType is stored as a plain String, not as AttributeType.
 */
@Entity
data class FavoriteActivity(
    @PrimaryKey
    val id: Long = 0,
    val activityText: String,
    val attributeType: String, // 对应 AttributeType
    val expGained: Int,
    val iconRes: Int?,
    val recordTimestamp: Long,
    val favoriteTimestamp: Long = System.currentTimeMillis(),
    
    val syncStatus: SyncStatus = SyncStatus.PENDING,
    val lastSyncAttempt: Long = 0,
    val syncRetryCount: Int = 0
)
