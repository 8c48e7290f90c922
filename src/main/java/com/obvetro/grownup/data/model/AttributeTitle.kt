/*
 * Room entity for a leveled, named title tied to one AttributeType, recording whether and when it
 * was unlocked.
 */
package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class AttributeTitle(
    @PrimaryKey
    val id: Long = 0,
    val attributeType: AttributeType,
    val level: Int,
    val name: String,
    val icon: String,
    val description: String,
    val isUnlocked: Boolean = false,
    val unlockedTime: Long? = null
)
