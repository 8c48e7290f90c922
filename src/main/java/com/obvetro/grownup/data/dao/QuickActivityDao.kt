package com.obvetro.grownup.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.obvetro.grownup.data.model.QuickActivity

import kotlinx.coroutines.flow.Flow

/**
 * 快速活动数据访问对象
 */
@Dao
interface QuickActivityDao {
    
    /**
     * 插入快速活动
     */
    @Insert
    suspend fun insert(activity: QuickActivity): Long
    
    /**
     * 获取所有快速活动（按创建时间倒序）
     */
    @Query("SELECT * FROM quick_activities ORDER BY created_at DESC")
    suspend fun getAll(): List<QuickActivity>
    
    /**
     * 获取所有快速活动（作为 Flow）
     */
    @Query("SELECT * FROM quick_activities ORDER BY created_at DESC")
    fun getAllFlow(): Flow<List<QuickActivity>>
    
    /**
     * 根据ID获取快速活动
     */
    @Query("SELECT * FROM quick_activities WHERE id = :id")
    suspend fun getById(id: Long): QuickActivity?
    
    /**
     * 删除快速活动
     */
    @Delete
    suspend fun delete(activity: QuickActivity)
    
    /**
     * 更新快速活动
     */
    @Update
    suspend fun update(activity: QuickActivity)
    
    /**
     * 获取快速活动总数
     */
    @Query("SELECT COUNT(*) FROM quick_activities")
    suspend fun getCount(): Int
    
    /**
     * 检查指定描述的快速活动是否存在
     */
    @Query("SELECT COUNT(*) FROM quick_activities WHERE description = :description")
    suspend fun countByDescription(description: String): Int
    
    /**
     * 清空所有快速活动
     */
    @Query("DELETE FROM quick_activities")
    suspend fun deleteAll()
}
