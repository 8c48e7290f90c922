/*
 * Room data access for the daily_self_reflections table. getAllReflections returns LiveData, which
 * emits again when the table changes; every other method is a suspend call that runs once. A
 * single reflection_date can hold several rows, told apart by perspective and by timestamp.
 */
package com.obvetro.grownup.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.obvetro.grownup.data.model.DailySelfReflection

/**
 * 每日自我反思数据访问接口
 */
@Dao
interface DailySelfReflectionDao {
    
    /**
     * Rows are sorted on the stored reflection_date value only. Rows that share a date come back
     * in no set order.
     */
    @Query("SELECT * FROM daily_self_reflections ORDER BY reflection_date DESC")
    fun getAllReflections(): LiveData<List<DailySelfReflection>>
    
    /**
     * Gives null when the date has no row. When the date holds several rows, Room returns the
     * first row the query yields, and the query sets no order. Use getAllByDate to get all of
     * them, newest timestamp first.
     */
    @Query("SELECT * FROM daily_self_reflections WHERE reflection_date = :date")
    suspend fun getByDate(date: String): DailySelfReflection?

    @Query("SELECT * FROM daily_self_reflections WHERE id = :id")
    suspend fun getById(id: Long): DailySelfReflection?

    @Query("SELECT * FROM daily_self_reflections WHERE reflection_date = :date ORDER BY timestamp DESC")
    suspend fun getAllByDate(date: String): List<DailySelfReflection>

    /**
     * LIMIT 1 returns at most one row for a date and perspective pair, or null when none matches.
     */
    @Query("SELECT * FROM daily_self_reflections WHERE reflection_date = :date AND perspective = :perspective LIMIT 1")
    suspend fun getByDateAndPerspective(date: String, perspective: String): DailySelfReflection?
    
    @Query("SELECT * FROM daily_self_reflections ORDER BY reflection_date DESC LIMIT :limit")
    suspend fun getRecentReflections(limit: Int): List<DailySelfReflection>
    
    /**
     * With Room's default ABORT strategy, a row whose id already exists fails instead of being
     * replaced. The result is the new row id.
     */
    @Insert
    suspend fun insert(reflection: DailySelfReflection): Long
    
    /**
     * Matches the row by primary key. If no row matches, nothing changes.
     */
    @Update
    suspend fun update(reflection: DailySelfReflection)
    
    @Delete
    suspend fun delete(reflection: DailySelfReflection)
    
    @Query("DELETE FROM daily_self_reflections")
    suspend fun deleteAll()
    
    /**
     * Counts distinct dates, so a date holding several reflections adds only one.
     */
    @Query("SELECT COUNT(DISTINCT reflection_date) FROM daily_self_reflections")
    suspend fun getTotalDays(): Int
    
    /**
     * For a page index p, the caller passes offset = p × pageSize. For example, page 2 with
     * pageSize 20 reads rows 40 to 59.
     */
    @Query("SELECT * FROM daily_self_reflections ORDER BY reflection_date DESC LIMIT :pageSize OFFSET :offset")
    suspend fun getReflectionsPaged(pageSize: Int, offset: Int): List<DailySelfReflection>
}
