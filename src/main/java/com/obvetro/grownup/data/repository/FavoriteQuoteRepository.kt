/*
 * Keeps favorite quotes in the local database through the DAO and, when a sync service is given,
 * mirrors inserts and deletes to the server. Each write finishes locally first, then starts a
 * coroutine on the IO dispatcher that calls the service in the background. For uploads, that
 * coroutine writes the outcome back through updateSyncStatus. Reads pass straight through to the
 * DAO as LiveData or suspend calls. retrySyncFailedQuotes sends quotes marked failed again, using
 * the same success and failure bookkeeping as insert.
 */
package com.obvetro.grownup.data.repository

import androidx.lifecycle.LiveData
import com.obvetro.grownup.data.dao.FavoriteQuoteDao
import com.obvetro.grownup.data.model.FavoriteQuote
import com.obvetro.grownup.service.DataSyncService
import kotlinx.coroutines.launch

class FavoriteQuoteRepository(
    private val favoriteQuoteDao: FavoriteQuoteDao,
    private val dataSyncService: DataSyncService? = null
) {

    /**
     * A getter, so each access calls the DAO again and gets a new LiveData rather than a cached
     * one.
     */
    val allQuotes: LiveData<List<FavoriteQuote>> get() = favoriteQuoteDao.getAllQuotes()
    val quotesByQuoteSource: LiveData<List<FavoriteQuote>> get() = favoriteQuoteDao.getQuotesByQuoteSource()

    /**
     * Returns the local row id as soon as the DAO insert completes. The upload runs later in its
     * own coroutine, so callers cannot wait for or see the sync result.
     */
    suspend fun insert(quote: FavoriteQuote): Long {
        // 先保存到本地
        val id = favoriteQuoteDao.insert(quote)
        // The server receives this copy carrying the DAO's id, so both sides refer to the same
        // row.
        val quoteWithId = quote.copy(id = id)
        
        // 上传到服务器
        dataSyncService?.let { service ->
            // 在后台线程中上传
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                // Taken before the network call, so the stored timestamp marks when the attempt
                // started, not when it ended.
                val syncStartTime = System.currentTimeMillis()
                val result = service.addFavoriteQuote(quoteWithId)
                if (result.isSuccess) {
                    println("✅ 收藏金句同步成功: ${quote.quote}")
                    // 更新同步状态为成功
                    favoriteQuoteDao.updateSyncStatus(
                        id = id,
                        syncStatus = "SYNCED",
                        timestamp = syncStartTime,
                        syncVersion = 0
                    )
                } else if (result.isFailure) {
                    println("❌ 收藏金句同步失败: ${quote.quote} - ${result.exceptionOrNull()?.message}")
                    // 更新同步状态为失败
                    favoriteQuoteDao.updateSyncStatus(
                        id = id,
                        syncStatus = "FAILED",
                        timestamp = syncStartTime,
                        syncVersion = quoteWithId.syncRetryCount + 1
                    )
                }
            }
        }
        
        return id
    }

    /**
     * The server delete uses quote.id, so the quote passed in should carry the id the DAO
     * assigned. Failures are only logged and leave no status behind for a later retry.
     */
    suspend fun delete(quote: FavoriteQuote) {
        // 先从本地删除
        favoriteQuoteDao.delete(quote)
        
        // 删除服务器
        dataSyncService?.let { service ->
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                val result = service.deleteFavoriteQuote(quote.id)
                if (result.isSuccess) {
                    println("✅ 收藏金句删除同步成功: ${quote.quote}")
                } else if (result.isFailure) {
                    println("❌ 收藏金句删除同步失败: ${quote.quote} - ${result.exceptionOrNull()?.message}")
                }
            }
        }
    }

    /**
     * Same flow as delete, but needs only the id, so no full row has to be loaded first.
     */
    suspend fun deleteById(id: Long) {
        // 先从本地删除
        favoriteQuoteDao.deleteById(id)
        
        // 删除服务器
        dataSyncService?.let { service ->
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                val result = service.deleteFavoriteQuote(id)
                if (result.isSuccess) {
                    println("✅ 收藏金句删除同步成功: ID=$id")
                } else if (result.isFailure) {
                    println("❌ 收藏金句删除同步失败: ID=$id - ${result.exceptionOrNull()?.message}")
                }
            }
        }
    }

    fun getQuotesByAttribute(attributeType: String): LiveData<List<FavoriteQuote>> =
        favoriteQuoteDao.getQuotesByAttribute(attributeType)

    fun getQuotesBySource(source: String): LiveData<List<FavoriteQuote>> =
        favoriteQuoteDao.getQuotesBySource(source)

    suspend fun getCount(): Int = favoriteQuoteDao.getCount()
    
    suspend fun getPendingSyncQuotes(): List<FavoriteQuote> = favoriteQuoteDao.getPendingSyncQuotes()
    
    /**
     * Each failed quote gets its own coroutine, so the uploads run at the same time and this
     * returns before any of them finish.
     */
    suspend fun retrySyncFailedQuotes() {
        val failedQuotes = favoriteQuoteDao.getFailedSyncQuotes()
        println("🔄 开始重试同步失败的收藏金句，共 ${failedQuotes.size} 条")
        
        // Without a service only the count is logged and nothing is retried.
        dataSyncService?.let { service ->
            failedQuotes.forEach { quote ->
                kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                    val syncStartTime = System.currentTimeMillis()
                    val result = service.addFavoriteQuote(quote)
                    if (result.isSuccess) {
                        println("✅ 收藏金句重试同步成功: ${quote.quote}")
                        // 更新同步状态为成功
                        favoriteQuoteDao.updateSyncStatus(
                            id = quote.id,
                            syncStatus = "SYNCED",
                            timestamp = syncStartTime,
                            syncVersion = 0
                        )
                    } else if (result.isFailure) {
                        println("❌ 收藏金句重试同步失败: ${quote.quote} - ${result.exceptionOrNull()?.message}")
                        // 更新重试次数和状态
                        favoriteQuoteDao.updateSyncStatus(
                            id = quote.id,
                            syncStatus = "FAILED",
                            timestamp = syncStartTime,
                            syncVersion = quote.syncRetryCount + 1
                        )
                    }
                }
            }
        }
    }
}
