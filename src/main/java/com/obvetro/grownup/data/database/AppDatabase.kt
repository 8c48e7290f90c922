/*
 * Defines the app's single Room database: its entity list and schema version, one accessor per
 * DAO, and a chain of hand-written SQL migrations that carries an on-device database from version
 * 6 up to 30. getDatabase builds the instance once behind a lock, registers every migration plus a
 * destructive fallback, and attaches AppDatabaseCallback. When Room creates the database from
 * scratch, that callback reads the stored INSTANCE and launches populateDatabase on the supplied
 * scope to seed attributes, the user level and both title tables. Most migrations add columns or
 * tables. Three rebuild a table through copy, drop and rename, and two compute user statistics
 * from activity records through a cursor.
 */
package com.obvetro.grownup.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.obvetro.grownup.data.dao.ActivityCommentDao
import com.obvetro.grownup.data.dao.ActivityExampleDao
import com.obvetro.grownup.data.dao.ActivityRecordDao
import com.obvetro.grownup.data.dao.AttributeTitleDao
import com.obvetro.grownup.data.dao.DailyExperienceDao
import com.obvetro.grownup.data.dao.DailySelfReflectionDao
import com.obvetro.grownup.data.dao.ExampleUsageDao
import com.obvetro.grownup.data.dao.FavoriteActivityDao
import com.obvetro.grownup.data.dao.FavoriteDailyQuoteDao
import com.obvetro.grownup.data.dao.FavoriteQuoteDao
import com.obvetro.grownup.data.dao.MirrorPracticeHistoryDao
import com.obvetro.grownup.data.dao.QuickActivityDao
import com.obvetro.grownup.data.dao.SkillDao
import com.obvetro.grownup.data.dao.SubTaskDao
import com.obvetro.grownup.data.dao.TaskDao
import com.obvetro.grownup.data.dao.TitleDao
import com.obvetro.grownup.data.dao.UserAttributeDao
import com.obvetro.grownup.data.dao.UserLevelDao
import com.obvetro.grownup.data.dao.UserStatisticsDao
import com.obvetro.grownup.data.model.ActivityComment
import com.obvetro.grownup.data.model.ActivityExample
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeTitle
import com.obvetro.grownup.data.model.AttributeTitleType
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.DailyExperience
import com.obvetro.grownup.data.model.DailySelfReflection
import com.obvetro.grownup.data.model.ExampleUsage
import com.obvetro.grownup.data.model.FavoriteActivity
import com.obvetro.grownup.data.model.FavoriteDailyQuote
import com.obvetro.grownup.data.model.FavoriteQuote
import com.obvetro.grownup.data.model.MirrorPracticeRecord
import com.obvetro.grownup.data.model.QuickActivity
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.Title
import com.obvetro.grownup.data.model.TitleType
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.data.model.UserLevel
import com.obvetro.grownup.data.model.UserStatistics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Room builds one table per listed entity (19 here) and, after any migration, checks the resulting
 * schema against these classes. Each new column or table in an entity therefore needs a matching
 * migration step. The version must equal the highest end version among the migrations registered
 * in getDatabase, which is 30 now. Raising it without adding a migration lets the destructive
 * fallback wipe user data. exportSchema = false means no schema JSON files are written.
 */
