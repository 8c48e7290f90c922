/*
 * Room access to the single statistics row with id 1. The counters are bumped by SQL arithmetic
 * rather than read and rewritten in Kotlin. Both increments also stamp lastActiveTime, which
 * defaults to the current wall-clock milliseconds.
 */
package com.obvetro.grownup.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obvetro.grownup.data.model.UserStatistics

@Dao
interface UserStatisticsDao {
    
    @Query("SELECT * FROM user_statistics WHERE id = 1")
    fun getStatisticsLive(): LiveData<UserStatistics?>
    
    @Query("SELECT * FROM user_statistics WHERE id = 1")
    suspend fun getStatistics(): UserStatistics?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(statistics: UserStatistics)
    
    @Query("DELETE FROM user_statistics")
    suspend fun deleteAll()
    
    /**
     * Returns 0 or 1; the increment queries change nothing until the row has been inserted.
     */
    @Query("SELECT COUNT(*) FROM user_statistics WHERE id = 1")
    suspend fun exists(): Int
    
    @Query("UPDATE user_statistics SET totalActivities = totalActivities + 1, lastActiveTime = :time WHERE id = 1")
    suspend fun incrementTotalActivities(time: Long = System.currentTimeMillis())
    
    @Query("UPDATE user_statistics SET totalExp = totalExp + :exp, lastActiveTime = :time WHERE id = 1")
    suspend fun addTotalExp(exp: Int, time: Long = System.currentTimeMillis())
}
