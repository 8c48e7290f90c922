/*
 * Keeps one experience record per day in a local DAO, keyed by a "yyyy-MM-dd" string, and can copy
 * writes to a remote sync service. addOrUpdateDailyExperience is the write path: it reads the
 * day's record, then either creates it or adds to it, stores the result, and starts a background
 * sync that the caller does not wait for. Most read methods pass straight to the DAO, and some log
 * what they return. The aggregation methods add up the string-keyed per-attribute maps into
 * AttributeType totals in a fixed order. The date helpers build inclusive start and end strings in
 * the same format the records use.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.dao.AttributeExpStat
import com.obvetro.grownup.data.dao.DailyExperienceDao
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.DailyExperience
import com.obvetro.grownup.service.DataSyncService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow

/**
 * When dataSyncService is null, every remote push is skipped: local writes still happen, and
 * syncAllToServer only logs and returns.
 */
class DailyExperienceRepository(
    private val dailyExperienceDao: DailyExperienceDao,
    private val dataSyncService: DataSyncService? = null
) {
    
    /**
     * Uses the default locale and the device's current time. The pattern must match the date
     * strings stored through the DAO, or lookups by date will miss.
     */
    private fun getCurrentDate(): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return formatter.format(Date())
    }

    /**
     * Accumulates into the day's record in two steps, a read and then a write. Example: the stored
     * record has totalExp 30 and attributeExp {PHYSIQUE=10}. Calling with PHYSIQUE and 5 gives
     * totalExp 35 and PHYSIQUE 15, and adds 1 to both that attribute's activity count and
     * totalActivities.
     */
    suspend fun addOrUpdateDailyExperience(
        date: String = getCurrentDate(),
        attributeType: String,
        expGained: Int
    ) {
        // A null result means nothing is stored for this date yet, so the first branch builds a
        // fresh record with one activity.
        val existing = dailyExperienceDao.getByDate(date)

        if (existing == null) {
            // 创建新记录
            val newRecord = DailyExperience(
                date = date,
                totalExp = expGained,
                attributeExp = mapOf(attributeType to expGained),
                attributeActivityCount = mapOf(attributeType to 1),
                totalActivities = 1
            )
            println("💾 Repository插入新DailyExperience: ${date}, 经验: ${expGained} (${attributeType})")
            // The local write finishes before the sync starts, so the server gets exactly the
            // object that was stored.
            dailyExperienceDao.insertOrUpdate(newRecord)
            println("✅ Repository插入成功")
            
            // 同步到服务器
            dataSyncService?.let { syncService ->
                CoroutineScope(Dispatchers.IO).launch {
                    // Runs in a new IO scope that is not tied to the caller, so this function
                    // returns without waiting. A failed sync is only logged and is not retried
                    // here.
                    syncService.addDailyExperience(newRecord)
                        .onSuccess {
                            println("✅ 每日经验值同步成功: ${date} +${expGained} (${attributeType})")
                        }
                        .onFailure { e ->
                            println("❌ 每日经验值同步失败: ${date} - ${e.message}")
                        }
                }
            }
        } else {
            // 更新现有记录
            val newTotalExp = existing.totalExp + expGained
            // Copies into a mutable map so the existing record's map stays as it is. getOrDefault
            // starts an attribute not seen before at 0.
            val newAttributeExp = existing.attributeExp.toMutableMap().apply {
                put(attributeType, getOrDefault(attributeType, 0) + expGained)
            }
            val newAttributeActivityCount = existing.attributeActivityCount.toMutableMap().apply {
                put(attributeType, getOrDefault(attributeType, 0) + 1)
            }

            // copy keeps the date and any other fields, and changes only the counters and the
            // lastUpdated timestamp.
            val updated = existing.copy(
                totalExp = newTotalExp,
                attributeExp = newAttributeExp,
                attributeActivityCount = newAttributeActivityCount,
                totalActivities = existing.totalActivities + 1,
                lastUpdated = System.currentTimeMillis()
            )
            println("💾 Repository更新DailyExperience: ${date}, 新总经验: ${newTotalExp}")
            dailyExperienceDao.insertOrUpdate(updated)
            println("✅ Repository更新成功")
            
            // 同步到服务器
            dataSyncService?.let { syncService ->
                CoroutineScope(Dispatchers.IO).launch {
                    // An existing day is sent with updateDailyExperience, while a new day goes
                    // through addDailyExperience.
                    syncService.updateDailyExperience(updated)
                        .onSuccess {
                            println("✅ 每日经验值同步成功: ${date} +${expGained} (${attributeType})")
                        }
                        .onFailure { e ->
                            println("❌ 每日经验值同步失败: ${date} - ${e.message}")
                        }
                }
            }
        }
    }

    suspend fun getByDate(date: String): DailyExperience? {
        return dailyExperienceDao.getByDate(date)
    }

    /**
     * Logs every returned record, so a long range writes one log line per day.
     */
    suspend fun getByDateRange(startDate: String, endDate: String): List<DailyExperience> {
        println("🗓️ Repository.getByDateRange: ${startDate} 到 ${endDate}")
        val results = dailyExperienceDao.getByDateRange(startDate, endDate)
        println("🗓️ 查询结果: ${results.size} 条记录")
        results.forEach { record ->
            println("   - ${record.date}: ${record.totalActivities} 活动, ${record.totalExp} 经验")
        }
        return results
    }

    suspend fun getRecentDays(days: Int): List<DailyExperience> {
        return dailyExperienceDao.getRecentDays(days)
    }

    /**
     * A null sum from the DAO becomes 0, so callers always get a number.
     */
    suspend fun getTotalExp(): Int {
        return dailyExperienceDao.getTotalExp() ?: 0
    }
    
    suspend fun getAll(): List<DailyExperience> {
        val results = dailyExperienceDao.getAll()
        println("📋 Repository.getAll(): 查询到 ${results.size} 条DailyExperience记录")
        results.forEach { record ->
            println("   - ${record.date}: 总经验 ${record.totalExp}, 维度: ${record.attributeExp}")
        }
        return results
    }
    
    fun getAllFlow(): Flow<List<DailyExperience>> {
        return dailyExperienceDao.getAllFlow()
    }

    /**
     * As with getTotalExp, a null maximum is reported as 0.
     */
    suspend fun getMaxDailyExp(): Int {
        return dailyExperienceDao.getMaxDailyExp() ?: 0
    }

    suspend fun getActiveDays(): Int {
        return dailyExperienceDao.getActiveDays()
    }
    
    // 获取本周的日期范围（周一到周日）
    fun getThisWeekDateRange(): Pair<String, String> {
        val calendar = Calendar.getInstance()
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        
        // 打印当前日期
        val currentDate = formatter.format(calendar.time)
        // Calendar numbers the days Sunday = 1 through Saturday = 7, so the week is treated as
        // Monday to Sunday.
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        println("📅 当前日期: $currentDate, 当前周几: $dayOfWeek")
        
        // 计算本周一到周日
        val sundayCalendar = calendar.clone() as Calendar
        
        // 找到这周的周日（如果今天是周日，就是今天；否则是下个周日）
        val daysUntilSunday = if (dayOfWeek == Calendar.SUNDAY) 0 else (Calendar.SUNDAY - dayOfWeek + 7) % 7
        // Example: on a Wednesday (4), (1 − 4 + 7) % 7 = 4, so Sunday is four days ahead. On a
        // Monday (2) the result is 6, so the Monday found next is today itself.
        sundayCalendar.add(Calendar.DAY_OF_YEAR, daysUntilSunday)
        
        // 从周日往前推6天就是周一
        val mondayCalendar = sundayCalendar.clone() as Calendar
        // Works on a clone so that moving back six days does not change the Sunday calendar, which
        // is formatted afterwards as the end date.
        mondayCalendar.add(Calendar.DAY_OF_YEAR, -6)
        
        val startDate = formatter.format(mondayCalendar.time)
        val endDate = formatter.format(sundayCalendar.time)
        
        println("📅 本周范围: ${startDate} 到 ${endDate} (周一到周日)")
        return Pair(startDate, endDate)
    }
    
    // 获取本月的日期范围
    fun getThisMonthDateRange(): Pair<String, String> {
        val calendar = Calendar.getInstance()
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        // 本月第一天
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val startDate = formatter.format(calendar.time)

        // 本月最后一天
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        // getActualMaximum gives the real length of the current month, for example 29 for February
        // in a leap year, so the end date is always a valid day.
        val endDate = formatter.format(calendar.time)

        return Pair(startDate, endDate)
    }
    
    // 获取指定日期范围内的每日经验统计数据，用于折线图
    suspend fun getDailyStatsForLineChart(startDate: String, endDate: String): List<DailyChartDataPoint> {
        // 先从数据库获取指定范围内的数据
        val dailyExperiences = dailyExperienceDao.getByDateRange(startDate, endDate)
        
        // 生成完整的日期范围
        val formatter = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
        val calendar = java.util.Calendar.getInstance()
        // Both ends are parsed with the same pattern, which sets them to the start of their day,
        // so comparing the times steps through whole days.
        calendar.time = formatter.parse(startDate) ?: Date()
        val endCalendar = java.util.Calendar.getInstance()
        endCalendar.time = formatter.parse(endDate) ?: Date()
        
        // Holds every day from start to end inclusive: a three-day range gives three entries, and
        // a start later than the end gives an empty list.
        val dateRange = mutableListOf<String>()
        while (calendar.time <= endCalendar.time) {
            dateRange.add(formatter.format(calendar.time))
            calendar.add(java.util.Calendar.DAY_OF_YEAR, 1)
        }
        
        // 将数据库数据转换为Map以便查找
        val dbDataMap = dailyExperiences.associateBy { it.date }
        
        // 为每一天生成数据点，没有数据的日期填充0
        return dateRange.map { date ->
            val dbData = dbDataMap[date]
            // Days with no stored record get zeros, so the chart has one point for each calendar
            // day and no gaps.
            DailyChartDataPoint(
                date = date,
                totalExp = dbData?.totalExp ?: 0,
                totalActivities = dbData?.totalActivities ?: 0
            )
        }
    }
    
    // 获取指定日期范围内每个维度的经验统计
    suspend fun getExpStatsByDateRange(startDate: String, endDate: String): List<AttributeExpStat> {
        println("🔍 Repository查询: $startDate 到 $endDate")
        
        // 首先统计数据库中DailyExperience记录的总数
        val allCount = dailyExperienceDao.getCount()
        // The total count is only logged, as a check next to the number of records in the range.
        println("📊 数据库中总共有 $allCount 条DailyExperience记录")
        
        val dailyExperiences = dailyExperienceDao.getByDateRange(startDate, endDate)
        println("📊 Repository找到 ${dailyExperiences.size} 条DailyExperience记录")
        dailyExperiences.forEach { de ->
            println("   - ${de.date}: 总经验 ${de.totalExp}, 维度经验 ${de.attributeExp}")
        }
        
        // 聚合每个维度的总经验
        val aggregatedStats = mutableMapOf<AttributeType, Int>()
        
        // 遍历所有的每日经验记录
        for (dailyExp in dailyExperiences) {
            // Keys are strings. valueOf needs an exact, case-sensitive constant name, and an
            // unknown name is logged and skipped, so one bad key does not fail the whole query.
            dailyExp.attributeExp.forEach { (attributeTypeStr, expGained) ->
                try {
                    val attributeType = AttributeType.valueOf(attributeTypeStr)
                    aggregatedStats[attributeType] = (aggregatedStats[attributeType] ?: 0) + expGained
                } catch (e: IllegalArgumentException) {
                    // 如果属性类型字符串无法转换，跳过
                    println("⚠️ 未知的维度名称: $attributeTypeStr")
                }
            }
        }
        
        // 转换为 AttributeExpStat 列表并按固定顺序排列
        val expStats = aggregatedStats.map { (attributeType, totalExp) ->
            AttributeExpStat(attributeType, totalExp)
        }.sortedBy { stat ->
            when (stat.attributeType) {
                // The when has no else branch, so adding a constant to AttributeType needs a new
                // rank here or the code will not compile. Attributes with no experience are left
                // out instead of shown as 0.
                AttributeType.INTELLIGENCE -> 0
                AttributeType.PHYSIQUE -> 1
                AttributeType.AGILITY -> 2
                AttributeType.CHARISMA -> 3
                AttributeType.MENTALITY -> 4
            }
        }
        
        println("📈 Repository聚合结果: ${expStats.size} 个维度")
        expStats.forEach { stat ->
            println("   - ${stat.attributeType.displayName}: ${stat.totalExp} EXP")
        }
        
        return expStats
    }
    
    // 获取所有时间的经验统计
    suspend fun getAllTimeExpStats(): List<AttributeExpStat> {
        // Goes through getAll, which also logs every stored record.
        val allDailyExperiences = getAll()
        
        // 聚合每个维度的总经验
        val aggregatedStats = mutableMapOf<AttributeType, Int>()
        
        // 遍历所有的每日经验记录
        for (dailyExp in allDailyExperiences) {
            dailyExp.attributeExp.forEach { (attributeTypeStr, expGained) ->
                try {
                    val attributeType = AttributeType.valueOf(attributeTypeStr)
                    aggregatedStats[attributeType] = (aggregatedStats[attributeType] ?: 0) + expGained
                } catch (e: IllegalArgumentException) {
                    // 如果属性类型字符串无法转换，跳过
                    println("⚠️ 未知的维度名称: $attributeTypeStr")
                }
            }
        }
        
        // 转换为 AttributeExpStat 列表并按固定顺序排列
        return aggregatedStats.map { (attributeType, totalExp) ->
            AttributeExpStat(attributeType, totalExp)
        }.sortedBy { stat ->
            when (stat.attributeType) {
                // Uses the same ranks as getExpStatsByDateRange. If one order changes, change the
                // other to match.
                AttributeType.INTELLIGENCE -> 0
                AttributeType.PHYSIQUE -> 1
                AttributeType.AGILITY -> 2
                AttributeType.CHARISMA -> 3
                AttributeType.MENTALITY -> 4
            }
        }
    }
    
    suspend fun getCount(): Int {
        val count = dailyExperienceDao.getCount()
        println("🔢 Repository.getCount(): DailyExperience表中共有 ${count} 条记录")
        return count
    }
    
    // 同步所有DailyExperience数据到服务器
    suspend fun syncAllToServer() {
        // Checked first, so no data is read when there is nowhere to send it.
        if (dataSyncService == null) {
            println("⚠️ DataSyncService未初始化，无法同步DailyExperience数据")
            return
        }
        
        try {
            println("🚀 开始同步所有DailyExperience数据到服务器...")
            val allDailyExperiences = getAll()
            
            if (allDailyExperiences.isEmpty()) {
                println("ℹ️ 没有DailyExperience数据需要同步")
                return
            }
            
            println("📦 准备同步 ${allDailyExperiences.size} 条DailyExperience记录")
            
            // Each record is sent in turn through addDailyExperience, waiting for each result.
            // Records with totalExp of zero or less are skipped. A failed record is logged and the
            // loop goes on to the next one.
            allDailyExperiences.forEach { dailyExp ->
                // 只同步有经验值的记录
                if (dailyExp.totalExp > 0) {
                    dataSyncService.addDailyExperience(dailyExp)
                        .onSuccess {
                            println("✅ 同步DailyExperience成功: ${dailyExp.date} (${dailyExp.totalExp} EXP)")
                        }
                        .onFailure { e ->
                            println("❌ 同步DailyExperience失败: ${dailyExp.date} - ${e.message}")
                        }
                }
            }
            
            println("🏁 DailyExperience数据同步完成")
        } catch (e: Exception) {
            // An exception thrown while reading or sending is caught here, so it stops the rest of
            // the loop but is not passed on to the caller.
            println("❌ 同步DailyExperience数据异常: ${e.message}")
            e.printStackTrace()
        }
    }
}
