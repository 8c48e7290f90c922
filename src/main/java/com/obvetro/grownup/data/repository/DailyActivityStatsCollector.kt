/*
 * Builds one stat per calendar day for the last `days` days, ending today, in order from oldest to
 * newest. Days with no database rows get zero counts, so the list always has exactly `days`
 * entries when `days` is positive.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.dao.DailyActivityStat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DailyActivityStatsCollector(
    private val days: Int,
    private val repository: ActivityRecordRepository
) {

    suspend fun collect(): List<DailyActivityStat> {
        // 计算结束日期（今天）
        val endCalendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val endDate = dateFormat.format(endCalendar.time)

        // 计算开始日期（往前推 days-1 天）
        val startCalendar = Calendar.getInstance()
        // The window includes today, so days = 7 moves back six days and covers seven dates.
        startCalendar.add(Calendar.DAY_OF_MONTH, -(days - 1))
        val startDate = dateFormat.format(startCalendar.time)

        // 从数据库获取数据
        val activityRecordDao = repository.activityRecordDao
        val result = activityRecordDao.getDailyStats(startDate, endDate)
        println("📊 获取每日统计数据: $startDate 到 $endDate, 共 ${result.size} 天有数据")

        // 填充所有日期（包括没有记录的日期）
        val allDates = mutableListOf<DailyActivityStat>()
        // The lookup matches on the date string, so the DAO's dates must use the same yyyy-MM-dd
        // format or every day falls back to zero.
        val resultMap = result.associateBy { it.date }

        val iterator = dateFormat.parse(startDate)
        val tempCalendar = Calendar.getInstance()
        tempCalendar.time = iterator

        // The loop starts at the parsed start date and moves forward one day per pass. Any date
        // missing from resultMap gets a zero-valued stat.
        for (i in 0 until days) {
            val currentDate = dateFormat.format(tempCalendar.time)
            val stat = resultMap[currentDate] ?: DailyActivityStat(
                date = currentDate,
                activityCount = 0,
                totalExp = 0
            )
            allDates.add(stat)
            tempCalendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        return allDates
    }
}
