/*
 * Loads per-attribute experience totals for a chosen time filter and daily chart points for a
 * chosen time range from the repository, and publishes each through LiveData for the UI to
 * observe. Every load runs in viewModelScope and sets its LiveData directly, so the public load
 * methods must be called from the main thread. A statistics result is published only if its filter
 * still equals selectedFilter when the query ends. Callers must therefore set selectedFilter
 * before calling loadStatistics for a new filter. Both loaders share one loading flag: each sets
 * it on start and clears it when it finishes.
 */
package com.obvetro.grownup.ui.statistics

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvetro.grownup.data.dao.AttributeExpStat
import com.obvetro.grownup.data.repository.DailyChartDataPoint
import com.obvetro.grownup.data.repository.DailyExperienceRepository
import com.obvetro.grownup.ui.profile.ProfileFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * 每日统计数据的ViewModel
 */
class DailyStatisticsViewModel(
    private val repository: DailyExperienceRepository
) : ViewModel() {
    
    // 时间过滤状态
    val selectedFilter = MutableLiveData<TimeFilter>()
    
    // 统计数据
    private val _statistics = MutableLiveData<List<AttributeExpStat>>()
    /**
     * Read-only view of _statistics, so only this ViewModel's loads can change the list.
     */
    val statistics: LiveData<List<AttributeExpStat>> = _statistics
    
    // 折线图数据
    private val _lineChartData = MutableLiveData<List<DailyChartDataPoint>>()
    val lineChartData: LiveData<List<DailyChartDataPoint>> = _lineChartData
    
    // 加载状态
    private val _loading = MutableLiveData<Boolean>()
    
    init {
        // 添加调试信息
        println("🚀 DailyStatisticsViewModel初始化开始...")
        // 验证DailyExperience数据
        viewModelScope.launch {
            // This check only logs and changes no state, so it can finish before or after the
            // first statistics load.
            val count = repository.getCount()
            println("📊 DailyStatisticsViewModel初始化时检查: 数据库中有 $count 条DailyExperience记录")
            
            if (count > 0) {
                val allDaily = repository.getAll()
                println("📋 具体数据:")
                // Logs at most five records; with 8 records it prints five lines, then reports 3
                // more.
                allDaily.take(5).forEach { daily ->
                    println("   - ${daily.date}: ${daily.totalExp} EXP, ${daily.totalActivities} 活动")
                }
                if (allDaily.size > 5) {
                    println("   ... 还有 ${allDaily.size - 5} 条记录")
                }
            }
        }
        
        // 默认加载本周数据
        selectedFilter.value = TimeFilter.THIS_WEEK
        // selectedFilter is set on the line above first, so the filter check in loadStatistics
        // keeps this week result instead of dropping it.
        loadStatistics(TimeFilter.THIS_WEEK)
        println("🚀 DailyStatisticsViewModel初始化完成")
    }
    
    /**
     * 加载统计数据
     */
    fun loadStatistics(filter: TimeFilter) {
        // Set synchronously, before the coroutine starts, so observers see loading right away.
        _loading.value = true
        
        viewModelScope.launch {
            try {
                // The when covers every TimeFilter value. Week and month use date ranges computed
                // by the repository, while all time uses a separate query with no range.
                val stats = when (filter) {
                    TimeFilter.THIS_WEEK -> {
                        val (startDate, endDate) = repository.getThisWeekDateRange()
                        println("🔍 查询本周数据: $startDate 到 $endDate")
                        val result = repository.getExpStatsByDateRange(startDate, endDate)
                        println("📊 本周查询结果: ${result.size} 个维度数据")
                        result
                    }
                    TimeFilter.THIS_MONTH -> {
                        val (startDate, endDate) = repository.getThisMonthDateRange()
                        println("🔍 查询本月数据: $startDate 到 $endDate")
                        val result = repository.getExpStatsByDateRange(startDate, endDate)
                        println("📊 本月查询结果: ${result.size} 个维度数据")
                        result
                    }
                    TimeFilter.ALL_TIME -> {
                        val result = repository.getAllTimeExpStats()
                        println("📊 全部时间查询结果: ${result.size} 个维度数据")
                        result
                    }
                }
                
                // 添加详细调试信息（全部时间不逐项输出）
                if (filter != TimeFilter.ALL_TIME) {
                    stats.forEach { stat ->
                        println("   - ${stat.attributeType.displayName}: ${stat.totalExp} EXP")
                    }
                }
                
                // viewModelScope runs on the main thread, so setting value directly is allowed
                // here. A load for a filter no longer selected (the start-up week load that ends
                // after the restored choice) is dropped.
                if (filter == selectedFilter.value) _statistics.value = stats
                println("✅ 加载统计数据完成: ${filter.displayName}, ${stats.size} 个维度")
                
            } catch (e: Exception) {
                println("加载统计数据异常: ${e.message}")
                e.printStackTrace()
                // 设置空的统计列表
                if (filter == selectedFilter.value) _statistics.value = emptyList()
            } finally {
                // Runs on success, on failure and when a stale result was dropped, so the flag is
                // always cleared. With overlapping loads, the first one to finish clears it for
                // both.
                _loading.value = false
            }
        }
    }
    
    /**
     * 获取所有DailyExperience记录中最早的日期
     */
    suspend fun getFirstDailyExperienceDate(): String? {
        // Returns null both when there are no records and when the query throws, so callers cannot
        // tell these two cases apart.
        return try {
            val allDailyExperiences = repository.getAll()
            if (allDailyExperiences.isEmpty()) {
                null
            } else {
                // 找到最早的日期
                allDailyExperiences.minByOrNull { 
                    // Dates are compared as strings. Zero-padded yyyy-MM-dd values sort this way
                    // in date order, so the minimum is the earliest day.
                    it.date 
                }?.date
            }
        } catch (e: Exception) {
            println("获取第一条记录日期异常: ${e.message}")
            null
        }
    }
    
    /**
     * 强制刷新当前过滤器的数据
     */
    fun refreshStatistics() {
        // Falls back to THIS_WEEK if no filter has been set.
        val currentFilter = selectedFilter.value ?: TimeFilter.THIS_WEEK
        loadStatistics(currentFilter)
        println("🔄 强制刷新统计数据: ${currentFilter.displayName}")
    }
    
    /**
     * 获取折线图数据
     */
    fun loadLineChartData(timeRange: ProfileFragment.TimeRange) {
        _loading.value = true
        
        viewModelScope.launch {
            try {
                val calendar = Calendar.getInstance()
                // today is formatted before the calendar is moved back, so the end of every range
                // is today.
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
                
                // 根据时间范围计算开始和结束日期
                val (startDate, endDate) = when (timeRange) {
                    ProfileFragment.TimeRange.WEEK -> {
                        // For WEEK, the start is seven days before today.
                        calendar.add(Calendar.DAY_OF_YEAR, -7)
                        val start = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
                        start to today
                    }
                    ProfileFragment.TimeRange.MONTH -> {
                        // Calendar clamps the day of month when moving back a month, so the 31st
                        // following a 30-day month becomes the 30th.
                        calendar.add(Calendar.MONTH, -1)
                        val start = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
                        start to today
                    }
                    ProfileFragment.TimeRange.YEAR -> {
                        calendar.add(Calendar.YEAR, -1)
                        val start = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
                        start to today
                    }
                }
                
                // 查询指定日期范围的DailyExperience数据
                println("🔍 查询折线图数据: $startDate 到 $endDate")
                val dailyStats = repository.getDailyStatsForLineChart(startDate, endDate)
                
                // 更新LiveData
                _lineChartData.value = dailyStats
                println("✅ 折线图数据加载完成: ${dailyStats.size} 个数据点")
                
            } catch (e: Exception) {
                println("加载折线图数据异常: ${e.message}")
                e.printStackTrace()
                // On failure, observers get an empty list, so the chart clears instead of showing
                // the previous range.
                _lineChartData.value = emptyList()
            } finally {
                _loading.value = false
            }
        }
    }
}
