package com.obvetro.grownup.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import com.obvetro.grownup.data.model.FavoriteDailyQuote

/**
 * 收藏的每日一句数据访问接口
 */
@Dao
interface FavoriteDailyQuoteDao {
    
    /**
     * 插入收藏的每日一句
     */
    @Insert
    suspend fun insert(quote: FavoriteDailyQuote): Long
    
    /**
     * 删除收藏的每日一句
     */
    @Delete
    suspend fun delete(quote: FavoriteDailyQuote)
    
    /**
     * 删除所有收藏的每日一句
     */
    @Query("DELETE FROM favorite_daily_quotes")
    suspend fun deleteAll()
    
    /**
     * 根据ID删除收藏的每日一句
     */
    @Query("DELETE FROM favorite_daily_quotes WHERE id = :id")
    suspend fun deleteById(id: Long)
    
    /**
     * 获取所有收藏的每日一句，按收藏时间降序排列
     */
    @Query("SELECT * FROM favorite_daily_quotes ORDER BY timestamp DESC")
    fun getAllDailyQuotes(): LiveData<List<FavoriteDailyQuote>>
    
    /**
     * 直接获取所有收藏的每日一句（用于导出）
     */
    @Query("SELECT * FROM favorite_daily_quotes")
    suspend fun getAllDailyQuotesDirect(): List<FavoriteDailyQuote>
    
    /**
     * 根据名言文本查询收藏记录
     */
    @Query("SELECT * FROM favorite_daily_quotes WHERE quote = :quote LIMIT 1")
    suspend fun getByQuote(quote: String): FavoriteDailyQuote?
    
    /**
     * 获取收藏的每日一句总数
     */
    @Query("SELECT COUNT(*) FROM favorite_daily_quotes")
    suspend fun getCount(): Int
    
    /**
     * 获取待同步的收藏每日一句记录
     */
    @Query("SELECT * FROM favorite_daily_quotes WHERE syncStatus = 'PENDING'")
    suspend fun getPendingSyncDailyQuotes(): List<FavoriteDailyQuote>
    
    /**
     * 获取同步失败的收藏每日一句记录
     */
    @Query("SELECT * FROM favorite_daily_quotes WHERE syncStatus = 'FAILED'")
    suspend fun getFailedSyncDailyQuotes(): List<FavoriteDailyQuote>
    
    /**
     * 更新同步状态
     */
    @Query("UPDATE favorite_daily_quotes SET syncStatus = :syncStatus, lastSyncAttempt = :timestamp, syncRetryCount = :syncVersion WHERE id = :id")
    suspend fun updateSyncStatus(id: Long, syncStatus: String, timestamp: Long, syncVersion: Int)
}
