/*
 * A repository wraps a DAO for daily self-reflection records. Each suspend method moves its DAO
 * call onto Dispatchers.IO with withContext, so a caller can use it from a main-thread coroutine
 * without blocking. Results come back from the DAO unchanged. Insert, update, delete, paging and
 * deleteAll also print a console line. The class holds no state beyond the DAO.
 */
package com.obvetro.grownup.data.repository

import androidx.lifecycle.LiveData
import com.obvetro.grownup.data.dao.DailySelfReflectionDao
import com.obvetro.grownup.data.model.DailySelfReflection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 每日自省记录仓库类
 * 提供对每日自省记录数据的访问方法
 */
class DailySelfReflectionRepository(private val dailySelfReflectionDao: DailySelfReflectionDao) {

    /**
     * 插入新的每日自省记录
     */
    suspend fun insert(reflection: DailySelfReflection): Long {
        return withContext(Dispatchers.IO) {
            // The last expression of the withContext block (id) becomes the method's return value,
            // so the caller gets whatever id the DAO insert produced.
            val id = dailySelfReflectionDao.insert(reflection)
            println("插入自省记录成功，ID: $id, 日期: ${reflection.date}")
            id
        }
    }

    /**
     * 更新自省记录
     */
    suspend fun update(reflection: DailySelfReflection) {
        withContext(Dispatchers.IO) {
            dailySelfReflectionDao.update(reflection)
            println("更新自省记录成功，ID: ${reflection.id}, 日期: ${reflection.date}")
        }
    }

    /**
     * 删除自省记录
     */
    suspend fun delete(reflection: DailySelfReflection) {
        withContext(Dispatchers.IO) {
            // If the DAO call throws, the exception reaches the caller and the success message
            // below is never printed.
            dailySelfReflectionDao.delete(reflection)
            println("删除自省记录成功，ID: ${reflection.id}")
        }
    }

    /**
     * 根据ID获取自省记录
     */
    suspend fun getById(id: Long): DailySelfReflection? {
        return withContext(Dispatchers.IO) {
            dailySelfReflectionDao.getById(id)
        }
    }

    /**
     * 根据日期获取自省记录
     */
    suspend fun getByDate(date: String): DailySelfReflection? {
        return withContext(Dispatchers.IO) {
            dailySelfReflectionDao.getByDate(date)
        }
    }

    /**
     * 根据日期和自省视角获取自省记录
     */
    suspend fun getByDateAndPerspective(date: String, perspective: String): DailySelfReflection? {
        return withContext(Dispatchers.IO) {
            dailySelfReflectionDao.getByDateAndPerspective(date, perspective)
        }
    }

    /**
     * 根据日期获取所有自省记录
     */
    suspend fun getAllByDate(date: String): List<DailySelfReflection> {
        return withContext(Dispatchers.IO) {
            dailySelfReflectionDao.getAllByDate(date)
        }
    }

    /**
     * 获取所有自省记录（LiveData形式，用于观察）
     */
    fun getAllReflections(): LiveData<List<DailySelfReflection>> {
        // This method is not suspend and uses no dispatcher switch, so it can be called from code
        // outside coroutines; the caller observes the returned LiveData for changes.
        return dailySelfReflectionDao.getAllReflections()
    }

    /**
     * 获取最近的自省记录
     */
    suspend fun getRecentReflections(limit: Int): List<DailySelfReflection> {
        return withContext(Dispatchers.IO) {
            dailySelfReflectionDao.getRecentReflections(limit)
        }
    }

    /**
     * 分页获取自省记录
     * 
     * @param pageSize 页大小，默认20条
     * @param page 页码，从0开始
     */
    suspend fun getReflectionsPaged(pageSize: Int = 20, page: Int): List<DailySelfReflection> {
        return withContext(Dispatchers.IO) {
            // Offset is the number of rows to skip: page 0 gives 0, and page 2 with the default
            // pageSize of 20 gives 40. Because page has no default but comes second, a caller
            // keeping the default size must pass page by name.
            val offset = page * pageSize
            println("分页查询自省记录：pageSize=$pageSize, page=$page, offset=$offset")
            dailySelfReflectionDao.getReflectionsPaged(pageSize, offset)
        }
    }

    /**
     * 获取自省记录总天数
     */
    suspend fun getTotalDays(): Int {
        return withContext(Dispatchers.IO) {
            dailySelfReflectionDao.getTotalDays()
        }
    }

    /**
     * 删除所有自省记录
     */
    suspend fun deleteAll() {
        withContext(Dispatchers.IO) {
            dailySelfReflectionDao.deleteAll()
            println("已删除所有自省记录")
        }
    }
}
