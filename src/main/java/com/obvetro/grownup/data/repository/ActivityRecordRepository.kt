/*
 * Wraps an ActivityRecordDao for activity records that carry an attribute type, experience points
 * and optional skill, task and subtask links. LiveData reads are handed straight through, while
 * one-shot reads and writes run on Dispatchers.IO inside suspend functions. The insert helpers
 * stamp each record with today's date as a yyyy-MM-dd string, the same form the range and per-day
 * queries take. The optional SkillRepository and TaskRepository are used only to attach names to
 * records; when either is absent, those names stay null. Streaks, week and month bounds and
 * rolling windows are computed on the device calendar before strings reach the DAO.
 */
package com.obvetro.grownup.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.obvetro.grownup.data.dao.ActivityHistoryItem
import com.obvetro.grownup.data.dao.ActivityRecordDao
import com.obvetro.grownup.data.dao.AttributeExpStat
import com.obvetro.grownup.data.dao.DailyActivityStat
import com.obvetro.grownup.data.dao.WeeklyActivityStat
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.statistics.ActivityRecordWithAssociations
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both repositories default to null, so an instance built with only the DAO still records, counts
 * and aggregates activity but yields no skill, task or subtask names.
 */
class ActivityRecordRepository(
    internal val activityRecordDao: ActivityRecordDao,
    internal val skillRepository: SkillRepository? = null,
    internal val taskRepository: TaskRepository? = null
) {
    
    // 获取所有活动记录
    fun getAllRecords(): LiveData<List<ActivityRecord>> = activityRecordDao.getAllRecords()
    
    // 获取最近的活动记录
    fun getRecentRecords(limit: Int = 50): LiveData<List<ActivityRecord>> {
        return activityRecordDao.getRecentRecords(limit)
    }
    
    // 根据属性维度获取最近的活动记录
    fun getRecentRecordsByAttribute(attributeType: AttributeType, limit: Int): LiveData<List<ActivityRecord>> {
        // The log line runs once when the LiveData is requested, not on each later emission.
        println("📋 [Repository] 查询${attributeType.displayName}维度的最近${limit}条活动记录，参数：attributeType=$attributeType, limit=$limit")
        return activityRecordDao.getRecentRecordsByAttribute(attributeType, limit)
    }
    
    // 根据日期范围获取活动记录
    fun getRecordsByDateRange(startDate: String, endDate: String): LiveData<List<ActivityRecord>> {
        return activityRecordDao.getRecordsByDateRange(startDate, endDate)
    }
    
    // 异步获取日期范围记录
    suspend fun getRecordsByDateRangeSuspend(startDate: String, endDate: String): List<ActivityRecord> {
        // Running on Dispatchers.IO lets a caller on the main thread await the list without
        // blocking it.
        return withContext(Dispatchers.IO) {
            activityRecordDao.getRecordsByDateRangeSuspend(startDate, endDate)
        }
    }
    
    // 获取指定日期的总exp（异步）
    suspend fun getTotalExpByDate(date: String): Int {
        return withContext(Dispatchers.IO) {
            // A null sum from the DAO, such as for a date with no records, is reported as 0.
            activityRecordDao.getTotalExpByDate(date) ?: 0
        }
    }
    
    // 按维度统计exp
    suspend fun getExpStatsByDateRange(startDate: String, endDate: String): List<AttributeExpStat> {
        return withContext(Dispatchers.IO) {
            activityRecordDao.getExpStatsByDateRange(startDate, endDate)
        }
    }
    
    // 添加活动记录（支持可选的duration参数）
    suspend fun addRecord(
        attributeType: AttributeType,
        description: String,
        exp: Int,
        duration: Int? = null
    ): Long {
        return withContext(Dispatchers.IO) {
            // The date is read when the insert runs, through a new SimpleDateFormat per call; that
            // class is not thread-safe, so no instance is shared between IO threads.
            val record = ActivityRecord(
                attributeType = attributeType,
                description = description,
                expGained = exp,
                iconRes = duration,
                date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            )
            // Returns the id the DAO's insert yields for the new record.
            activityRecordDao.insert(record)
        }
    }
    
    // 添加带关联信息的活动记录
    suspend fun addRecordWithSkill(
        attributeType: AttributeType,
        skillId: Long?,
        description: String,
        exp: Int,
        duration: Int? = null
    ): Long {
        return withContext(Dispatchers.IO) {
            // Same as addRecord but with skillId passed through; taskId and subTaskId are not set
            // here.
            val record = ActivityRecord(
                attributeType = attributeType,
                skillId = skillId,
                description = description,
                expGained = exp,
                iconRes = duration,
                date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            )
            activityRecordDao.insert(record)
        }
    }
    
    // 添加带Task关联的活动记录
    suspend fun addRecordWithTask(
        attributeType: AttributeType,
        taskId: Long,
        subTaskId: Long? = null,
        description: String,
        exp: Int,
        duration: Int? = null
    ): Long {
        return withContext(Dispatchers.IO) {
            // taskId is required while subTaskId may be null, so a record can point at a task
            // without a subtask.
            val record = ActivityRecord(
                attributeType = attributeType,
                taskId = taskId,
                subTaskId = subTaskId,
                description = description,
                expGained = exp,
                iconRes = duration,
                date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            )
            activityRecordDao.insert(record)
        }
    }
    
    // 添加带完整关联信息的活动记录
    suspend fun addRecordWithAll(
        attributeType: AttributeType,
        skillId: Long? = null,
        taskId: Long? = null,
        subTaskId: Long? = null,
        description: String,
        exp: Int,
        duration: Int? = null
    ): Long {
        return withContext(Dispatchers.IO) {
            // Every link is optional here, so this method can produce any record the narrower add
            // helpers produce.
            val record = ActivityRecord(
                attributeType = attributeType,
                skillId = skillId,
                taskId = taskId,
                subTaskId = subTaskId,
                description = description,
                expGained = exp,
                iconRes = duration,
                date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            )
            activityRecordDao.insert(record)
        }
    }
    
    // 删除活动记录
    suspend fun deleteRecord(record: ActivityRecord) {
        withContext(Dispatchers.IO) {
            // Removes by the whole entity; deleteRecordById below needs only the id.
            activityRecordDao.delete(record)
        }
    }
    
    // 根据ID删除活动记录
    suspend fun deleteRecordById(id: Long) {
        withContext(Dispatchers.IO) {
            activityRecordDao.deleteById(id)
        }
    }
    
    // 获取所有时间的维度exp统计
    suspend fun getAllTimeExpStats(): List<AttributeExpStat> {
        return withContext(Dispatchers.IO) {
            activityRecordDao.getAllTimeExpStats()
        }
    }
    
    // 根据属性维度获取历史描述
    suspend fun getHistoryDescriptionsByAttribute(
        attributeType: AttributeType,
        limit: Int = 20
    ): List<ActivityHistoryItem> {
        return withContext(Dispatchers.IO) {
            // limit defaults to 20 history items.
            activityRecordDao.getHistoryDescriptionsByAttribute(attributeType, limit)
        }
    }
    
    // 获取记录总数（某个维度）
    suspend fun getRecordCountByAttribute(attributeType: AttributeType): Int {
        return withContext(Dispatchers.IO) {
            val count = activityRecordDao.getRecordCountByAttribute(attributeType)
            println("📊 [Repository] ${attributeType.displayName}维度在数据库中共有 $count 条记录")
            // The count is logged and then returned as the block's value.
            count
        }
    }
    
    // 获取分页记录（全部维度）
    suspend fun getRecordsPage(offset: Int, limit: Int): List<ActivityRecord> {
        return withContext(Dispatchers.IO) {
            // offset is how many records to skip and limit caps the page; for example, offset 40
            // with limit 20 asks for the third page of 20.
            activityRecordDao.getRecordsPage(offset, limit)
        }
    }
    
    // 获取分页记录（按维度筛选）
    suspend fun getRecordsPageByAttribute(attributeType: AttributeType, offset: Int, limit: Int): List<ActivityRecord> {
        return withContext(Dispatchers.IO) {
            activityRecordDao.getRecordsPageByAttribute(attributeType, offset, limit)
        }
    }
    
    // 将普通的ActivityRecord列表转换为包含关联信息的版本
    suspend fun convertToRecordsWithAssociations(records: List<ActivityRecord>): List<ActivityRecordWithAssociations> {
        return withContext(Dispatchers.IO) {
            // Each record does its own lookups, so records sharing a skill or task id repeat them.
            // A name stays null when the id is null, the matching repository was not supplied, or
            // the lookup finds nothing.
            records.map { record ->
                val skillName = record.skillId?.let { skillId ->
                    skillRepository?.getSkillById(skillId)?.name
                }
                val taskName = record.taskId?.let { taskId ->
                    taskRepository?.getTaskById(taskId)?.name
                }
                val subTaskName = record.subTaskId?.let { subTaskId ->
                    taskRepository?.getSubTaskById(subTaskId)?.name
                }
                
                // The original record is kept beside the resolved names, and the output order
                // matches the input order.
                ActivityRecordWithAssociations(
                    record = record,
                    skillName = skillName,
                    taskName = taskName,
                    subTaskName = subTaskName
                )
            }
        }
    }
    
    // 获取最近活动记录（包含关联信息）
    suspend fun getRecentRecordsWithAssociations(limit: Int = 50): List<ActivityRecordWithAssociations> {
        return withContext(Dispatchers.IO) {
            // Takes the first page of getRecordsPage instead of the LiveData recent query, then
            // resolves names the same way convertToRecordsWithAssociations does.
            val records = activityRecordDao.getRecordsPage(0, limit)
            records.map { record ->
                val skillName = record.skillId?.let { skillId ->
                    skillRepository?.getSkillById(skillId)?.name
                }
                val taskName = record.taskId?.let { taskId ->
                    taskRepository?.getTaskById(taskId)?.name
                }
                val subTaskName = record.subTaskId?.let { subTaskId ->
                    taskRepository?.getSubTaskById(subTaskId)?.name
                }
                
                ActivityRecordWithAssociations(
                    record = record,
                    skillName = skillName,
                    taskName = taskName,
                    subTaskName = subTaskName
                )
            }
        }
    }
    
    // 获取总exp
    fun getTotalExpLive(): LiveData<Int?> = activityRecordDao.getTotalExpLive()
    
    // 获取活动总数
    fun getTotalActivitiesLive(): LiveData<Int> = activityRecordDao.getTotalActivitiesLive()
    
    // 获取活动总天数
    fun getTotalActivityDaysLive(): LiveData<Int> = activityRecordDao.getTotalActivityDaysLive()
    
    // 获取连续活动天数
    fun getStreakDaysLive(): LiveData<Int> = activityRecordDao.getAllActivityDatesLive().map { activityDates ->
        calculateStreakDays(activityDates.orEmpty())
    }
    
    // 计算连续天数的辅助函数
    // 连续天数定义：截至今天，向过去连续有记录的天数
    internal fun calculateStreakDays(activityDates: List<String>): Int {
        // No dates means a streak of 0, before any formatting work.
        if (activityDates.isEmpty()) return 0
        
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        
        // 连续天数包括今天
        // 检查今天是否有记录，如果没有则返回0
        val today = dateFormat.format(Date())
        // A streak must include today: if the latest records are from yesterday, the result is 0
        // rather than yesterday's run.
        if (!activityDates.contains(today)) return 0
        
        // The loop runs at most activityDates.size - 1 times, so the streak never exceeds the
        // number of dates given. Example: dates for today, yesterday and three days ago start at 1
        // and rise to 2 at i=1; i=2 misses two days ago and breaks, returning 2.
        val calendar = Calendar.getInstance()
        // 从今天（第0天）开始计算连续天数
        var currentStreak = 1
        
        // 从昨天开始向前检查
        for (i in 1 until activityDates.size) {
            // Resetting to now on every pass and then subtracting i days gives the date i days
            // back, so i=1 yields yesterday and i=2 the day before.
            calendar.time = Date()
            calendar.add(Calendar.DAY_OF_YEAR, -i)
            val dateString = dateFormat.format(calendar.time)
            
            if (activityDates.contains(dateString)) {
                currentStreak++
            } else {
                // The first missing day ends the streak, and older dates no longer count.
                break
            }
        }
        
        return currentStreak
    }
    
    // 获取平均每日exp
    fun getAvgExpPerDayLive(): LiveData<Int?> = activityRecordDao.getAvgExpPerDayLive()
    
    // 获取单日最高exp
    fun getMaxDailyExpLive(): LiveData<Int?> = activityRecordDao.getMaxDailyExpLive()
    
    // 获取本周日期范围
    fun getThisWeekDateRange(): Pair<String, String> {
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        
        // 获取本周周一的日期
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        // Calendar numbers Sunday 1 through Saturday 7, with Monday 2. Wednesday (4) therefore
        // steps back 2 days, and Sunday is special-cased to 6, so weeks run Monday to Sunday.
        val daysFromMonday = if (dayOfWeek == Calendar.SUNDAY) 6 else dayOfWeek - Calendar.MONDAY
        // Adding to DAY_OF_MONTH rolls across month and year boundaries, so a Monday in the
        // previous month is reached correctly.
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday)
        
        val startDate = dateFormat.format(calendar.time)
        
        // 获取本周周日的日期
        calendar.add(Calendar.DAY_OF_MONTH, 6)
        // Six days after that Monday is the closing Sunday, which may still lie in the future.
        val endDate = dateFormat.format(calendar.time)
        
        println("📅 本周日期范围: $startDate 到 $endDate")
        return Pair(startDate, endDate)
    }
    
    // 获取本月日期范围
    fun getThisMonthDateRange(): Pair<String, String> {
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        
        // 获取本月第一天
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        // Only the day field changes, so the start and end share the current month and year.
        val startDate = dateFormat.format(calendar.time)
        
        // 获取本月最后一天
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        // getActualMaximum gives the real month length, from 28 to 31 depending on the month and
        // leap year.
        val endDate = dateFormat.format(calendar.time)
        
        println("📅 本月日期范围: $startDate 到 $endDate")
        return Pair(startDate, endDate)
    }
    
    // 获取每日活动统计
    suspend fun getDailyActivityStats(days: Int = 30): List<DailyActivityStat> {
        return withContext(Dispatchers.IO) {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val calendar = Calendar.getInstance()
            
            // 获取最近N天的日期范围
            val endDate = dateFormat.format(calendar.time)
            // Subtracting days - 1 keeps today in the window: days=30 starts 29 days back,
            // spanning 30 calendar dates counting today.
            calendar.add(Calendar.DAY_OF_MONTH, -(days - 1))
            val startDate = dateFormat.format(calendar.time)
            
            println("📊 获取每日活动统计: $startDate 到 $endDate")
            // Both bounds use the yyyy-MM-dd form, which sorts correctly as plain text.
            activityRecordDao.getDailyStats(startDate, endDate)
        }
    }
    
    // 获取每周活动统计
    suspend fun getWeeklyActivityStats(weeks: Int = 12): List<WeeklyActivityStat> {
        return withContext(Dispatchers.IO) {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val calendar = Calendar.getInstance()
            
            // 获取最近N周的日期范围
            val endDate = dateFormat.format(calendar.time)
            // Moving back weeks - 1 weeks puts the start date 77 days before today when weeks is
            // 12.
            calendar.add(Calendar.WEEK_OF_YEAR, -(weeks - 1))
            val startDate = dateFormat.format(calendar.time)
            
            println("📊 获取每周活动统计: $startDate 到 $endDate")
            activityRecordDao.getWeeklyStats(startDate, endDate)
        }
    }
    
    // 获取第一条活动记录的日期
    suspend fun getFirstActivityDate(): String? {
        return withContext(Dispatchers.IO) {
            // The result is nullable, so callers must handle the DAO reporting no first date.
            activityRecordDao.getFirstActivityDate()
        }
    }
    
    // 根据总exp选择统计方式
    suspend fun getTimeBasedActivityStats(): List<*> {
        return withContext(Dispatchers.IO) {
            val allTimeStats = activityRecordDao.getAllTimeExpStats()
            // Despite its name, totalDays holds the sum of totalExp over every attribute's
            // all-time stats, and that experience total chooses the grouping.
            val totalDays = allTimeStats.sumOf { it.totalExp }
            
            // 如果总exp小于1000，则按天统计，否则按周统计
            if (totalDays < 1000) {
                // Below 1000 experience, for example 999, the result is a list of
                // DailyActivityStat covering 21 days; callers of this List<*> must check the
                // element type.
                getDailyActivityStats(21) // 按天统计最近21天
            } else {
                // At 1000 experience or more, the result is a list of WeeklyActivityStat covering
                // 12 weeks instead.
                getWeeklyActivityStats(12) // 按周统计最近12周
            }
        }
    }
}
