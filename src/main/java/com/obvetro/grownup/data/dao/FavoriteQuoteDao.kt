package com.obvetro.grownup.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import com.obvetro.grownup.data.model.FavoriteQuote

/**
 * 收藏的名言数据访问接口
 */
@Dao
interface FavoriteQuoteDao {
    
    /**
     * 插入收藏的名言
     */
    @Insert
    suspend fun insert(quote: FavoriteQuote): Long
    
    /**
     * 删除收藏的名言
     */
    @Delete
    suspend fun delete(quote: FavoriteQuote)
    
    /**
     * 删除所有收藏的名言
     */
    @Query("DELETE FROM favorite_quotes")
    suspend fun deleteAll()
    
    /**
     * 根据ID删除收藏的名言
     */
    @Query("DELETE FROM favorite_quotes WHERE id = :id")
    suspend fun deleteById(id: Long)
    
    /**
     * 获取所有收藏的名言，按收藏时间降序排列
     */
    @Query("SELECT * FROM favorite_quotes ORDER BY favorited_date DESC")
    fun getAllQuotes(): LiveData<List<FavoriteQuote>>

    /**
     * 直接获取所有收藏的名言
     */
    @Query("SELECT * FROM favorite_quotes")
    suspend fun getAllQuotesDirect(): List<FavoriteQuote>
    
    /**
     * 根据属性类型获取收藏的名言 - 按收藏时间降序排列
     */
    @Query("SELECT * FROM favorite_quotes WHERE attribute_type = :attribute ORDER BY favorited_date DESC")
    fun getQuotesByAttribute(attribute: String): LiveData<List<FavoriteQuote>>
    
    /**
     * 根据收藏源获取收藏的名言 - 按收藏时间降序排列
     */
    @Query("SELECT * FROM favorite_quotes WHERE source = :source ORDER BY favorited_date DESC")
    fun getQuotesBySource(source: String): LiveData<List<FavoriteQuote>>
    
    /**
     * 获取所有名言来源类型的收藏 - 按收藏时间降序排列
     */
    @Query("SELECT * FROM favorite_quotes WHERE source = 'quote' ORDER BY favorited_date DESC")
    fun getQuotesByQuoteSource(): LiveData<List<FavoriteQuote>>

    /**
     * 根据收藏源直接获取收藏的名言
     */
    @Query("SELECT * FROM favorite_quotes WHERE source = :source")
    suspend fun getQuotesBySourceDirect(source: String): List<FavoriteQuote>
    
    /**
     * 获取名言总数
     */
    @Query("SELECT COUNT(*) FROM favorite_quotes")
    suspend fun getCount(): Int
    
    /**
     * 获取待同步的收藏名言记录
     */
    @Query("SELECT * FROM favorite_quotes WHERE sync_status = 'PENDING'")
    suspend fun getPendingSyncQuotes(): List<FavoriteQuote>
    
    /**
     * 获取同步失败的收藏名言记录
     */
    @Query("SELECT * FROM favorite_quotes WHERE sync_status = 'FAILED'")
    suspend fun getFailedSyncQuotes(): List<FavoriteQuote>
    
    /**
     * 更新同步状态
     */
    @Query("UPDATE favorite_quotes SET sync_status = :syncStatus, last_sync_time = :timestamp, sync_version = :syncVersion WHERE id = :id")
    suspend fun updateSyncStatus(id: Long, syncStatus: String, timestamp: Long, syncVersion: Int)
}
