/*
 * Wraps a FavoriteActivityDao so that reads pass through as LiveData or suspend results. Writes go
 * to the local store first and are then pushed to a DataSyncService when one is supplied. Each
 * push runs in a new coroutine on Dispatchers.IO, so the caller gets control back without waiting
 * for the remote call. After an insert or a retry is pushed, the outcome is written back through
 * updateSyncStatus as a status string, the start time and a retry count, while deletes only print
 * their outcome. retrySyncFailedActivities reads the failed rows and re-sends each one the same
 * way.
 */
package com.obvetro.grownup.data.repository

import androidx.lifecycle.LiveData
import com.obvetro.grownup.data.dao.FavoriteActivityDao
import com.obvetro.grownup.data.model.FavoriteActivity
import com.obvetro.grownup.service.DataSyncService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * dataSyncService defaults to null, and with null every write stays local and no sync status is
 * recorded.
 */
class FavoriteActivityRepository(
    private val favoriteActivityDao: FavoriteActivityDao,
    private val dataSyncService: DataSyncService? = null
) {
    fun getAllFavoriteActivities(): LiveData<List<FavoriteActivity>> =
        favoriteActivityDao.getAllFavoriteActivities()
    
    fun getTodayFavoriteActivities(): LiveData<List<FavoriteActivity>> =
        favoriteActivityDao.getTodayFavoriteActivities()
    
    fun getFavoriteActivitiesByAttribute(attributeType: String): LiveData<List<FavoriteActivity>> =
        favoriteActivityDao.getFavoriteActivitiesByAttribute(attributeType)
    
    fun getFavoriteActivitiesByDateRange(startTime: Long, endTime: Long): LiveData<List<FavoriteActivity>> =
        favoriteActivityDao.getFavoriteActivitiesByDateRange(startTime, endTime)
    
    suspend fun insert(favoriteActivity: FavoriteActivity): Long {
        val id = favoriteActivityDao.insert(favoriteActivity)
        // The copy carries the id the DAO returned, so the remote call and the later status update
        // refer to the same row.
        val createdActivity = favoriteActivity.copy(id = id)
        
        // 数据同步
        dataSyncService?.let { syncService ->
            CoroutineScope(Dispatchers.IO).launch {
                // This is captured before the remote call, so the stored timestamp marks when the
                // attempt began, not when it ended.
                val startTime = System.currentTimeMillis()
                val result = syncService.addFavoriteActivity(createdActivity)
                
                // A Result is either a success or a failure, and exceptionOrNull is non-null
                // exactly when isSuccess is false, so one of the two branches always runs.
                when {
                    result.isSuccess -> {
                        println("✅ 收藏活动同步成功: ${createdActivity.activityText}")
                        favoriteActivityDao.updateSyncStatus(id, "SYNCED", startTime, 0)
                    }
                    result.exceptionOrNull() != null -> {
                        println("❌ 收藏活动同步失败: ${createdActivity.activityText} - ${result.exceptionOrNull()?.message}")
                        // The new count comes from the value held by the passed-in object, so a
                        // syncRetryCount of 2 is stored as 3, and a success resets it to 0.
                        favoriteActivityDao.updateSyncStatus(id, "FAILED", startTime, createdActivity.syncRetryCount + 1)
                    }
                }
            }
        }
        
        return id
    }
    
    /**
     * The local row is deleted before the remote delete is launched, and a failed remote delete is
     * only printed, with no sync status stored for it.
     */
    suspend fun delete(favoriteActivity: FavoriteActivity) {
        favoriteActivityDao.delete(favoriteActivity)
        
        // 数据同步
        dataSyncService?.let { syncService ->
            CoroutineScope(Dispatchers.IO).launch {
                // This uses favoriteActivity.id, so the caller must pass an object that carries
                // its stored id.
                val result = syncService.deleteFavoriteActivity(favoriteActivity.id)
                
                when {
                    result.isSuccess -> {
                        println("✅ 收藏活动删除同步成功: ${favoriteActivity.activityText}")
                    }
                    result.exceptionOrNull() != null -> {
                        println("❌ 收藏活动删除同步失败: ${favoriteActivity.activityText} - ${result.exceptionOrNull()?.message}")
                    }
                }
            }
        }
    }
    
    suspend fun deleteById(id: Long) {
        favoriteActivityDao.deleteById(id)
        
        // 数据同步
        dataSyncService?.let { syncService ->
            CoroutineScope(Dispatchers.IO).launch {
                val result = syncService.deleteFavoriteActivity(id)
                
                when {
                    result.isSuccess -> {
                        println("✅ 收藏活动删除同步成功: ID=$id")
                    }
                    result.exceptionOrNull() != null -> {
                        println("❌ 收藏活动删除同步失败: ID=$id - ${result.exceptionOrNull()?.message}")
                    }
                }
            }
        }
    }
    
    suspend fun isActivityFavorited(activityText: String, recordTimestamp: Long): Boolean =
        favoriteActivityDao.isActivityFavorited(activityText, recordTimestamp)
    
    suspend fun findFavoriteActivity(activityText: String, recordTimestamp: Long): FavoriteActivity? =
        favoriteActivityDao.findFavoriteActivity(activityText, recordTimestamp)
    
    suspend fun getCount(): Int = favoriteActivityDao.getCount()
    
    suspend fun getCountByAttribute(attributeType: String): Int =
        favoriteActivityDao.getCountByAttribute(attributeType)
    
    suspend fun findByRecordTimestamp(recordTimestamp: Long): List<FavoriteActivity> =
        favoriteActivityDao.findByRecordTimestamp(recordTimestamp)
    
    suspend fun getPendingSyncActivities(): List<FavoriteActivity> =
        favoriteActivityDao.getPendingSyncActivities()
        
    /**
     * The method returns once every coroutine is launched, before any retry finishes. Without a
     * sync service, failed rows are read and counted but nothing is re-sent.
     */
    suspend fun retrySyncFailedActivities() {
        val failedActivities = favoriteActivityDao.getFailedSyncActivities()
        
        println("🔄 开始重试同步失败的收藏活动，共 ${failedActivities.size} 条")
        
        dataSyncService?.let { syncService ->
            failedActivities.forEach { activity ->
                CoroutineScope(Dispatchers.IO).launch {
                    val startTime = System.currentTimeMillis()
                    val result = syncService.addFavoriteActivity(activity)
                    
                    when {
                        result.isSuccess -> {
                            println("✅ 收藏活动重试同步成功: ${activity.activityText}")
                            favoriteActivityDao.updateSyncStatus(activity.id, "SYNCED", startTime, 0)
                        }
                        result.exceptionOrNull() != null -> {
                            println("❌ 收藏活动重试同步失败: ${activity.activityText} - ${result.exceptionOrNull()?.message}")
                            favoriteActivityDao.updateSyncStatus(activity.id, "FAILED", startTime, activity.syncRetryCount + 1)
                        }
                    }
                }
            }
        }
    }
}
