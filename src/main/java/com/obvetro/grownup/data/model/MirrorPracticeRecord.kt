/*
 * Room entity for one recorded mirror practice: its video URI, script title, timestamp and
 * duration.
 */
package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class MirrorPracticeRecord(
    @PrimaryKey
    val id: Long = 0L,
    val timestamp: Long,
    val videoUri: String,
    val scriptTitle: String,
    val duration: Int
)
