/*
 * Room table row for a saved daily quote.
 */
package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Sync status is a plain string here, starting at "PENDING" with zero retries.
 */
@Entity 
data class FavoriteDailyQuote(
    @PrimaryKey val id: Long = 0,
    val quote: String,
    val author: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val syncStatus: String = "PENDING",
    val lastSyncAttempt: Long = 0,
    val syncRetryCount: Int = 0
)
