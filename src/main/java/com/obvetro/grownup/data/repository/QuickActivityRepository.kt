/*
 * Wraps QuickActivityDao so quick activities are read from and written to the local store first.
 * When a DataSyncService is supplied, insert, update and delete then send the same change to it.
 * Each send runs in a new IO coroutine that is not awaited, so the suspend call returns after the
 * local write and a remote failure is only printed. Reads, counts, the description check and
 * deleteAll use the local store alone.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.dao.QuickActivityDao
import com.obvetro.grownup.data.model.QuickActivity
import com.obvetro.grownup.service.DataSyncService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class QuickActivityRepository(
    private val quickActivityDao: QuickActivityDao,
    private val dataSyncService: DataSyncService? = null
) {

    fun getAllFlow(): Flow<List<QuickActivity>> = quickActivityDao.getAllFlow()

    suspend fun getAll(): List<QuickActivity> = quickActivityDao.getAll()

    suspend fun getById(id: Long): QuickActivity? = quickActivityDao.getById(id)

    suspend fun insert(activity: QuickActivity): Long {
        val id = quickActivityDao.insert(activity)
        // The copy carries the id returned by the DAO, so the synced record matches the stored
        // row.
        val insertedActivity = activity.copy(id = id)

        // 自动同步
        dataSyncService?.let { syncService ->
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                syncService.addQuickActivity(insertedActivity).onSuccess {
                    println("✅ 快捷活动同步成功: ${activity.description}")
                }.onFailure { error ->
                    println("❌ 快捷活动同步失败: ${activity.description} - ${error.message}")
                }
            }
        }

        // The local id is returned even while the sync is still running or after it fails.
        return id
    }

    suspend fun update(activity: QuickActivity) {
        quickActivityDao.update(activity)

        // 自动同步
        dataSyncService?.let { syncService ->
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                syncService.updateQuickActivity(activity).onSuccess {
                    println("✅ 快捷活动更新同步成功: ${activity.description}")
                }.onFailure { error ->
                    println("❌ 快捷活动更新同步失败: ${activity.description} - ${error.message}")
                }
            }
        }
    }

    suspend fun delete(activity: QuickActivity) {
        quickActivityDao.delete(activity)

        // 自动同步
        dataSyncService?.let { syncService ->
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                // A delete sends only the id taken from the activity passed in.
                syncService.deleteQuickActivity(activity.id).onSuccess {
                    println("✅ 快捷活动删除同步成功: ${activity.description}")
                }.onFailure { error ->
                    println("❌ 快捷活动删除同步失败: ${activity.description} - ${error.message}")
                }
            }
        }
    }

    /**
     * Unlike the other writes, clearing every row is not sent to the sync service.
     */
    suspend fun deleteAll() {
        quickActivityDao.deleteAll()
    }

    suspend fun getCount(): Int = quickActivityDao.getCount()

    /**
     * Any count above zero gives true, so several rows with this description also count as
     * existing.
     */
    suspend fun exists(description: String): Boolean = quickActivityDao.countByDescription(description) > 0
}
