/*
 * Stores leveled titles per attribute in attribute_titles and tracks which of them are unlocked.
 * The current title is the highest unlocked level and the next goal is the lowest locked one;
 * unlockTitle flips a row by attribute and level, so both lookups shift after it runs. Flow
 * queries re-emit whenever the table changes.
 */
package com.obvetro.grownup.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.obvetro.grownup.data.model.AttributeTitle
import com.obvetro.grownup.data.model.AttributeType

import kotlinx.coroutines.flow.Flow

/**
 * 属性称号数据访问对象
 */
@Dao
interface AttributeTitleDao {
    
    @Query("SELECT * FROM attribute_titles ORDER BY attributeType, level")
    fun getAllAttributeTitles(): Flow<List<AttributeTitle>>
    
    /**
     * Neither suspend nor Flow, so it blocks the calling thread; Room rejects it on the main
     * thread unless the database allows main-thread queries.
     */
    @Query("SELECT * FROM attribute_titles ORDER BY attributeType, level")
    fun getAllAttributeTitlesSync(): List<AttributeTitle>

    @Query("SELECT * FROM attribute_titles WHERE attributeType = :attributeType ORDER BY level")
    fun getTitlesByAttribute(attributeType: AttributeType): Flow<List<AttributeTitle>>
    
    @Query("SELECT * FROM attribute_titles WHERE attributeType = :attributeType AND level = :level")
    suspend fun getTitleByAttributeAndLevel(attributeType: AttributeType, level: Int): AttributeTitle?
    
    @Query("SELECT * FROM attribute_titles WHERE attributeType = :attributeType AND isUnlocked = 1 ORDER BY level DESC LIMIT 1")
    suspend fun getCurrentTitleByAttribute(attributeType: AttributeType): AttributeTitle?
    
    @Query("SELECT * FROM attribute_titles WHERE attributeType = :attributeType AND isUnlocked = 1 ORDER BY level")
    fun getUnlockedTitlesByAttribute(attributeType: AttributeType): Flow<List<AttributeTitle>>
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTitle(title: AttributeTitle)
    
    /**
     * REPLACE removes a conflicting row and inserts the given one, so that row's isUnlocked and
     * unlockedAt are overwritten by the inserted values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTitles(titles: List<AttributeTitle>)
    
    @Update
    suspend fun updateTitle(title: AttributeTitle)
    
    /**
     * Updates every row matching the attribute and level; calling it again overwrites unlockedAt
     * with the newer timestamp, and nothing changes if no such row exists.
     */
    @Query("UPDATE attribute_titles SET isUnlocked = 1, unlockedAt = :timestamp WHERE attributeType = :attributeType AND level = :level")
    suspend fun unlockTitle(attributeType: AttributeType, level: Int, timestamp: Long)
    
    @Query("DELETE FROM attribute_titles")
    suspend fun deleteAllTitles()
    
    @Query("SELECT COUNT(*) FROM attribute_titles WHERE attributeType = :attributeType AND isUnlocked = 1")
    suspend fun getUnlockedTitleCountByAttribute(attributeType: AttributeType): Int
    
    /**
     * Null once every title of the attribute is unlocked.
     */
    @Query("SELECT * FROM attribute_titles WHERE attributeType = :attributeType AND isUnlocked = 0 ORDER BY level LIMIT 1")
    suspend fun getNextUnlockableTitleByAttribute(attributeType: AttributeType): AttributeTitle?
    
    @Query("SELECT EXISTS(SELECT 1 FROM attribute_titles WHERE attributeType = :attributeType AND level = :level AND isUnlocked = 1)")
    suspend fun isTitleUnlocked(attributeType: AttributeType, level: Int): Boolean
}
