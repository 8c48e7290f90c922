/*
 * Holds the statistics screen's state: per-attribute experience totals for a chosen time window, a
 * loading flag and record lists read from ActivityRecordRepository. Construction sets the filter
 * to THIS_WEEK and starts a first load, so observers of stats get data without any call from the
 * screen. Each loadStatistics call picks a date range for the filter, queries totals in
 * viewModelScope and posts the result, or an empty list on failure, before clearing the loading
 * flag. Paged record queries turn page numbers into row offsets for the repository.
 */
package com.obvetro.grownup.ui.statistics

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvetro.grownup.data.dao.AttributeExpStat
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.repository.ActivityRecordRepository
import kotlinx.coroutines.launch

class StatisticsViewModel(internal val repository: ActivityRecordRepository) : ViewModel() {

    // Written by TimeFilterToggleListener (Java) before each load.
    @JvmField val timeFilter = MutableLiveData<TimeFilter>()
    /**
     * Backing store for stats; only loadStatistics writes it.
     */
    private val _stats = MutableLiveData<List<AttributeExpStat>>()
    /**
     * Public field for Java callers; loading is a read-only view of this same object.
     */
    @JvmField val isLoading = MutableLiveData<Boolean>()

    val stats: LiveData<List<AttributeExpStat>> = _stats
    val loading: LiveData<Boolean> = isLoading
    
    // 获取历史记录
    val recentTwentyRecords = repository.getRecentRecords(20)
    val recentTenRecords = repository.getRecentRecords(10)

    private val _allRecords = repository.getAllRecords()

    /**
     * loadStatistics never writes timeFilter, so a caller changing the filter sets both, as this
     * block does.
     */
    init {
        timeFilter.value = TimeFilter.THIS_WEEK
        loadStatistics(TimeFilter.THIS_WEEK)
    }

    // 分页加载历史记录（ActivityHistoryDialogFragment）; page 0 is the newest pageSize records.
    suspend fun getPaginatedActivityRecords(page: Int, pageSize: Int): List<ActivityRecord> =
        repository.getRecordsPage(page * pageSize, pageSize)

    /**
     * Uses the same offset arithmetic as the unfiltered query; for example, page 2 with pageSize
     * 20 gives offset 40.
     */
    suspend fun getPaginatedActivityRecordsByAttribute(attributeType: AttributeType, page: Int, pageSize: Int): List<ActivityRecord> =
        repository.getRecordsPageByAttribute(attributeType, page * pageSize, pageSize)

    fun loadStatistics(filter: TimeFilter) {
        // Set before the coroutine starts, so the flag is already true when this call returns.
        isLoading.value = true
        
        // Earlier loads are not cancelled, so when calls overlap, whichever coroutine finishes
        // last decides stats.
        viewModelScope.launch {
            try {
                // Used as an expression without else, so this must cover every TimeFilter value; a
                // new value will not compile until it gets a branch here.
                val allTimeStats = when (filter) {
                    TimeFilter.THIS_WEEK -> {
                        val (startDate, endDate) = repository.getThisWeekDateRange()
                        println("🔍 查询本周数据: $startDate 到 $endDate")
                        val weeklyStats = repository.getExpStatsByDateRange(startDate, endDate)
                        println("📊 本周查询结果: ${weeklyStats.size} 个维度数据")
                        weeklyStats.forEach { stat ->
                            println("   - ${stat.attributeType.displayName}: ${stat.totalExp} EXP")
                        }
                        weeklyStats
                    }

                    TimeFilter.THIS_MONTH -> {
                        val (startDate, endDate) = repository.getThisMonthDateRange()
                        println("🔍 查询本月数据: $startDate 到 $endDate")
                        val monthlyStats = repository.getExpStatsByDateRange(startDate, endDate)
                        println("📊 本月查询结果: ${monthlyStats.size} 个维度数据")
                        monthlyStats.forEach { stat ->
                            println("   - ${stat.attributeType.displayName}: ${stat.totalExp} EXP")
                        }
                        monthlyStats
                    }

                    // All-time totals come from a separate query with no date bounds.
                    TimeFilter.ALL_TIME -> {
                        val allTimeStats = repository.getAllTimeExpStats()
                        println("📊 全部时间查询结果: ${allTimeStats.size} 个维度数据")
                        allTimeStats
                    }
                }

                // viewModelScope runs on the main thread, so a direct value assignment is allowed;
                // an empty list here is a normal result.
                _stats.value = allTimeStats
                println("✅ 加载统计数据完成: ${filter.displayName}, ${allTimeStats.size} 个维度")
                
            } catch (e: Exception) {
                // Any failure, including the date range lookup, replaces the previous stats with
                // an empty list.
                println("加载统计数据异常: ${e.message}")
                e.printStackTrace()
                _stats.value = emptyList()
            } finally {
                // Runs on success and failure alike, so the flag does not stay true after a load
                // ends.
                isLoading.value = false
            }
        }
    }
}
