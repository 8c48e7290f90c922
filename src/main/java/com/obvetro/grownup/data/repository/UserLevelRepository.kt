/*
 * Keeps the user's level record in the DAO and derives level progress from total experience.
 * addExperience reads the stored record, adds the gain, rebuilds the record with
 * UserLevel.calculateLevelFromTotalExp, saves it, then queues it on the batcher or sends it
 * through the sync service. initializeUserLevel writes a starting record only when none exists.
 */
package com.obvetro.grownup.data.repository

import androidx.lifecycle.LiveData
import com.obvetro.grownup.data.dao.UserLevelDao
import com.obvetro.grownup.data.model.UserLevel
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.service.SyncBatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserLevelRepository(
    private val userLevelDao: UserLevelDao,
    private val dataSyncService: DataSyncService? = null,
    private val syncBatcher: SyncBatcher? = null
) {
    
    fun getUserLevelLiveData(): LiveData<UserLevel?> = userLevelDao.getUserLevelLiveData()
    
    suspend fun getUserLevel(): UserLevel? = userLevelDao.getUserLevel()
    
    suspend fun initializeUserLevel() {
        val existingUserLevel = userLevelDao.getUserLevel()
        // Only an absent record is seeded, so calling this again never resets progress.
        if (existingUserLevel == null) {
            // 创建初始用户等级
            val initialLevel = UserLevel(
                currentLevel = 1,
                currentLevelExp = 0,
                expToNextLevel = 25,
                totalExp = 0
            )
            userLevelDao.insertOrUpdateUserLevel(initialLevel)
            println("初始化用户等级: 等级1, 升级需要25经验值")
        }
    }
    
    suspend fun addExperience(expGained: Int) {
        // With no stored record, the gain is added to a fresh level-1 record's default total.
        val currentUserLevel = getUserLevel() ?: UserLevel(currentLevel = 1)
        
        // The gain is not checked, so a negative value lowers the total and can lower the level.
        val newTotalExp = currentUserLevel.totalExp + expGained
        val newUserLevel = UserLevel.calculateLevelFromTotalExp(newTotalExp)
        
        userLevelDao.insertOrUpdateUserLevel(newUserLevel)
        
        println("增加经验值: +$expGained, 总经验: ${newUserLevel.totalExp}")
        println("用户等级: ${newUserLevel.currentLevel}, 当前等级经验: ${newUserLevel.currentLevelExp}/${newUserLevel.expToNextLevel}")
        println("可用任务位: ${newUserLevel.getAvailableTaskSlots()}")
        
        // 触发同步 - 优先使用批量同步
        syncBatcher?.let { batcher ->
            synchronized(batcher.pendingItems) {
                // The fixed key means a later update replaces an unsent earlier one, so a batch
                // carries only the newest level.
                batcher.pendingItems["UserLevel"] = newUserLevel
                batcher.scheduleBatchSync()
            }
        } ?: dataSyncService?.let { syncService ->
            CoroutineScope(Dispatchers.IO).launch {
                // This runs in its own scope, so addExperience returns without waiting for the
                // sync or seeing its errors.
                syncService.syncUserLevel(newUserLevel)
            }
        }
    }
    
    /**
     * Replaces the stored progress with the given total and, unlike addExperience, starts no sync.
     */
    suspend fun updateUserExp(totalExp: Int) {
        val newUserLevel = UserLevel.calculateLevelFromTotalExp(totalExp)
        userLevelDao.insertOrUpdateUserLevel(newUserLevel)
        println("更新总经验值: $totalExp")
        println("用户等级: ${newUserLevel.currentLevel}, 当前等级经验: ${newUserLevel.currentLevelExp}/${newUserLevel.expToNextLevel}")
    }
    
    fun calculateExpForLevelUp(level: Int): Int {
        return UserLevel.calculateExpForLevelUp(level)
    }
    
    fun calculateTotalExpForLevel(level: Int): Int {
        return UserLevel.calculateTotalExpForLevel(level)
    }
}
