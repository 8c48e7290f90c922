/*
 * Queries the activity_records table for the activity list, dashboard totals and per-attribute
 * usage. softDeleteById hides a row by setting isDeleted = 1, and the queries that filter on
 * isDeleted = 0 then skip it; delete, deleteById and deleteAll remove rows outright. Dates are
 * stored as text and compared either as strings or through SQLite date functions, so every caller
 * must use one zero-padded year-month-day form. LiveData queries re-run when the table changes,
 * while suspend queries return a single snapshot.
 */
package com.obvetro.grownup.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType

/**
 * 活动记录数据访问对象
 */
@Dao
interface ActivityRecordDao {
    
    @Insert
    suspend fun insert(record: ActivityRecord): Long
    
    /**
     * Matches the record by primary key and removes it permanently, unlike softDeleteById.
     */
    @Delete
    suspend fun delete(record: ActivityRecord)

    @Query("DELETE FROM activity_records WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM activity_records")
    suspend fun deleteAll()

    /**
     * Soft-deleted rows are excluded; the newest date comes first, and within a date the latest
     * timestamp.
     */
    @Query("SELECT * FROM activity_records WHERE isDeleted = 0 ORDER BY date DESC, timestamp DESC")
    fun getAllRecords(): LiveData<List<ActivityRecord>>
    
    /**
     * BETWEEN compares the date strings lexically and includes both ends, so date and both
     * bounds must share one zero-padded format.
     */
    @Query("SELECT * FROM activity_records WHERE isDeleted = 0 AND date BETWEEN :startDate AND :endDate ORDER BY date DESC, timestamp DESC")
    fun getRecordsByDateRange(startDate: String, endDate: String): LiveData<List<ActivityRecord>>
    
    // 挂起版本的日期范围查询
    @Query("SELECT * FROM activity_records WHERE isDeleted = 0 AND date BETWEEN :startDate AND :endDate ORDER BY date ASC, timestamp ASC")
    suspend fun getRecordsByDateRangeSuspend(startDate: String, endDate: String): List<ActivityRecord>
    
    /**
     * SUM yields NULL when no undeleted record exists, so the value is null rather than 0 for an
     * empty table.
     */
    @Query("SELECT SUM(expGained) FROM activity_records WHERE isDeleted = 0")
    fun getTotalExpLive(): LiveData<Int?>
    
    @Query("SELECT COUNT(*) FROM activity_records WHERE isDeleted = 0")
    fun getTotalActivitiesLive(): LiveData<Int>
    
    /**
     * Counts distinct date strings, so two records on the same day add only one.
     */
    @Query("SELECT COUNT(DISTINCT date) FROM activity_records WHERE isDeleted = 0")
    fun getTotalActivityDaysLive(): LiveData<Int>
    
    /**
     * Sums expGained per date within the current month, matched by the year-month prefix from
     * strftime, then averages those daily sums; days without records do not count. With two days
     * of 10 and 30 exp the result is 20. SQLite's 'now' is UTC, so at a month boundary the month
     * can differ from local time; the value is null when the month has no records.
     */
    @Query("SELECT AVG(dailyExp) FROM (SELECT SUM(expGained) as dailyExp FROM activity_records WHERE isDeleted = 0 AND date LIKE strftime('%Y-%m', 'now') || '%' GROUP BY date)")
    fun getAvgExpPerDayLive(): LiveData<Int?>
    
    /**
     * Uses the same per-day sums as the average above but returns the largest; null when this
     * month has no records.
     */
    @Query("SELECT MAX(dailyExp) FROM (SELECT SUM(expGained) as dailyExp FROM activity_records WHERE isDeleted = 0 AND date LIKE strftime('%Y-%m', 'now') || '%' GROUP BY date)")
    fun getMaxDailyExpLive(): LiveData<Int?>
    
    // 统计查询方法
    @Query("""
        SELECT date, SUM(expGained) as totalExp, COUNT(*) as activityCount 
        FROM activity_records 
        WHERE isDeleted = 0 AND date BETWEEN :startDate AND :endDate 
        GROUP BY date 
        ORDER BY date ASC
    """)
    /**
     * Only dates with at least one record appear, so gaps in the range produce no zero rows;
     * columns map to DailyActivityStat by name.
     */
    suspend fun getDailyStats(startDate: String, endDate: String): List<DailyActivityStat>
    
