/*
 * Seeds the local database on first use. It creates default attributes through the repository,
 * then a level-1 user level, then titles from TitleType and per-attribute titles from
 * AttributeTitleType. Each step checks its own table first, so running it again leaves existing
 * rows untouched. Any exception is printed and swallowed, which also skips the steps after the one
 * that failed.
 */
package com.obvetro.grownup.ui

import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeTitle
import com.obvetro.grownup.data.model.AttributeTitleType
import com.obvetro.grownup.data.model.Title
import com.obvetro.grownup.data.model.TitleType
import com.obvetro.grownup.data.model.UserLevel
import com.obvetro.grownup.data.repository.UserAttributeRepository

/**
 * 初始化数据库
 */
internal suspend fun MainActivity.initializeDatabaseSteps() {
    try {
        // 初始化默认属性
        val db = AppDatabase.Companion.getDatabase(this@initializeDatabaseSteps)
        val repository = UserAttributeRepository(db.userAttributeDao())
        repository.initializeAttributesIfNeeded()
        
        // 初始化用户等级
        val existingLevel = db.userLevelDao().getUserLevelSync()
        // A row is created only when none exists; it starts at level 1 with zero total experience
        // and zero current-level experience.
        if (existingLevel == null) {
            val defaultLevel = UserLevel(
                currentLevel = 1,
                totalExp = 0,
                currentLevelExp = 0
            )
            db.userLevelDao().insertOrUpdateUserLevel(defaultLevel)
            println("初始化用户等级完成")
        }
        
        // 初始化称号
        val existingTitles = db.titleDao().getAllTitlesSync()
        // Titles are seeded only when the table is completely empty, so a partly filled table is
        // not topped up.
        if (existingTitles.isEmpty()) {
            // Creates one Title per TitleType constant. Only level-1 entries start unlocked and
            // stamped with the current time; every other level stays locked with a null unlock
            // time.
            val defaultTitles = TitleType.values().map { titleType ->
                Title(
                    level = titleType.level,
                    name = titleType.titleName,
                    icon = titleType.icon,
                    description = titleType.description,
                    isUnlocked = titleType.level == 1, // 1级称号默认解锁
                    unlockedTime = if (titleType.level == 1) System.currentTimeMillis() else null
                )
            }
            db.titleDao().insertTitles(defaultTitles)
            println("初始化称号完成")
        }
        
        // 初始化维度称号
        val existingAttributeTitles = db.attributeTitleDao().getAllAttributeTitlesSync()
        if (existingAttributeTitles.isEmpty()) {
            // Unlike the general titles, every attribute title starts locked, whatever its level.
            val defaultAttributeTitles = AttributeTitleType.values().map { attributeTitleType ->
                AttributeTitle(
                    attributeType = attributeTitleType.attributeType,
                    level = attributeTitleType.level,
                    name = attributeTitleType.titleName,
                    icon = attributeTitleType.icon,
                    description = attributeTitleType.description,
                    isUnlocked = false,
                    unlockedTime = null
                )
            }
            db.attributeTitleDao().insertTitles(defaultAttributeTitles)
            println("初始化维度称号完成")
        }
        
        println("数据库初始化检查完成")
        
    } catch (e: Exception) {
        println("数据库初始化异常: ${e.message}")
        e.printStackTrace()
    }
}
