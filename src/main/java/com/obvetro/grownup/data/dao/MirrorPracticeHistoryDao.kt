/*
 * Room data access for the mirror_practice_history table, using suspend calls only, with no
 * observable stream. insert uses REPLACE, so a record whose id already exists overwrites that row;
 * insert therefore serves for both adding and updating.
 */
package com.obvetro.grownup.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.obvetro.grownup.data.model.MirrorPracticeRecord

/**
 * 镜子练习历史数据访问对象
 */
@Dao
interface MirrorPracticeHistoryDao {
    
    /**
     * Sorts newest first by timestamp and loads the whole table at once, with no paging.
     */
    @Query("SELECT * FROM mirror_practice_history ORDER BY timestamp DESC")
    suspend fun getAllHistory(): List<MirrorPracticeRecord>
    
    /**
     * Gives null when no row has this id.
     */
    @Query("SELECT * FROM mirror_practice_history WHERE id = :id")
    suspend fun getHistoryById(id: Long): MirrorPracticeRecord?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: MirrorPracticeRecord): Long
    
    /**
     * Removes the row whose primary key matches the record's; the other fields play no part.
     */
    @Delete
    suspend fun delete(record: MirrorPracticeRecord)
    
    /**
     * Deletes by id without first loading the record. An id with no row leaves the table
     * unchanged.
     */
    @Query("DELETE FROM mirror_practice_history WHERE id = :id")
    suspend fun deleteById(id: Long)
    
    @Query("DELETE FROM mirror_practice_history")
    suspend fun deleteAll()
    
    /**
     * Counts every row, the same set that getAllHistory loads.
     */
    @Query("SELECT COUNT(*) FROM mirror_practice_history")
    suspend fun getCount(): Int
}
