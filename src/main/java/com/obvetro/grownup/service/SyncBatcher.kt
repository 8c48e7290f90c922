/*
 * Debounces sync requests: each scheduleBatchSync call restarts a 500 ms timer on an IO scope.
 * When the timer fires, the queued entries in pendingItems are copied, cleared and sent together
 * to DataSyncService.batchSyncNonListData, and the outcome is only logged.
 */
package com.obvetro.grownup.service

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 同步批处理器 - 合并相同实体的顺序请求
 */
class SyncBatcher(private val service: DataSyncService) {
    /**
     * Keyed by string, so a later value for the same key replaces the earlier one before the batch
     * is sent.
     */
    val pendingItems = mutableMapOf<String, Any>()
    private var scheduledJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    companion object

    /// 执行批量同步
    private suspend fun executeBatchSync() {
        // Copying and clearing under the lock means entries added afterwards wait for the next
        // batch; an empty map returns without calling the service.
        val items = synchronized(pendingItems) {
            if (pendingItems.isEmpty()) return
            val copy = pendingItems.toMap()
            pendingItems.clear()
            copy
        }

        Log.d(
            "SyncBatcher",
            "📦 开始批量同步 ${items.size} 项数据: ${items.keys.joinToString(", ")}"
        )

        try {
            // ⚠️ batchSyncNonListData 是 suspend 函数，直接调用
            service.batchSyncNonListData(items)
                .onSuccess { Log.d("SyncBatcher", "✅ 批量同步成功") }
                .onFailure { e -> Log.e("SyncBatcher", "❌ 批量同步失败: ${e.message}", e) }
        } catch (e: Exception) {
            Log.e("SyncBatcher", "❌ 批量同步异常", e)
        }
    }

    /// 调度批量同步
    fun scheduleBatchSync() {
        // Cancelling the pending job restarts the delay, so a burst of calls 100 ms apart produces
        // one sync 500 ms after the last call.
        scheduledJob?.cancel()
        scheduledJob = scope.launch {
            delay(500)
            executeBatchSync()
        }
    }
}
