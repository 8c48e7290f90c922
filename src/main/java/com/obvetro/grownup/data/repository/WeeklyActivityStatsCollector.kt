/*
 * Fetches weekly activity stats from `weeks - 1` weeks ago up to today and returns only the weeks
 * the DAO reports. Unlike the daily collector, it does not fill empty weeks.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.dao.WeeklyActivityStat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class WeeklyActivityStatsCollector(
    private val weeks: Int,
    private val repository: ActivityRecordRepository
) {

    suspend fun collect(): List<WeeklyActivityStat> {
        // 计算结束日期（今天）和开始日期（往前推 weeks-1 周）
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val endDate = dateFormat.format(calendar.time)
        // The start is today's date moved back whole weeks, not the start of a week. For example,
        // weeks = 4 starts exactly 21 days ago.
        calendar.add(Calendar.WEEK_OF_YEAR, -(weeks - 1))
        val startDate = dateFormat.format(calendar.time)

        // 从数据库获取数据
        val activityRecordDao = repository.activityRecordDao
        val result = activityRecordDao.getWeeklyStats(startDate, endDate)
        println("📊 获取每周统计数据: $startDate 到 $endDate, 共 ${result.size} 周有数据")
        return result
    }
}
