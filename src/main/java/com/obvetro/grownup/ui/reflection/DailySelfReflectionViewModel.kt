/*
 * Holds the daily self-reflection screens' state: a paged record list, a total-days count, a
 * selected record and a save result, each filled from the repository inside viewModelScope
 * coroutines. Every stored or looked-up record is keyed by today's date string plus the
 * perspective's enum name, so saving and completion checks agree only while both use getTodayDate
 * and perspective.name. Saving either replaces today's record for that perspective or inserts one,
 * then refreshes the day count. Deleting refreshes the count and restarts the list from its first
 * page. Failures are printed and otherwise swallowed, except in saving, which also posts false.
 */
package com.obvetro.grownup.ui.reflection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvetro.grownup.data.model.DailySelfReflection
import com.obvetro.grownup.data.model.ReflectionPerspective
import com.obvetro.grownup.data.repository.DailySelfReflectionRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * 每日自检记录ViewModel
 * 处理每日自检记录的业务逻辑
 */
class DailySelfReflectionViewModel(
    val repository: DailySelfReflectionRepository
) : ViewModel() {

    /**
     * Obtained once from the repository when the ViewModel is built and never reassigned here.
     */
    val allReflections = repository.getAllReflections()

    /**
     * Public and mutable; loadReflectionById writes it, including null when the repository finds
     * no record for the id.
     */
    val selectedReflection = MutableLiveData<DailySelfReflection?>()

    private val _totalDays = MutableLiveData<Int>()
    val totalDays: LiveData<Int> = _totalDays

    private val _saveResult = MutableLiveData<Boolean>()
    val saveResult: LiveData<Boolean> = _saveResult

    /**
     * Starts as an empty list, so the first append in loadNextPage has a base even before
     * loadFirstPage has finished.
     */
    private val _reflections = MutableLiveData<List<DailySelfReflection>>(emptyList())
    val reflections: LiveData<List<DailySelfReflection>> = _reflections

    /**
     * 获取今天的日期字符串
     */
    private fun getTodayDate(): String {
        // Formats the device's local date with the default locale, so a save at 23:59 and a check
        // at 00:01 fall on different days.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(Date())
    }

    /**
     * 检查今天某个视角是否已完成
     * @param perspective 要检查的视角
     * @return 如果今天该视角已完成返回true，否则返回false
     */
    suspend fun checkTodayPerspectiveCompleted(perspective: ReflectionPerspective): Boolean {
        val today = getTodayDate()
        // Looks up by the enum constant's name, the same key saveReflection writes.
        val reflection = repository.getByDateAndPerspective(today, perspective.name)
        return reflection != null
    }

    /**
     * 获取今天已完成的视角列表
     * @return 今天已完成的视角列表
     */
    suspend fun getTodayCompletedPerspectives(): List<ReflectionPerspective> {
        val today = getTodayDate()
        val completedPerspectives = repository.getAllByDate(today)
        // Stored perspective strings that match no enum constant make valueOf throw; the catch
        // turns them into null so mapNotNull drops them instead of failing the whole list.
        return completedPerspectives.mapNotNull { reflection ->
            try {
                ReflectionPerspective.valueOf(reflection.perspective)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * 删除自省记录
     * @param reflection 要删除的自省记录
     */
    fun deleteReflection(reflection: DailySelfReflection) {
        // loadTotalDays and loadFirstPage start only after delete returns, but each launches its
        // own coroutine and is not awaited here.
        viewModelScope.launch {
            try {
                repository.delete(reflection)
                // 重新加载总天数
                loadTotalDays()
                // 重新加载列表
                loadFirstPage()
            } catch (e: Exception) {
                println("删除自省记录失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * 加载总天数
     */
    fun loadTotalDays() {
        viewModelScope.launch {
            try {
                val days = repository.getTotalDays()
                _totalDays.value = days
                println("自省总天数: $days")
            } catch (e: Exception) {
                println("加载自省总天数失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * 分页加载相关变量
     */
    var isLoading = false
    /**
     * Set from the size of the last page fetched; a page shorter than pageSize ends paging.
     */
    var hasMore = true
    private var pageIndex = 0
    private val pageSize = 20  // 每页显示20条记录

    /**
     * 加载第一页数据
     */
    fun loadFirstPage() {
        viewModelScope.launch {
            try {
                isLoading = true
                // Paging state is reset before the fetch, so a failed first load still leaves
                // pageIndex at 0 and hasMore true.
                pageIndex = 0
                hasMore = true

                val offset = 0
                val newReflections = repository.getReflectionsPaged(pageSize, offset)
                _reflections.value = newReflections
                // With pageSize 20, a page of 20 rows keeps hasMore true even if nothing follows,
                // so one more fetch returns an empty page; 19 rows sets it false.
                hasMore = newReflections.size >= pageSize
                println("✅ 加载第一页数据成功，共${newReflections.size}条记录")

            } catch (e: Exception) {
                println("❌ 加载第一页数据失败: ${e.message}")
                e.printStackTrace()
            } finally {
                // Cleared in finally so that a thrown fetch does not leave isLoading stuck at
                // true.
                isLoading = false
            }
        }
    }

    /**
     * 加载下一页数据（用于上拉加载更多）
     */
    fun loadNextPage() {
        viewModelScope.launch {
            try {
                isLoading = true
                // Incremented before the fetch; the catch below decrements it, so after a failure
                // the next call requests the same page again.
                pageIndex++

                val newReflections = repository.getReflectionsPaged(pageSize, pageIndex)
                // 追加到现有列表
                _reflections.value = (_reflections.value ?: emptyList()) + newReflections
                hasMore = newReflections.size >= pageSize
                println("✅ 加载第${pageIndex+1}页数据成功，新增${newReflections.size}条记录，总计${_reflections.value?.size}条")

            } catch (e: Exception) {
                println("❌ 加载下一页数据失败: ${e.message}")
                e.printStackTrace()
                // 回退页码
                pageIndex--
            } finally {
                isLoading = false
            }
        }
    }

    /**
     * 加载最近天数的自省记录
     * @param limit 天数
     */
    fun loadRecentReflections(limit: Int) {
        viewModelScope.launch {
            try {
                // The fetched records are only counted for the log and are not published to any
                // LiveData.
                val recentReflections = repository.getRecentReflections(limit)
                println("加载最近"+limit+"天的自省记录，共${recentReflections.size}条")
            } catch (e: Exception) {
                println("加载最近自省记录失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * 根据ID加载自省记录
     * @param id 记录ID
     */
    fun loadReflectionById(id: Long) {
        viewModelScope.launch {
            try {
                val reflection = repository.getById(id)
                // viewModelScope runs on the main dispatcher, so setting value directly is allowed
                // here.
                selectedReflection.value = reflection
            } catch (e: Exception) {
                println("加载自省记录失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * 保存自省记录
     * @param negativeTraits 选中的负面特质
     * @param positiveTraits 选中的正面特质
     * @param perspective 当前自检视角
     * @param freeReflection 复盘感想
     */
    fun saveReflection(
        negativeTraits: List<String>,
        positiveTraits: List<String>,
        perspective: ReflectionPerspective,
        freeReflection: String
    ) {
        viewModelScope.launch {
            try {
                val todayDate = getTodayDate()

                // 将选中的特质转换为JSON字符串
                val negativeTraitsJson = JSONArray(negativeTraits).toString()
                val positiveTraitsJson = JSONArray(positiveTraits).toString()

                // 保存到数据库，包含自检视角
                val dailySelfReflection = DailySelfReflection(
                    0L,
                    todayDate,
                    perspective.name,  // 保存视角
                    "",
                    "",
                    "",
                    negativeTraitsJson,  // 选中的负面特质
                    positiveTraitsJson,  // 选中的正面特质
                    freeReflection,
                    System.currentTimeMillis()
                )

                // 检查是否已存在相同日期和视角的记录
                val existingReflection = repository.getByDateAndPerspective(todayDate, perspective.name)
                if (existingReflection != null) {
                    // 更新现有记录
                    repository.update(dailySelfReflection.copy(id = existingReflection.id))
                    println("更新今日${perspective.displayName}自检记录成功")
                } else {
                    // 插入新记录
                    repository.insert(dailySelfReflection)
                    println("保存今日${perspective.displayName}自检记录成功")
                }

                // Posted only after the insert or update returns; the catch posts false instead.
                _saveResult.value = true

                // 重新加载总天数
                loadTotalDays()
            } catch (e: Exception) {
                println("保存自检记录失败: ${e.message}")
                e.printStackTrace()
                _saveResult.value = false
            }
        }
    }
}
