/*
 * Room data access for the titles table, whose rows are looked up by level and carry an unlock
 * flag and an unlock time. Reads come as a Flow that re-emits on table changes, as a blocking
 * list, or as suspend lookups. The current title is the highest unlocked level, the next one is
 * the lowest locked level, and unlockTitle moves a row from the second group into the first.
 */
package com.obvetro.grownup.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.obvetro.grownup.data.model.Title
import kotlinx.coroutines.flow.Flow

@Dao
interface TitleDao {
    
    @Insert
    suspend fun insertTitle(title: Title)
    
    @Insert
    suspend fun insertTitles(titles: List<Title>)
    
    @Query("SELECT * FROM titles WHERE level = :level")
    suspend fun getTitleByLevel(level: Int): Title?
    
    @Query("SELECT * FROM titles ORDER BY level ASC")
    fun getAllTitles(): Flow<List<Title>>
    
    @Query("SELECT * FROM titles ORDER BY level ASC")
    fun getAllTitlesSync(): List<Title>
    
    /**
     * With levels 1 and 3 unlocked this returns 3; it returns null when none is unlocked.
     */
    @Query("SELECT * FROM titles WHERE isUnlocked = 1 ORDER BY level DESC LIMIT 1")
    suspend fun getCurrentTitle(): Title?
    
    @Query("SELECT * FROM titles WHERE isUnlocked = 1 ORDER BY level ASC")
    fun getUnlockedTitles(): Flow<List<Title>>
    
    /**
     * Returns null once every title is unlocked or when the table is empty.
     */
    @Query("SELECT * FROM titles WHERE isUnlocked = 0 ORDER BY level ASC LIMIT 1")
    suspend fun getNextUnlockableTitle(): Title?
    
    @Query("UPDATE titles SET isUnlocked = 1, unlockedTime = :time WHERE level = :level")
    suspend fun unlockTitle(level: Int, time: Long)
    
    /**
     * Returns null when no row has that level, which differs from false for a locked row.
     */
    @Query("SELECT isUnlocked FROM titles WHERE level = :level")
    suspend fun isTitleUnlocked(level: Int): Boolean?
    
    @Query("SELECT COUNT(*) FROM titles WHERE isUnlocked = 1")
    suspend fun getUnlockedTitleCount(): Int
    
    @Query("DELETE FROM titles")
    suspend fun deleteAll()
}