    /**
     * Buckets each record by its day offset from startDate: offsets 0–6 give '1周', 7–13 '2周',
     * 14–20 '3周', 21–27 '4周', and anything later '其他'; a record nine days after startDate lands in
     * '2周'. startDate must parse with SQLite's date(), otherwise every comparison is null and all
     * rows fall into '其他'. Sorting the labels as text puts the digit labels first and '其他' last.
     */
    @Query("""
        SELECT 
            CASE 
                WHEN date(date) BETWEEN date(:startDate) AND date(date(:startDate), '+6 days') THEN '1周'
                WHEN date(date) BETWEEN date(:startDate, '+7 days') AND date(date(:startDate), '+13 days') THEN '2周' 
                WHEN date(date) BETWEEN date(:startDate, '+14 days') AND date(date(:startDate), '+20 days') THEN '3周'
                WHEN date(date) BETWEEN date(:startDate, '+21 days') AND date(date(:startDate), '+27 days') THEN '4周'
                ELSE '其他'
            END as week,
            SUM(expGained) as totalExp,
            COUNT(*) as activityCount,
            MIN(date) as startDate,
            MAX(date) as endDate
        FROM activity_records 
        WHERE isDeleted = 0 AND date BETWEEN :startDate AND :endDate 
        GROUP BY week
        ORDER BY week ASC
    """)
    suspend fun getWeeklyStats(startDate: String, endDate: String): List<WeeklyActivityStat>
    
    @Query("""
        SELECT attributeType, SUM(expGained) as totalExp 
        FROM activity_records 
        WHERE isDeleted = 0 AND date BETWEEN :startDate AND :endDate 
        GROUP BY attributeType 
        ORDER BY totalExp DESC
    """)
    /**
     * Attributes with no records in the range are absent rather than zero, and the highest total
     * comes first.
     */
    suspend fun getExpStatsByDateRange(startDate: String, endDate: String): List<AttributeExpStat>
    
    @Query("""
        SELECT attributeType, SUM(expGained) as totalExp 
        FROM activity_records 
        WHERE isDeleted = 0
        GROUP BY attributeType 
        ORDER BY totalExp DESC
    """)
    suspend fun getAllTimeExpStats(): List<AttributeExpStat>
    
    // 获取首次活动日期
    @Query("SELECT MIN(date) FROM activity_records WHERE isDeleted = 0")
    suspend fun getFirstActivityDate(): String?
    
    // 获取所有有活动的日期
    @Query("SELECT DISTINCT date FROM activity_records WHERE isDeleted = 0 ORDER BY date DESC")
    fun getAllActivityDatesLive(): LiveData<List<String>?>
    
    // 获取指定日期的总经验
    @Query("""
        SELECT SUM(expGained) as totalExp 
        FROM activity_records 
        WHERE isDeleted = 0 AND date = :date
    """)
    /**
     * Null rather than 0 when the date has no undeleted records.
     */
    suspend fun getTotalExpByDate(date: String): Int?
    
    // 获取细节方面使用记录数量
    @Query("""
        SELECT COUNT(*) 
        FROM activity_records 
        WHERE attributeType = :attributeType 
        AND TRIM(description) = TRIM(:category)
    """)
    /**
     * TRIM on both sides lets leading or trailing spaces differ; otherwise the description must
     * equal the category exactly.
     */
    suspend fun getDetailUsageCount(category: String, attributeType: AttributeType): Int

    // 获取详细记录的使用记录列表（细节方面）
    @Query("""
        SELECT * 
        FROM activity_records 
        WHERE isDeleted = 0 AND attributeType = :attributeType 
        AND TRIM(description) = TRIM(:category)
        ORDER BY date DESC, timestamp DESC
    """)
    /**
     * Applies the same trimmed match as the count above, skips soft-deleted rows and lists the
     * newest first.
     */
    suspend fun getDetailUsageRecords(category: String, attributeType: AttributeType): List<ActivityRecord>

