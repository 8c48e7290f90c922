/*
 * Keeps stored title records in step with the TitleType entries and the user's current level, over
 * a TitleDao. Seeding writes one record per TitleType with only level 1 unlocked. Unlocking then
 * flips records as the level rises and reports which ones changed. The remaining calls pass DAO
 * queries and flows straight through.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.dao.TitleDao
import com.obvetro.grownup.data.model.Title
import com.obvetro.grownup.data.model.TitleType
import kotlinx.coroutines.flow.Flow

class TitleRepository(private val titleDao: TitleDao) {
    
    suspend fun initializeTitlesIfEmpty() {
        val unlockedCount = titleDao.getUnlockedTitleCount()
        // The guard counts unlocked titles, not stored rows.
        if (unlockedCount == 0) {
            // 初始化所有称号记录，但只解锁第一级
            val allTitles = TitleType.values().map { titleType ->
                Title(
                    level = titleType.level,
                    name = titleType.titleName,
                    icon = titleType.icon,
                    description = titleType.description,
                    isUnlocked = titleType.level == 1, // 默认解锁1级
                    unlockedTime = if (titleType.level == 1) System.currentTimeMillis() else null
                )
            }
            
            titleDao.insertTitles(allTitles)
            println("初始化了 ${allTitles.size} 个称号，默认解锁1级称号")
        }
    }
    
    /**
     * Returns only titles unlocked by this call, so repeating it with the same level gives an
     * empty list.
     */
    suspend fun checkAndUnlockNewTitles(currentLevel: Int): List<Title> {
        val newTitles = mutableListOf<Title>()
        
        // 检查当前等级可以解锁的所有称号
        val unlockedTitleTypes = TitleType.getUnlockedTitles(currentLevel)
        
        for (titleType in unlockedTitleTypes) {
            if (!isTitleUnlocked(titleType.level)) {
                unlockTitle(titleType.level)
                // The record is read back after unlocking so the result carries the stored unlock
                // time; if no record exists for that level, the title is still unlocked but not
                // returned.
                val newTitle = getTitleByLevel(titleType.level)
                if (newTitle != null) {
                    newTitles.add(newTitle)
                }
            }
        }
        
        if (newTitles.isNotEmpty()) {
            println("基于等级 $currentLevel 解锁了 ${newTitles.size} 个新称号")
        }
        
        return newTitles
    }
    
    suspend fun isTitleUnlocked(level: Int): Boolean {
        // A null from the DAO, such as for a level with no record, counts as locked.
        return titleDao.isTitleUnlocked(level) ?: false
    }
    
    suspend fun unlockTitle(level: Int) {
        titleDao.unlockTitle(level, System.currentTimeMillis())
        println("解锁称号：等级 $level")
    }
    
    suspend fun getCurrentTitle(): Title? {
        return titleDao.getCurrentTitle()
    }
    
    suspend fun getTitleByLevel(level: Int): Title? {
        return titleDao.getTitleByLevel(level)
    }
    
    suspend fun getNextUnlockableTitle(): Title? {
        return titleDao.getNextUnlockableTitle()
    }
    
    fun getAllTitles(): Flow<List<Title>> {
        return titleDao.getAllTitles()
    }
    
    fun getUnlockedTitles(): Flow<List<Title>> {
        return titleDao.getUnlockedTitles()
    }
    
    suspend fun getUnlockedTitleCount(): Int {
        return titleDao.getUnlockedTitleCount()
    }
    
    suspend fun getNextTitleInfo(currentLevel: Int): Pair<TitleType, Int>? {
        val nextTitleType = TitleType.getNextTitle(currentLevel)
        return nextTitleType?.let { titleType ->
            val levelsNeeded = titleType.level - currentLevel
            Pair(titleType, levelsNeeded)
        }
    }
}
