/*
 * Retries failed syncs of favorite quotes and activity comments, either once on demand or in a
 * background loop every 30 minutes. One process-wide instance is shared through getInstance and
 * holds the application context. Each retry pass builds its own database handle, preferences,
 * DataSyncService and repositories, then retries quotes before comments.
 */
package com.obvetro.grownup.service

import android.content.Context
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.ActivityCommentRepository
import com.obvetro.grownup.data.repository.FavoriteQuoteRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 同步重试任务管理器
 * 负责定期重试失败的同步操作
 */
class SyncRetryManager(private val context: Context) {
    
    /**
     * Makes repeated startPeriodicRetry calls start only one loop, and the loop keeps running only
     * while this stays true.
     */
    private var periodicRetryStarted = false
    
    companion object {
        // 重试间隔：30 分钟
        private const val RETRY_INTERVAL = 30 * 60 * 1000L

        @Volatile
        private var INSTANCE: SyncRetryManager? = null
        
        fun getInstance(context: Context): SyncRetryManager {
            // Double-checked locking: the volatile read skips the lock once the instance is set,
            // and the second check inside synchronized stops two threads from each creating an
            // instance.
            return INSTANCE ?: synchronized(this) {
                // Keeps the application context rather than the caller's, so an activity passed in
                // is not held by the singleton.
                INSTANCE ?: SyncRetryManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
    
    /**
     * 重试失败的同步操作
     * 重试收藏名言和活动评论的同步
     */
    suspend fun retryFailedSyncs() {
        println("🔄 开始执行同步重试任务")
        
        // 获取数据库实例
        val database = AppDatabase.getDatabase(context)
        val userPreferences = UserPreferences(context)
        
        // 创建数据同步服务
        val dataSyncService = DataSyncService(context, userPreferences)
        
        // 重试收藏名言同步
        val favoriteQuoteRepository = FavoriteQuoteRepository(database.favoriteQuoteDao(), dataSyncService)
        // If this throws, the comment retry below is skipped for this pass; the periodic loop
        // catches the exception and tries again after the next interval.
        favoriteQuoteRepository.retrySyncFailedQuotes()
        
        // 重试活动评论同步
        val activityCommentRepository = ActivityCommentRepository(database.activityCommentDao(), dataSyncService)
        activityCommentRepository.retrySyncFailedComments()
        
        println("✅ 同步重试任务执行完成")
    }
    
    /**
     * 获取待同步数据数量
     */
    suspend fun getPendingSyncCount(): Int {
        val database = AppDatabase.getDatabase(context)
        val quoteDao = database.favoriteQuoteDao()
        val commentDao = database.activityCommentDao()
        
        val pendingQuotes = quoteDao.getPendingSyncQuotes()
        val pendingComments = commentDao.getPendingSyncComments()
        
        // Sums the sizes of both pending lists, so 3 pending quotes and 2 pending comments give 5.
        return pendingQuotes.size + pendingComments.size
    }
    
    /**
     * 启动定期重试任务
     */
    fun startPeriodicRetry() {
        if (periodicRetryStarted) {
            println("⚠️ 同步重试任务已经在运行中")
            return
        }
        
        periodicRetryStarted = true
        println("🚀 启动同步重试任务，间隔: 30 分钟")
        
        // 在后台线程运行定期同步重试任务
        CoroutineScope(Dispatchers.IO).launch {
            // The first retry runs as soon as the loop starts, and each later pass waits
            // RETRY_INTERVAL, which is 30 × 60 × 1000 = 1,800,000 ms.
            while (periodicRetryStarted) {
                try {
                    // 执行重试
                    retryFailedSyncs()
                } catch (e: Exception) {
                    println("❌ 同步重试任务执行失败: ${e.message}")
                }
                
                // 等待30分钟
                delay(RETRY_INTERVAL)
            }
        }
    }
}
