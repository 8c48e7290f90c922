/*
 * Wraps UserStatisticsDao so that each suspend read or write runs on Dispatchers.IO, while the
 * LiveData getter is passed straight through from the DAO. getOrCreateStatistics lazily seeds an
 * empty record, so callers get a non-null value. Writes stay in the local database and are only
 * logged to stdout.
 */
package com.obvetro.grownup.data.repository

import androidx.lifecycle.LiveData
import com.obvetro.grownup.data.dao.UserStatisticsDao
import com.obvetro.grownup.data.model.UserStatistics
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.service.SyncBatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 用户统计数据仓库
 */
class UserStatisticsRepository(
    private val userStatisticsDao: UserStatisticsDao,
    private val dataSyncService: DataSyncService? = null,  // 可选的DataSyncService
    private val syncBatcher: com.obvetro.grownup.service.SyncBatcher? = null  // 同步批处理器
) {

    /**
     * 获取统计数据（LiveData）
     */
    fun getStatisticsLive(): LiveData<UserStatistics?> = userStatisticsDao.getStatisticsLive()

    /**
     * 获取统计数据
     */
    suspend fun getStatistics(): UserStatistics? = withContext(Dispatchers.IO) {
        // Returns null when no statistics row has been stored yet.
        userStatisticsDao.getStatistics()
    }

    /**
     * 检查统计数据是否存在
     */
    suspend fun exists(): Boolean = withContext(Dispatchers.IO) {
        // The DAO returns a row count, so any positive count means a record is present.
        userStatisticsDao.exists() > 0
    }

    /**
     * 获取或创建统计数据
     */
    suspend fun getOrCreateStatistics(): UserStatistics {
        return withContext(Dispatchers.IO) {
            // When no row exists, a record from createEmpty is stored, and that same object is
            // returned to the caller.
            userStatisticsDao.getStatistics() ?: UserStatistics.createEmpty().also {
                userStatisticsDao.insertOrUpdate(it)
            }
        }
    }

    /**
     * 插入或更新统计数据
     * 统计数据仅保存在本地
     */
    suspend fun insertOrUpdate(statistics: UserStatistics) {
        // The write goes only to the local DAO; the println afterwards reports total activities,
        // total experience and current streak days.
        withContext(Dispatchers.IO) {
            // 1. 先保存到本地
            userStatisticsDao.insertOrUpdate(statistics)

            // 2. 统计数据仅本地维护，打印更新日志
            println("📊 统计数据已更新（仅本地）: 活动总数=${statistics.totalActivities}, 总经验=${statistics.totalExp}, 连续天数=${statistics.currentStreakDays}")
        }
    }

    /**
     * 删除统计数据
     */
    suspend fun deleteAll() {
        // Removes every statistics row; a later getOrCreateStatistics call will recreate an empty
        // one.
        withContext(Dispatchers.IO) {
            userStatisticsDao.deleteAll()
        }
    }
}
