/*
 * Keeps per-attribute title rows in the database in step with the AttributeTitleType enum. The
 * enum answers which titles a level qualifies for, and the DAO holds each row's unlock flag and
 * time. checkAndUnlockNewTitles joins the two: it takes the enum titles the level has reached,
 * unlocks only those not yet unlocked, and reads back the stored rows.
 * initializeAttributeTitlesIfEmpty must seed the rows first, or the read-back finds nothing and
 * unlocked titles are not reported.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.dao.AttributeTitleDao
import com.obvetro.grownup.data.model.AttributeTitle
import com.obvetro.grownup.data.model.AttributeTitleType
import com.obvetro.grownup.data.model.AttributeType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class AttributeTitleRepository(private val attributeTitleDao: AttributeTitleDao) {

    // ==================== 基本查询 ====================

    fun getAllAttributeTitles(): Flow<List<AttributeTitle>> {
        return attributeTitleDao.getAllAttributeTitles()
    }

    fun getTitlesByAttribute(attributeType: AttributeType): Flow<List<AttributeTitle>> {
        return attributeTitleDao.getTitlesByAttribute(attributeType)
    }

    fun getUnlockedTitlesByAttribute(attributeType: AttributeType): Flow<List<AttributeTitle>> {
        return attributeTitleDao.getUnlockedTitlesByAttribute(attributeType)
    }

    suspend fun getCurrentTitleByAttribute(attributeType: AttributeType): AttributeTitle? {
        return attributeTitleDao.getCurrentTitleByAttribute(attributeType)
    }

    /**
     * Comes from the enum alone, so the answer does not depend on whether that title's row is
     * unlocked.
     */
    suspend fun getCurrentTitleInfo(attributeType: AttributeType, currentLevel: Int): AttributeTitleType? {
        val currentTitleType = AttributeTitleType.getCurrentTitleByAttribute(attributeType, currentLevel)
        return currentTitleType
    }

    suspend fun getNextTitleInfo(attributeType: AttributeType, currentLevel: Int): Pair<AttributeTitleType, Int>? {
        val nextTitleType = AttributeTitleType.getNextTitleByAttribute(attributeType, currentLevel) ?: return null
        // For example, a next title at level 10 with currentLevel 7 gives levelsNeeded 3.
        val levelsNeeded = nextTitleType.level - currentLevel
        return Pair(nextTitleType, levelsNeeded)
    }

    suspend fun getNextUnlockableTitleByAttribute(attributeType: AttributeType): AttributeTitle? {
        return attributeTitleDao.getNextUnlockableTitleByAttribute(attributeType)
    }

    // ==================== 基本操作 ====================

    suspend fun getTitleByAttributeAndLevel(attributeType: AttributeType, level: Int): AttributeTitle? {
        return attributeTitleDao.getTitleByAttributeAndLevel(attributeType, level)
    }

    suspend fun getUnlockedTitleCountByAttribute(attributeType: AttributeType): Int {
        return attributeTitleDao.getUnlockedTitleCountByAttribute(attributeType)
    }

    suspend fun isTitleUnlocked(attributeType: AttributeType, level: Int): Boolean {
        return attributeTitleDao.isTitleUnlocked(attributeType, level)
    }

    // ==================== 标题解锁逻辑 ====================

    suspend fun unlockTitle(attributeType: AttributeType, level: Int) {
        // The unlock time is the wall-clock time in epoch milliseconds at the moment of this call.
        attributeTitleDao.unlockTitle(attributeType, level, System.currentTimeMillis())
        println("解锁${attributeType.displayName}维度称号：等级 $level")
    }

    /**
     * 检查并解锁新的标题
     * @param attributeType 属性类型
     * @param currentLevel 当前等级
     * @return 新解锁的称号列表
     */
    suspend fun checkAndUnlockNewTitles(
        attributeType: AttributeType,
        currentLevel: Int
    ): List<AttributeTitle> {
        val unlockedTitles = mutableListOf<AttributeTitle>()

        // 获取所有应该解锁的称号类型
        val titlesToUnlock = AttributeTitleType.getUnlockedTitlesByAttribute(attributeType, currentLevel)

        // Each level is checked on its own, so levels that are already unlocked are skipped.
        // Calling again with the same level returns an empty list.
        for (titleType in titlesToUnlock) {
            val level = titleType.level

            // 检查是否已经解锁
            if (!isTitleUnlocked(attributeType, level)) {
                // 解锁该称号
                unlockTitle(attributeType, level)

                // 获取称号实体
                val title = getTitleByAttributeAndLevel(attributeType, level)
                // A null here means no row exists for that attribute and level. The title is then
                // left out of the result even though the unlock call ran.
                title?.let {
                    unlockedTitles.add(it)
                }
            }
        }

        if (unlockedTitles.isNotEmpty()) {
            println("基于${attributeType.displayName}维度等级 $currentLevel 解锁了 ${unlockedTitles.size} 个新称号")
        }

        return unlockedTitles
    }

    // ==================== 初始化数据 ====================

    suspend fun initializeAttributeTitlesIfEmpty() {
        // first() reads one snapshot of the Flow. If any row exists, seeding is skipped entirely,
        // so enum entries that have no row are not added later.
        val hasData = attributeTitleDao.getAllAttributeTitles().first().isNotEmpty()
        if (!hasData) {
            // One row per enum constant, all locked, with no unlock time.
            val allTitles = AttributeTitleType.values().map { titleType ->
                AttributeTitle(
                    attributeType = titleType.attributeType,
                    level = titleType.level,
                    name = titleType.titleName,
                    icon = titleType.icon,
                    description = titleType.description,
                    isUnlocked = false,
                    unlockedTime = null
                )
            }
            attributeTitleDao.insertTitles(allTitles)
            println("初始化了 ${allTitles.size} 个维度称号")
        }
    }
}
