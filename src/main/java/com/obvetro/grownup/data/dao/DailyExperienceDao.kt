/*
 * Keeps per-date experience totals in daily_experience. insertOrUpdate writes a whole row and
 * replaces any conflicting one. updateTotalExp and updateAttributeExp change fields of an existing
 * date only and do nothing when that date has no row, so a row must be inserted first.
 */
package com.obvetro.grownup.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.obvetro.grownup.data.model.DailyExperience

import kotlinx.coroutines.flow.Flow

/**
 * 每日经验数据访问对象
 */
@Dao
interface DailyExperienceDao {
    
    // 基础CRUD操作
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(experience: DailyExperience)
    
    /**
     * Null when no row exists for the date.
     */
    @Query("SELECT * FROM daily_experience WHERE date = :date")
    suspend fun getByDate(date: String): DailyExperience?
    
    @Query("SELECT * FROM daily_experience ORDER BY date DESC")
    fun getAllFlow(): Flow<List<DailyExperience>>
    
    /**
     * Oldest first, unlike getAllFlow, which lists the newest first.
     */
    @Query("SELECT * FROM daily_experience ORDER BY date ASC")
    suspend fun getAll(): List<DailyExperience>
    
    @Query("DELETE FROM daily_experience")
    suspend fun deleteAll()
    
    /**
     * Removes only the row whose date string matches exactly.
     */
    @Query("DELETE FROM daily_experience WHERE date = :date")
    suspend fun deleteByDate(date: String)
    
    // 更新方法
    @Query("UPDATE daily_experience SET totalExp = :totalExp, updatedAt = :timestamp WHERE date = :date")
    suspend fun updateTotalExp(date: String, totalExp: Int, timestamp: Long = System.currentTimeMillis())
    
    /**
     * Room binds the map through a type converter, so the stored form is whatever that converter
     * writes; the timestamp default is evaluated at each call.
     */
    @Query("UPDATE daily_experience SET attributeExp = :attributeExp, updatedAt = :timestamp WHERE date = :date")
    suspend fun updateAttributeExp(date: String, attributeExp: Map<String, Int>, timestamp: Long = System.currentTimeMillis())
    
    // 统计查询
    @Query("SELECT MAX(totalExp) FROM daily_experience")
    suspend fun getMaxDailyExp(): Int?
    
    @Query("SELECT SUM(totalExp) FROM daily_experience")
    suspend fun getTotalExp(): Int?
    
    @Query("SELECT COUNT(*) FROM daily_experience WHERE totalExp > 0")
    suspend fun getActiveDays(): Int
    
    // 日期范围查询
    @Query("SELECT * FROM daily_experience WHERE date BETWEEN :startDate AND :endDate ORDER BY date ASC")
    suspend fun getByDateRange(startDate: String, endDate: String): List<DailyExperience>
    
    // 获取最近的日经验记录
    @Query("SELECT * FROM daily_experience ORDER BY date DESC LIMIT :days")
    suspend fun getRecentDays(days: Int): List<DailyExperience>
    
    // 获取记录总数
    @Query("SELECT COUNT(*) FROM daily_experience")
    suspend fun getCount(): Int
}
