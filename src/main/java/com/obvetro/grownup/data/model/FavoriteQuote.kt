/*
 * Room row for a saved quote, together with its activity and attribute type.
 */
package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Sync status uses the SyncStatus type here, not a plain string.
 */
@Entity
data class FavoriteQuote(
    @PrimaryKey val id: Long = 0,
    val quote: String,
    val source: String,
    val activityName: String,
    val attributeType: String,
    val timestamp: Long = System.currentTimeMillis(),
    val syncStatus: SyncStatus = SyncStatus.PENDING,
    val lastSyncAttempt: Long = 0,
    val syncRetryCount: Int = 0
)