    // 获取详细记录今日使用次数（细节方面）
    @Query("""
        SELECT COUNT(*) 
        FROM activity_records 
        WHERE attributeType = :attributeType 
        AND TRIM(description) = TRIM(:category)
        AND date = :date
    """)
    /**
     * The date must equal the stored date exactly; it is neither trimmed nor treated as a
     * range.
     */
    suspend fun getDetailTodayUsageCount(category: String, attributeType: AttributeType, date: String): Int
    
    // 获取深度方面使用记录数量
    @Query("""
        SELECT COUNT(*) 
        FROM activity_records 
        WHERE attributeType = :attributeType 
        AND TRIM(description) = TRIM(:category)
    """)
    /**
     * Runs the same SQL as getDetailUsageCount; the two differ only in the attribute type the
     * caller passes.
     */
    suspend fun getDeepStudyUsageCount(category: String, attributeType: AttributeType): Int
    
    // 获取深度方面使用记录列表
    @Query("""
        SELECT * 
        FROM activity_records 
        WHERE isDeleted = 0 AND attributeType = :attributeType 
        AND TRIM(description) = TRIM(:category)
        ORDER BY date DESC, timestamp DESC
    """)
    /**
     * Same query as getDetailUsageRecords.
     */
    suspend fun getDeepStudyUsageRecords(category: String, attributeType: AttributeType): List<ActivityRecord>
    
    // 获取深度方面今日使用次数
    @Query("""
        SELECT COUNT(*) 
        FROM activity_records 
        WHERE attributeType = :attributeType 
        AND TRIM(description) = TRIM(:category)
        AND date = :date
    """)
    /**
     * Same query as getDetailTodayUsageCount, with the date matched exactly against the stored
     * string.
     */
    suspend fun getDeepStudyTodayUsageCount(category: String, attributeType: AttributeType, date: String): Int
    
    // 获取最近7天的活动记录
    @Query("SELECT * FROM activity_records WHERE isDeleted = 0 AND date >= date('now', '-7 days') ORDER BY date DESC, timestamp DESC LIMIT :limit")
    fun getRecentRecords(limit: Int = 50): LiveData<List<ActivityRecord>>
    
    // 按属性获取最近的活动记录（不带日期限制）
    @Query("SELECT * FROM activity_records WHERE isDeleted = 0 AND attributeType = :attributeType ORDER BY date DESC, timestamp DESC LIMIT :limit")
    fun getRecentRecordsByAttribute(attributeType: AttributeType, limit: Int): LiveData<List<ActivityRecord>>

    // 获取活动历史记录，按描述去重并按最后使用时间降序排列
    @Query("""
        SELECT description, COUNT(*) as count, MAX(timestamp) as lastUsed
        FROM activity_records
        WHERE isDeleted = 0 AND attributeType = :attributeType
        GROUP BY description
        ORDER BY lastUsed DESC
        LIMIT :limit
    """)
    /**
     * Groups by the exact, untrimmed description. count is how often it was recorded, and lastUsed
     * is its latest timestamp.
     */
    suspend fun getHistoryDescriptionsByAttribute(attributeType: AttributeType, limit: Int = 20): List<ActivityHistoryItem>


    // 获取指定属性下记录总数
    @Query("SELECT COUNT(*) FROM activity_records WHERE isDeleted = 0 AND attributeType = :attributeType")
    suspend fun getRecordCountByAttribute(attributeType: AttributeType): Int

    // 分页获取所有记录
    @Query("SELECT * FROM activity_records WHERE isDeleted = 0 ORDER BY date DESC, timestamp DESC LIMIT :limit OFFSET :offset")
    suspend fun getRecordsPage(offset: Int, limit: Int): List<ActivityRecord>

    // 按属性分页获取记录
    @Query("SELECT * FROM activity_records WHERE isDeleted = 0 AND attributeType = :attributeType ORDER BY date DESC, timestamp DESC LIMIT :limit OFFSET :offset")
    suspend fun getRecordsPageByAttribute(attributeType: AttributeType, offset: Int, limit: Int): List<ActivityRecord>


    // 软删除记录（逻辑删除，不从数据库删除）
    @Query("UPDATE activity_records SET isDeleted = 1 WHERE id = :id")
    suspend fun softDeleteById(id: Long)
}