@Database(
    entities = [
        UserAttribute::class, 
        UserLevel::class, 
        ActivityRecord::class, 
        ActivityExample::class,
        Skill::class,
        ActivityComment::class,
        Task::class,
        SubTask::class,
        DailyExperience::class,
        FavoriteActivity::class,
        // 称号系统实体
        Title::class,
        // 维度称号系统实体
        AttributeTitle::class,
        // 条目使用记录实体
        ExampleUsage::class,
        // 收藏金句实体
        FavoriteQuote::class,
        // 每日名人语录实体
        FavoriteDailyQuote::class,
        // 镜练习历史记录实体
        MirrorPracticeRecord::class,
        // 快捷活动实体
        QuickActivity::class,
        // 用户统计实体
        UserStatistics::class,
        // 每日自检表实体
        DailySelfReflection::class
    ],
    version = 30,
    exportSchema = false
)
/**
 * Registers Converters for this whole database, so any entity field or DAO parameter whose type
 * Room cannot store natively goes through it.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    
    /**
     * Room generates the bodies of these abstract accessors. Callers reach a DAO only through an
     * AppDatabase instance, which is why the callback reads INSTANCE before seeding.
     */
    abstract fun userAttributeDao(): UserAttributeDao
    abstract fun userLevelDao(): UserLevelDao
    abstract fun activityRecordDao(): ActivityRecordDao
    abstract fun activityExampleDao(): ActivityExampleDao
    abstract fun activityCommentDao(): ActivityCommentDao
    abstract fun taskDao(): TaskDao
    abstract fun skillDao(): SkillDao
    abstract fun subTaskDao(): SubTaskDao
    abstract fun dailyExperienceDao(): DailyExperienceDao
    abstract fun favoriteActivityDao(): FavoriteActivityDao
    // 称号系统DAO
    abstract fun titleDao(): TitleDao
    // 维度称号系统DAO
    abstract fun attributeTitleDao(): AttributeTitleDao
    // 条目使用记录DAO
    abstract fun exampleUsageDao(): ExampleUsageDao
    // 收藏金句DAO
    abstract fun favoriteQuoteDao(): FavoriteQuoteDao
    // 每日名人语录DAO
    abstract fun favoriteDailyQuoteDao(): FavoriteDailyQuoteDao
    // 镜练习历史记录DAO
    abstract fun mirrorPracticeHistoryDao(): MirrorPracticeHistoryDao
    // 快捷活动DAO
    abstract fun quickActivityDao(): QuickActivityDao
    // 用户统计DAO
    abstract fun userStatisticsDao(): UserStatisticsDao
    // 每日自检表DAO
    abstract fun dailySelfReflectionDao(): DailySelfReflectionDao
    
    /**
     * Holds the singleton and every Migration object. The migrations are public vals and can be
     * referenced one by one, but in this file only getDatabase hands them to Room.
     */
    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null
        
        // 数据库迁移：版本6到版本7（添加经验值系统到用户等级表）
        val MIGRATION_6_7 = object : Migration(6, 7) {
            // Each ALTER adds a NOT NULL column with a default, so existing rows get a value
            // without rebuilding the table.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 向user_level表添加新字段
                database.execSQL("ALTER TABLE user_level ADD COLUMN totalExp INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE user_level ADD COLUMN currentLevelExp INTEGER NOT NULL DEFAULT 0")
                // After these columns exist, the UPDATE below rewrites every user_level row:
                // existing users restart at level 0 with 0 total and current experience and 20
                // needed for the next level. lastUpdated is the millisecond clock at migration
                // time, baked into the SQL text.
                database.execSQL("ALTER TABLE user_level ADD COLUMN expToNextLevel INTEGER NOT NULL DEFAULT 20")
                
                // 重置用户等级数据为新的经验值系统
                database.execSQL("UPDATE user_level SET currentLevel = 0, totalExp = 0, currentLevelExp = 0, expToNextLevel = 20, lastUpdated = ${System.currentTimeMillis()}")
                
                // println goes to standard output, which Android routes to logcat. It has no
                // effect on the migration result.
                println("数据库迁移完成：版本6 -> 版本7，添加经验值系统")
            }
        }
        
        // 数据库迁移：版本7到版本8（Task和SubTask改为纯经验值系统）
        val MIGRATION_7_8 = object : Migration(7, 8) {
            // Adds requiredExp with a default of 10 for tasks and 5 for sub_tasks, then tries to
            // overwrite those defaults with the old expToNextLevel values.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 为tasks表添加requiredExp字段
                database.execSQL("ALTER TABLE tasks ADD COLUMN requiredExp INTEGER NOT NULL DEFAULT 10")
                
                // 为sub_tasks表添加requiredExp字段
                database.execSQL("ALTER TABLE sub_tasks ADD COLUMN requiredExp INTEGER NOT NULL DEFAULT 5")
                
                // 迁移现有数据：将expToNextLevel的值复制到requiredExp字段
                try {
                    // If tasks has no expToNextLevel column, SQLite rejects the statement and
                    // execSQL throws. The catch below swallows that error so the migration still
                    // completes with the column defaults.
                    database.execSQL("UPDATE tasks SET requiredExp = COALESCE(expToNextLevel, 10) WHERE expToNextLevel IS NOT NULL")
                    // Both UPDATEs share one try block. A failure on tasks therefore skips the
                    // sub_tasks copy as well, leaving every sub-task at the default of 5.
                    database.execSQL("UPDATE sub_tasks SET requiredExp = COALESCE(expToNextLevel, 5) WHERE expToNextLevel IS NOT NULL")
                } catch (e: Exception) {
                    // 如果expToNextLevel字段不存在，使用默认值
                    println("Warning: expToNextLevel field not found, using default values")
                }
                
                println("数据库迁移完成：版本7 -> 版本8，Task和SubTask改为纯经验值系统")
            }
        }
        
        // 数据库迁移：版本8到版本9（添加称号系统）
        val MIGRATION_8_9 = object : Migration(8, 9) {
            // CREATE TABLE IF NOT EXISTS turns this into a no-op when titles already exists. This
            // migration inserts no rows; title rows are seeded only by populateDatabase when the
            // database is first created.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建称号表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS titles (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        level INTEGER NOT NULL,
                        name TEXT NOT NULL,
                        icon TEXT NOT NULL,
                        description TEXT NOT NULL,
                        isUnlocked INTEGER NOT NULL DEFAULT 0,
                        unlockedTime INTEGER
                    )
                """)
                
                println("数据库迁移完成：版本8 -> 版本9，添加称号系统")
            }
        }
        
        // 数据库迁移：版本9到版本10（添加维度称号系统）
        val MIGRATION_9_10 = object : Migration(9, 10) {
            // Follows the same pattern as titles, with an added attributeType column so levels and
            // names are kept per dimension. No rows are inserted here.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建维度称号表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS attribute_titles (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        attributeType TEXT NOT NULL,
                        level INTEGER NOT NULL,
                        name TEXT NOT NULL,
                        icon TEXT NOT NULL,
                        description TEXT NOT NULL,
                        isUnlocked INTEGER NOT NULL DEFAULT 0,
                        unlockedTime INTEGER
                    )
                """)
                
                println("数据库迁移完成：版本9 -> 版本10，添加维度称号系统")
            }
        }
        
        // 数据库迁移：版本10到版本11（为ActivityExample表添加分类字段）
        val MIGRATION_10_11 = object : Migration(10, 11) {
            // Both columns are nullable TEXT, so every existing example gets NULL category and
            // subcategory.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 为activity_examples表添加category和subcategory字段
                database.execSQL("ALTER TABLE activity_examples ADD COLUMN category TEXT")
                database.execSQL("ALTER TABLE activity_examples ADD COLUMN subcategory TEXT")
                
                println("数据库迁移完成：版本10 -> 版本11，添加活动样例分类支持")
            }
        }
        
        // 数据库迁移：版本11到版本12（为ActivityRecord表添加iconRes字段）
        val MIGRATION_11_12 = object : Migration(11, 12) {
            // iconRes is a nullable INTEGER, so older records keep NULL.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 为activity_records表添加iconRes字段
                database.execSQL("ALTER TABLE activity_records ADD COLUMN iconRes INTEGER")
                
                println("数据库迁移完成：版本11 -> 版本12，添加活动记录图标支持")
            }
        }
        
        // 数据库迁移：版本12到版本13（添加条目使用记录表）
        val MIGRATION_12_13 = object : Migration(12, 13) {
            // usageCount defaults to 0 and both usage times are nullable, so a row can exist
            // before its first use.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建条目使用记录表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS example_usage (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        exampleText TEXT NOT NULL,
                        attributeType TEXT NOT NULL,
                        usageCount INTEGER NOT NULL DEFAULT 0,
                        firstUsageTime INTEGER,
                        lastUsageTime INTEGER,
                        createdAt INTEGER NOT NULL
                    )
                """)
                
                println("数据库迁移完成：版本12 -> 版本13，添加条目使用记录表")
            }
        }
        
        // 数据库迁移：版本13到版本14（扩展条目使用记录表，支持独立计算）
        // 通过重建表的方式修改表结构
        val MIGRATION_13_14 = object : Migration(13, 14) {
            // Rebuilds the table: create example_usage_new, copy the rows, drop the old table,
            // then rename. The old single counter becomes the detail counter, and the deep-study
            // counters start empty. For example, a row with usageCount 4 and times t1, t2 becomes
            // detailUsageCount 4 with t1 and t2 as its detail times, deepStudyUsageCount 0 and
            // NULL deep-study times. Ids are copied, so references by id still match. Dropping
            // before copying would lose every row.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建新的表结构
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS example_usage_new (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        exampleText TEXT NOT NULL,
                        attributeType TEXT NOT NULL,
                        detailUsageCount INTEGER NOT NULL DEFAULT 0,
                        firstDetailUsageTime INTEGER,
                        lastDetailUsageTime INTEGER,
                        deepStudyUsageCount INTEGER NOT NULL DEFAULT 0,
                        firstDeepStudyUsageTime INTEGER,
                        lastDeepStudyUsageTime INTEGER,
                        createdAt INTEGER NOT NULL
                    )
                """)
                
                // 迁移现有数据
                database.execSQL("""
                    INSERT INTO example_usage_new (
                        id, exampleText, attributeType,
                        detailUsageCount, firstDetailUsageTime, lastDetailUsageTime,
                        deepStudyUsageCount, firstDeepStudyUsageTime, lastDeepStudyUsageTime,
                        createdAt
                    )
                    SELECT
                        id, exampleText, attributeType,
                        COALESCE(usageCount, 0) as detailUsageCount,
                        firstUsageTime as firstDetailUsageTime,
                        lastUsageTime as lastDetailUsageTime,
                        0 as deepStudyUsageCount,
                        NULL as firstDeepStudyUsageTime,
                        NULL as lastDeepStudyUsageTime,
                        createdAt
                    FROM example_usage
                """)
                
                // 删除旧表
                database.execSQL("DROP TABLE example_usage")
                
                // 重命名新表
                database.execSQL("ALTER TABLE example_usage_new RENAME TO example_usage")
                
                println("数据库迁移完成：版本13 -> 版本14，扩展条目使用记录支持独立计算")
            }
        }
        
        // 数据库迁移：版本14到版本15（为ActivityRecord表添加isDeleted字段）
        val MIGRATION_14_15 = object : Migration(14, 15) {
            // NOT NULL DEFAULT 0 marks every existing record as not deleted. Both statistics
            // migrations later count only rows with isDeleted = 0.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 为activity_records表添加isDeleted字段
                database.execSQL("ALTER TABLE activity_records ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0")
                
                println("数据库迁移完成：版本14 -> 版本15，添加活动记录软删除支持")
            }
        }
        
        // 数据库迁移：版本15到版本16（添加活动评论表）
        val MIGRATION_15_16 = object : Migration(15, 16) {
            // Creates the comments table without sync columns; those columns are added later by
            // the 23→24 migration.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建活动评论表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS activity_comments (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        activityText TEXT NOT NULL,
                        attributeType TEXT NOT NULL,
                        commentText TEXT NOT NULL,
                        createdAt INTEGER NOT NULL
                    )
                """)
                
                println("数据库迁移完成：版本15 -> 版本16，添加活动评论表")
            }
        }
        
        // 数据库迁移：版本16到版本17（添加每日三省自检表）
        val MIGRATION_16_17 = object : Migration(16, 17) {
            // Holds one answer column per question plus trait columns. The date column has no
            // uniqueness yet; 29→30 adds it together with perspective.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建每日三省自检表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS daily_self_reflection (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        date TEXT NOT NULL,
                        question1Answer TEXT NOT NULL,
                        question2Answer TEXT NOT NULL,
                        question3Answer TEXT NOT NULL,
                        negativeTraits TEXT NOT NULL,
                        positiveTraits TEXT NOT NULL,
                        freeReflection TEXT,
                        createdAt INTEGER NOT NULL
                    )
                """)
                
                println("数据库迁移完成：版本16 -> 版本17，添加每日三省自检表")
            }
        }
        
        // 数据库迁移：版本17到版本18（为每日三省自检表添加perspective字段）
        val MIGRATION_17_18 = object : Migration(17, 18) {
            // Every existing reflection gets 'GENERAL'. From 29→30 onward, the pair of date and
            // perspective must be unique.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 添加perspective字段，默认值为GENERAL（通用视角）
                database.execSQL("ALTER TABLE daily_self_reflection ADD COLUMN perspective TEXT NOT NULL DEFAULT 'GENERAL'")
                
                println("数据库迁移完成：版本17 -> 版本18，添加自检视角字段")
            }
        }
        
        // 数据库迁移：版本18到版本19（添加对镜练习历史记录表）
        val MIGRATION_18_19 = object : Migration(18, 19) {
            // All columns are NOT NULL, so every history row must carry a timestamp, video URI,
            // script title and duration.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建镜练习历史记录表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS mirror_practice_history (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        timestamp INTEGER NOT NULL,
                        videoUri TEXT NOT NULL,
                        scriptTitle TEXT NOT NULL,
                        duration INTEGER NOT NULL
                    )
                """)
                
                println("数据库迁移完成：版本18 -> 版本19，添加对镜练习历史记录表")
            }
        }
        
        // 数据库迁移：版本19到版本20（添加收藏金句表）
        val MIGRATION_19_20 = object : Migration(19, 20) {
            // source tells quote origins apart. The 28→29 migration later moves rows whose source
            // is 'daily_quote' into their own table.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建收藏金句表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS favorite_quotes (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        quote TEXT NOT NULL,
                        source TEXT NOT NULL,
                        activityName TEXT NOT NULL,
                        attributeType TEXT NOT NULL,
                        timestamp INTEGER NOT NULL
                    )
                """)
                
                println("数据库迁移完成：版本19 -> 版本20，添加收藏金句表")
            }
        }
        
        // 数据库迁移：版本20到版本21（添加快捷活动表）
        val MIGRATION_20_21 = object : Migration(20, 21) {
            // sortOrder defaults to 0 for inserts that omit it. iconRes is nullable, as in
            // activity_records.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建快捷活动表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS quick_activities (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        attributeType TEXT NOT NULL,
                        description TEXT NOT NULL,
                        expGained INTEGER NOT NULL,
                        iconRes INTEGER,
                        sortOrder INTEGER NOT NULL DEFAULT 0,
                        timestamp INTEGER NOT NULL
                    )
                """)
                
                println("数据库迁移完成：版本20 -> 版本21，添加快捷活动表")
            }
        }
        
        // 数据库迁移：版本21到版本23（添加用户统计表）
        val MIGRATION_21_23 = object : Migration(21, 23) {
            // Registered as a single step from 21 to 23, so a version-21 database can reach 23
            // without passing through 22. It creates user_statistics, fills row 1 from non-deleted
            // activity_records, then computes the streak in Kotlin, because that needs calendar
            // arithmetic. id defaults to 1, and this migration writes only that row.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建用户统计表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS user_statistics (
                        id INTEGER PRIMARY KEY NOT NULL DEFAULT 1,
                        totalActivities INTEGER NOT NULL DEFAULT 0,
                        totalExp INTEGER NOT NULL DEFAULT 0,
                        totalActivityDays INTEGER NOT NULL DEFAULT 0,
                        maxDailyExp INTEGER NOT NULL DEFAULT 0,
                        currentStreakDays INTEGER NOT NULL DEFAULT 0,
                        lastActivityDate TEXT NOT NULL DEFAULT '',
                        recentActivityDates TEXT NOT NULL DEFAULT '[]',
                        firstActivityDate TEXT NOT NULL DEFAULT '',
                        lastUpdated INTEGER NOT NULL
                    )
                """)
                
                // 初始化用户统计数据
                database.execSQL("""
                    INSERT INTO user_statistics (
                        id, totalActivities, totalExp, totalActivityDays,
                        maxDailyExp, lastActivityDate, firstActivityDate, lastUpdated
                    )
                    SELECT
                        1 as id,
                        COALESCE(COUNT(*), 0) as totalActivities,
                        COALESCE(SUM(expGained), 0) as totalExp,
                        COUNT(DISTINCT date) as totalActivityDays,
                        COALESCE((SELECT MAX(daily_exp) FROM (SELECT SUM(expGained) as daily_exp FROM activity_records WHERE isDeleted = 0 GROUP BY date)), 0) as maxDailyExp,
                        COALESCE((SELECT MAX(date) FROM activity_records WHERE isDeleted = 0), '') as lastActivityDate,
                        COALESCE((SELECT MIN(date) FROM activity_records WHERE isDeleted = 0), '') as firstActivityDate,
                        ${System.currentTimeMillis()} as lastUpdated
                    FROM activity_records
                    WHERE isDeleted = 0
                """)
                
                // 计算连续天数
                val recentDatesQuery = """
                    SELECT DISTINCT date FROM activity_records
                    WHERE isDeleted = 0
                    ORDER BY date DESC
                    LIMIT 30
                """
                
                // The INSERT above aggregates without GROUP BY, which always yields exactly one
                // row, so row 1 exists even with no activity at all. COUNT(*) then gives 0, and
                // the COALESCE calls turn a NULL SUM, MAX or MIN into 0 or ''. That INSERT omits
                // currentStreakDays and recentActivityDates, so they keep their defaults 0 and
                // '[]' until the UPDATE below. This query fetches up to 30 distinct non-deleted
                // dates, newest first in text order.
                val cursor = database.query(recentDatesQuery)
                val dates = mutableListOf<String>()
                while (cursor.moveToNext()) {
                    dates.add(cursor.getString(0))
                }
                cursor.close()
                
                // 计算连续天数
                var streakDays = 0
                // The streak counts back from today only. If today's date string is absent from
                // the list, the streak stays 0 even when yesterday has activity. Today is
                // formatted as yyyy-MM-dd in the default locale and device time zone, so stored
                // dates must use that same text form to match.
                if (dates.isNotEmpty()) {
                    val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                        .format(java.util.Date())
                    
                    if (dates.contains(today)) {
                        streakDays = 1
                        val calendar = java.util.Calendar.getInstance()
                        // Each pass resets the calendar to now and steps back i days, so i is the
                        // distance from today. Example: dates holding today, yesterday and three
                        // days ago (size 3). At i = 1 yesterday is found and the streak becomes 2.
                        // At i = 2 the date two days back is missing, so the loop breaks and the
                        // streak stays 2. The loop runs at most dates.size - 1 times, so the
                        // streak never exceeds the number of fetched dates, which is at most 30.
                        for (i in 1 until dates.size) {
                            calendar.time = java.util.Date()
                            calendar.add(java.util.Calendar.DAY_OF_YEAR, -i)
                            val checkDate = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                                .format(calendar.time)
                            
                            if (dates.contains(checkDate)) {
                                streakDays++
                            } else {
                                break
                            }
                        }
                    }
                }
                
                // 更新连续天数
                val datesJson = if (dates.isNotEmpty()) {
                    "[\"${dates.joinToString("\",\"")}\"]"
                } else {
                    "[]"
                }
                
                // datesJson is built above by wrapping each date in double quotes; dates d1 and d2
                // become ["d1","d2"]. That text and the streak number are spliced into the SQL,
                // the JSON inside a single-quoted literal. The UPDATE targets row 1, which the
                // INSERT created.
                database.execSQL("""
                    UPDATE user_statistics
                    SET currentStreakDays = $streakDays,
                        recentActivityDates = '$datesJson'
                    WHERE id = 1
                """)
                
                println("数据库迁移完成：版本21 -> 版本23，添加用户统计表，连续天数=$streakDays")
            }
        }
        
        // 数据库迁移：版本22到版本23（修复连续天数计算）
        val MIGRATION_22_23 = object : Migration(22, 23) {
            // Recomputes only the streak and the recent-dates list, using the same rule and
            // 30-date limit as 21→23. Only a database stored at version 22 runs this. It inserts
            // nothing, so if user_statistics has no row 1, the UPDATE changes zero rows.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 重新计算连续天数
                val recentDatesQuery = """
                    SELECT DISTINCT date FROM activity_records
                    WHERE isDeleted = 0
                    ORDER BY date DESC
                    LIMIT 30
                """
                
                val cursor = database.query(recentDatesQuery)
                val dates = mutableListOf<String>()
                while (cursor.moveToNext()) {
                    dates.add(cursor.getString(0))
                }
                cursor.close()
                
                // 计算连续天数
                var streakDays = 0
                if (dates.isNotEmpty()) {
                    val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                        .format(java.util.Date())
                    
                    // As in 21→23, a list without today's date leaves streakDays at 0, and the
                    // walk back stops at the first missing day.
                    if (dates.contains(today)) {
                        streakDays = 1
                        val calendar = java.util.Calendar.getInstance()
                        for (i in 1 until dates.size) {
                            calendar.time = java.util.Date()
                            calendar.add(java.util.Calendar.DAY_OF_YEAR, -i)
                            val checkDate = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                                .format(calendar.time)
                            
                            if (dates.contains(checkDate)) {
                                streakDays++
                            } else {
                                break
                            }
                        }
                    }
                }
                
                // 更新连续天数
                val datesJson = if (dates.isNotEmpty()) {
                    "[\"${dates.joinToString("\",\"")}\"]"
                } else {
                    "[]"
                }
                
                database.execSQL("""
                    UPDATE user_statistics
                    SET currentStreakDays = $streakDays,
                        recentActivityDates = '$datesJson'
                    WHERE id = 1
                """)
                
                println("数据库迁移完成：版本22 -> 版本23，修复连续天数计算，连续天数=$streakDays")
            }
        }
        
        // 数据库迁移：版本23到版本24（添加同步状态跟踪字段）
        val MIGRATION_23_24 = object : Migration(23, 24) {
            // Every existing quote and comment starts as 'PENDING' with zero attempts and zero
            // retries, so all of them count as not yet synced.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 为favorite_quotes表添加同步状态字段
                database.execSQL("ALTER TABLE favorite_quotes ADD COLUMN syncStatus TEXT NOT NULL DEFAULT 'PENDING'")
                database.execSQL("ALTER TABLE favorite_quotes ADD COLUMN lastSyncAttempt INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE favorite_quotes ADD COLUMN syncRetryCount INTEGER NOT NULL DEFAULT 0")
                
                // 为activity_comments表添加同步状态字段
                database.execSQL("ALTER TABLE activity_comments ADD COLUMN syncStatus TEXT NOT NULL DEFAULT 'PENDING'")
                database.execSQL("ALTER TABLE activity_comments ADD COLUMN lastSyncAttempt INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE activity_comments ADD COLUMN syncRetryCount INTEGER NOT NULL DEFAULT 0")
                
                println("数据库迁移完成：版本23 -> 版本24，添加同步状态追踪字段")
            }
        }
        
        // 数据库迁移：版本24到版本25（添加每日经验值表）
        val MIGRATION_24_25 = object : Migration(24, 25) {
            // date is the primary key, so each day has at most one row. The two TEXT columns
            // default to the text '{}'. trimIndent only tidies the SQL string.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建daily_experiences表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS daily_experiences (
                        date TEXT PRIMARY KEY NOT NULL,
                        totalExp INTEGER NOT NULL DEFAULT 0,
                        attributeExp TEXT NOT NULL DEFAULT '{}',
                        attributeActivityCount TEXT NOT NULL DEFAULT '{}',
                        totalActivities INTEGER NOT NULL DEFAULT 0,
                        timestamp INTEGER NOT NULL DEFAULT 0,
                        lastUpdated INTEGER NOT NULL DEFAULT 0
                    )
                """.trimIndent())
                
                println("数据库迁移完成：版本24 -> 版本25，添加DailyExperience表")
            }
        }
        
        // 数据库迁移：版本25到版本26（添加DailyExperience新的DAO方法）
        val MIGRATION_25_26 = object : Migration(25, 26) {
            // This migration changes no tables, but Room still needs a Migration covering 25 to
            // 26. Without it, a version-25 database would have no path to 30, and the destructive
            // fallback would drop all data.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 不修改表结构，只更新版本号
                println("数据库迁移完成：版本25 -> 版本26，添加DailyExperience新的DAO方法")
            }
        }
        
        // 数据库迁移：版本26到版本27（添加收藏活动表）
        val MIGRATION_26_27 = object : Migration(26, 27) {
            // The table is created with its sync columns from the start, so it needs no ALTER
            // statements like those in 23→24.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建收藏活动表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS favorite_activities (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        activityText TEXT NOT NULL,
                        attributeType TEXT NOT NULL,
                        expGained INTEGER NOT NULL,
                        iconRes INTEGER,
                        recordTimestamp INTEGER NOT NULL,
                        favoriteTimestamp INTEGER NOT NULL,
                        syncStatus TEXT NOT NULL DEFAULT 'PENDING',
                        lastSyncAttempt INTEGER NOT NULL DEFAULT 0,
                        syncRetryCount INTEGER NOT NULL DEFAULT 0
                    )
                """.trimIndent())
                
                println("数据库迁移完成：版本26 -> 版本27，添加收藏活动表")
            }
        }
        
        // 数据库迁移：版本27到版本28（为example_usage表添加同步状态字段）
        val MIGRATION_27_28 = object : Migration(27, 28) {
            // Adds the same three sync columns as 23→24, so existing usage rows all start as
            // 'PENDING' with zero attempts and retries.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 为example_usage表添加同步状态字段
                database.execSQL("ALTER TABLE example_usage ADD COLUMN syncStatus TEXT NOT NULL DEFAULT 'PENDING'")
                database.execSQL("ALTER TABLE example_usage ADD COLUMN lastSyncAttempt INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE example_usage ADD COLUMN syncRetryCount INTEGER NOT NULL DEFAULT 0")
                
                println("数据库迁移完成：版本27 -> 版本28，为example_usage表添加同步状态字段")
            }
        }
        
        // 数据库迁移：版本28到版本29（创建每日语录表并迁移数据）
        val MIGRATION_28_29 = object : Migration(28, 29) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 创建每日语录表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS favorite_daily_quotes (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        quote TEXT NOT NULL,
                        author TEXT,
                        timestamp INTEGER NOT NULL,
                        syncStatus TEXT NOT NULL DEFAULT 'PENDING',
                        lastSyncAttempt INTEGER NOT NULL DEFAULT 0,
                        syncRetryCount INTEGER NOT NULL DEFAULT 0
                    )
                """.trimIndent())
                
                // 迁移每日语录数据
                database.execSQL("""
                    INSERT INTO favorite_daily_quotes (quote, author, timestamp, syncStatus, lastSyncAttempt, syncRetryCount)
                    SELECT quote, NULL as author, timestamp, syncStatus, lastSyncAttempt, syncRetryCount
                    FROM favorite_quotes
                    WHERE source = 'daily_quote'
                """.trimIndent())
                
                // 删除favorite_quotes表中的每日语录数据
                database.execSQL("DELETE FROM favorite_quotes WHERE source = 'daily_quote'")
                
                println("数据库迁移完成：版本28 -> 版本29，创建favorite_daily_quotes表并迁移每日语录数据")
            }
        }
        
        // 数据库迁移：版本29到版本30（为daily_self_reflection表添加date+perspective联合唯一索引）
        val MIGRATION_29_30 = object : Migration(29, 30) {
            // Rebuilds the table to add a unique index on date plus perspective. The index is
            // created on the new table before the copy, so INSERT OR IGNORE skips any row that
            // would violate it. ORDER BY createdAt ASC makes the oldest row win. For example, two
            // rows with equal date and perspective and createdAt 100 and 200 keep only the 100
            // row. Surviving rows keep their ids. The index name follows Room's default
            // index_<table>_<columns> form for the final table name.
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite 不支持直接给已有表加唯一约束，需通过重建表（CREATE NEW → INSERT → DROP OLD → RENAME）
                // 第1步：创建新表
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS daily_self_reflection_new (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        date TEXT NOT NULL,
                        perspective TEXT NOT NULL DEFAULT 'GENERAL',
                        question1Answer TEXT NOT NULL DEFAULT '',
                        question2Answer TEXT NOT NULL DEFAULT '',
                        question3Answer TEXT NOT NULL DEFAULT '',
                        negativeTraits TEXT NOT NULL,
                        positiveTraits TEXT NOT NULL,
                        freeReflection TEXT,
                        createdAt INTEGER NOT NULL
                    )
                """.trimIndent())
                
                // 第2步：创建唯一索引
                database.execSQL("""
                    CREATE UNIQUE INDEX IF NOT EXISTS index_daily_self_reflection_date_perspective
                    ON daily_self_reflection_new(date, perspective)
                """.trimIndent())
                
                // 第3步：迁移数据（对重复的date+perspective只保留最早创建的那条）
                database.execSQL("""
                    INSERT OR IGNORE INTO daily_self_reflection_new
                    (id, date, perspective, question1Answer, question2Answer, question3Answer,
                     negativeTraits, positiveTraits, freeReflection, createdAt)
                    SELECT id, date, perspective, question1Answer, question2Answer, question3Answer,
                           negativeTraits, positiveTraits, freeReflection, createdAt
                    FROM daily_self_reflection
                    ORDER BY createdAt ASC
                """.trimIndent())
                
                // 第4步：删除旧表
                database.execSQL("DROP TABLE IF EXISTS daily_self_reflection")
                
                // 第5步：重命名新表
                database.execSQL("ALTER TABLE daily_self_reflection_new RENAME TO daily_self_reflection")
                
                println("数据库迁移完成：版本29 -> 版本30，为daily_self_reflection表添加date+perspective联合唯一索引")
            }
        }
        
        /**
         * Uses double-checked locking. The unlocked read returns an existing instance right away.
         * Inside the lock, INSTANCE is read again, and `return it` leaves getDatabase directly
         * because let and synchronized are inline. Two racing threads therefore build only one
         * database. The scope argument is used only when the instance is first built; later calls
         * ignore it.
         */
        fun getDatabase(context: Context, scope: CoroutineScope = CoroutineScope(Dispatchers.IO)): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                // Uses applicationContext so the singleton does not hold on to an Activity. Room
                // chains the registered migrations from the stored version up to 30. If no chain
                // exists, for example for a database below version 6,
                // fallbackToDestructiveMigration drops and recreates all tables, which then fires
                // onCreate and seeding. build() does not open the database file yet.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "mygrown_database"
                )
                    .addCallback(AppDatabaseCallback(scope))
                    .addMigrations(MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13, MIGRATION_13_14, MIGRATION_14_15, MIGRATION_15_16, MIGRATION_16_17, MIGRATION_17_18, MIGRATION_18_19, MIGRATION_19_20, MIGRATION_20_21, MIGRATION_21_23, MIGRATION_22_23, MIGRATION_23_24, MIGRATION_24_25, MIGRATION_25_26, MIGRATION_26_27, MIGRATION_27_28, MIGRATION_28_29, MIGRATION_29_30)
                    .fallbackToDestructiveMigration()
                    .build()
                // INSTANCE is set before returning. AppDatabaseCallback.onCreate depends on it
                // being non-null, and Room fires onCreate only when the database is first opened
                // through this instance.
                INSTANCE = instance
                instance
            }
        }
        
        /**
         * A Room callback that seeds default data only when the database file is first created,
         * not on later opens or migrations.
         */
        class AppDatabaseCallback(
            private val scope: CoroutineScope
        ) : RoomDatabase.Callback() {
            
            /**
             * The db parameter goes unused; seeding runs through the DAOs of the stored INSTANCE.
             * If INSTANCE is null, nothing is seeded. scope.launch returns at once, so seeding
             * runs asynchronously and may still be running when the first queries arrive.
             */
            override fun onCreate(db: SupportSQLiteDatabase) {
                INSTANCE?.let { database ->
                    scope.launch {
                        populateDatabase(
                            database.userAttributeDao(),
                            database.userLevelDao(),
                            database.titleDao(),
                            database.attributeTitleDao()
                        )
                    }
                }
            }
            
            /**
             * Builds default rows in Kotlin from enum values and writes them through the DAOs; how
             * duplicates are handled is up to those DAO methods. It creates one UserAttribute per
             * AttributeType value, with every other field at its constructor default.
             */
            suspend fun populateDatabase(
                userAttributeDao: UserAttributeDao,
                userLevelDao: UserLevelDao,
                titleDao: TitleDao,
                attributeTitleDao: AttributeTitleDao
            ) {
                // 初始化默认维度
                val defaultAttributes = AttributeType.values().map { type ->
                    UserAttribute(
                        attributeType = type
                    )
                }
                userAttributeDao.insertOrUpdateAll(defaultAttributes)
                
                // 初始化用户等级
                val defaultUserLevel = UserLevel(
                    currentLevel = 1,
                    totalExp = 0,
                    currentLevelExp = 0,
                    expToNextLevel = 20
                )
                // A new user starts at level 1 with 0 experience and 20 needed for the next level.
                userLevelDao.insertOrUpdateUserLevel(defaultUserLevel)
                
                // 初始化称号数据
                val titles = com.obvetro.grownup.data.model.TitleType.values().map { titleType ->
                    Title(
                        level = titleType.level,
                        name = titleType.titleName,
                        icon = titleType.icon,
                        description = titleType.description,
                        isUnlocked = titleType.level == 1, // 1级称号默认解锁
                        unlockedTime = if (titleType.level == 1) System.currentTimeMillis() else null
                    )
                }
                // Title rows are built from the TitleType values. Only level-1 titles start
                // unlocked, stamped with the current time. Every other title starts locked with a
                // null unlock time.
                titleDao.insertTitles(titles)
                
                // 初始化维度称号数据
                val attributeTitles = com.obvetro.grownup.data.model.AttributeTitleType.values().map { titleType ->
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
                // Every dimension title starts locked with no unlock time, whatever its level.
                attributeTitleDao.insertTitles(attributeTitles)
                
                // The logged counts come from the list sizes built above, not from rows read back
                // from the database.
                println("数据库初始化完成，创建了${defaultAttributes.size}个默认维度、用户等级、${titles.size}个称号和${attributeTitles.size}个维度称号")
            }
        }
    }
}
