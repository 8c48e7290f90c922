/*
 * Keeps favorite daily quotes in the local database through the DAO and mirrors inserts and
 * deletes to the server through an optional DataSyncService. Each write finishes locally first,
 * then starts a separate IO coroutine that is not awaited, so callers get their result before the
 * server answers. Insert and retry write the outcome back through updateSyncStatus as "SYNCED" or
 * "FAILED", with the sync start time and a retry count. retrySyncFailedDailyQuotes resends the
 * rows that the DAO reports as failed.
 */
package com.obvetro.grownup.data.repository

import androidx.lifecycle.LiveData
import com.obvetro.grownup.data.dao.FavoriteDailyQuoteDao
import com.obvetro.grownup.data.model.FavoriteDailyQuote
import com.obvetro.grownup.service.DataSyncService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 收藏每日语录数据仓库
 */
class FavoriteDailyQuoteRepository(
    private val favoriteDailyQuoteDao: FavoriteDailyQuoteDao,
    private val dataSyncService: DataSyncService? = null
) {
    
    /**
     * 插入新的收藏每日语录
     */
    suspend fun insert(dailyQuote: FavoriteDailyQuote): Long {
        // The DAO returns the new row id, which identifies the row in every later status update.
        val id = favoriteDailyQuoteDao.insert(dailyQuote)
        // The copy carries the local id, so the server receives the same id the row has locally.
        val quoteWithId = dailyQuote.copy(id = id)
        
        // 异步同步到服务器
        dataSyncService?.let { service ->
            CoroutineScope(Dispatchers.IO).launch {
                // Taken before the network call, so the stored time marks when this attempt began,
                // not when it ended.
                val syncStartTime = System.currentTimeMillis()
                val result = service.addFavoriteDailyQuote(quoteWithId)
                result.fold(
                    onSuccess = {
                        println("✅ 收藏每日语录同步成功: ${dailyQuote.quote}")
                        favoriteDailyQuoteDao.updateSyncStatus(id, "SYNCED", syncStartTime, 0)
                    },
                    onFailure = { error ->
                        println("❌ 收藏每日语录同步失败: ${dailyQuote.quote} - ${error.message}")
                        val retryCount = quoteWithId.syncRetryCount + 1
                        favoriteDailyQuoteDao.updateSyncStatus(id, "FAILED", syncStartTime, retryCount)
                    }
                )
            }
        }
        
        // Returns as soon as the local insert is done; the launched sync may still be running or
        // may fail later.
        return id
    }
    
    /**
     * 删除收藏的每日语录
     */
    suspend fun delete(dailyQuote: FavoriteDailyQuote) {
        // The local row is removed before the server is told, so a failed server delete is only
        // printed and nothing marks it for retry.
        favoriteDailyQuoteDao.delete(dailyQuote)
        
        // 异步通知服务器删除
        dataSyncService?.let { service ->
            CoroutineScope(Dispatchers.IO).launch {
                val result = service.deleteFavoriteDailyQuote(dailyQuote.id)
                result.fold(
                    onSuccess = {
                        println("✅ 收藏每日语录删除同步成功: ${dailyQuote.quote}")
                    },
                    onFailure = { error ->
                        println("❌ 收藏每日语录删除同步失败: ${dailyQuote.quote} - ${error.message}")
                    }
                )
            }
        }
    }
    
    /**
     * 根据ID删除收藏的每日语录
     */
    suspend fun deleteById(id: Long) {
        // Same order as delete, but keyed only by id, so no quote text is available for the log
        // lines.
        favoriteDailyQuoteDao.deleteById(id)
        
        // 异步通知服务器删除
        dataSyncService?.let { service ->
            CoroutineScope(Dispatchers.IO).launch {
                val result = service.deleteFavoriteDailyQuote(id)
                result.fold(
                    onSuccess = {
                        println("✅ 收藏每日语录删除同步成功: ID=$id")
                    },
                    onFailure = { error ->
                        println("❌ 收藏每日语录删除同步失败: ID=$id - ${error.message}")
                    }
                )
            }
        }
    }
    
    /**
     * 获取所有收藏的每日语录
     */
    fun getAllDailyQuotes(): LiveData<List<FavoriteDailyQuote>> {
        // Returns the DAO's LiveData unchanged, so observers see later inserts and deletes without
        // polling.
        return favoriteDailyQuoteDao.getAllDailyQuotes()
    }
    
    /**
     * 获取所有收藏的每日语录（直接返回列表）
     */
    suspend fun getAllDailyQuotesDirect(): List<FavoriteDailyQuote> {
        return favoriteDailyQuoteDao.getAllDailyQuotesDirect()
    }
    
    /**
     * 根据语录文本获取收藏的每日语录
     */
    suspend fun getByQuote(quote: String): FavoriteDailyQuote? {
        return favoriteDailyQuoteDao.getByQuote(quote)
    }
    
    /**
     * 获取收藏每日语录总数
     */
    suspend fun getCount(): Int {
        return favoriteDailyQuoteDao.getCount()
    }
    
    /**
     * 获取待同步的收藏每日语录
     */
    suspend fun getPendingSyncDailyQuotes(): List<FavoriteDailyQuote> {
        return favoriteDailyQuoteDao.getPendingSyncDailyQuotes()
    }
    
    /**
     * 重试同步失败的收藏每日语录
     */
    suspend fun retrySyncFailedDailyQuotes() {
        // The failed list is read even when no sync service is set; in that case only the count is
        // printed and nothing is resent.
        val failedQuotes = favoriteDailyQuoteDao.getFailedSyncDailyQuotes()
        println("🔄 开始重试同步失败的收藏每日语录，共 ${failedQuotes.size} 条")
        
        dataSyncService?.let { service ->
            failedQuotes.forEach { quote ->
                CoroutineScope(Dispatchers.IO).launch {
                    val syncStartTime = System.currentTimeMillis()
                    val result = service.addFavoriteDailyQuote(quote)
                    result.fold(
                        onSuccess = {
                            println("✅ 收藏每日语录重试同步成功: ${quote.quote}")
                            favoriteDailyQuoteDao.updateSyncStatus(quote.id, "SYNCED", syncStartTime, 0)
                        },
                        onFailure = { error ->
                            println("❌ 收藏每日语录重试同步失败: ${quote.quote} - ${error.message}")
                            favoriteDailyQuoteDao.updateSyncStatus(quote.id, "FAILED", syncStartTime, quote.syncRetryCount + 1)
                        }
                    )
                }
            }
        }
    }
}
