package com.obvetro.grownup.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.TaskStatus

/**
 * 子任务数据访问对象
 */
@Dao
interface SubTaskDao {
    
    /**
     * 根据任务ID获取所有子任务
     */
    @Query("SELECT * FROM sub_tasks WHERE taskId = :taskId ORDER BY sortOrder ASC, createdAt ASC")
    fun getSubTasksByTaskId(taskId: Long): LiveData<List<SubTask>>
    
    /**
     * 根据任务ID获取所有子任务（同步版本）
     */
    @Query("SELECT * FROM sub_tasks WHERE taskId = :taskId ORDER BY sortOrder ASC, createdAt ASC")
    suspend fun getSubTasksByTaskIdSync(taskId: Long): List<SubTask>
    
    /**
     * 根据任务ID获取未完成的子任务
     */
    @Query("SELECT * FROM sub_tasks WHERE taskId = :taskId AND status != 'COMPLETED' ORDER BY sortOrder ASC")
    suspend fun getIncompleteSubTasksByTaskId(taskId: Long): List<SubTask>
    
    /**
     * 根据ID获取子任务
     */
    @Query("SELECT * FROM sub_tasks WHERE id = :id")
    suspend fun getSubTaskById(id: Long): SubTask?
    
    /**
     * 获取所有子任务
     */
    @Query("SELECT * FROM sub_tasks ORDER BY taskId ASC, sortOrder ASC, createdAt ASC")
    suspend fun getAllSubTasks(): List<SubTask>
    
    /**
     * 插入或替换子任务
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateSubTask(subTask: SubTask)
    
    /**
     * 插入子任务
     */
    @Insert
    suspend fun insertSubTask(subTask: SubTask): Long
    
    /**
     * 更新子任务
     */
    @Update
    suspend fun updateSubTask(subTask: SubTask)
    
    /**
     * 更新子任务状态
     */
    @Query("UPDATE sub_tasks SET status = :status, completedAt = :completedAt WHERE id = :id")
    suspend fun updateSubTaskStatus(id: Long, status: TaskStatus, completedAt: Long?)
    
    /**
     * 更新子任务排序
     */
    @Query("UPDATE sub_tasks SET sortOrder = :order WHERE id = :id")
    suspend fun updateSubTaskOrder(id: Long, order: Int)
    
    /**
     * 删除子任务
     */
    @Query("DELETE FROM sub_tasks WHERE id = :id")
    suspend fun deleteSubTask(id: Long)
    
    /**
     * 删除所有子任务
     */
    @Query("DELETE FROM sub_tasks")
    suspend fun deleteAll()
    
    /**
     * 获取任务的子任务数量
     */
    @Query("SELECT COUNT(*) FROM sub_tasks WHERE taskId = :taskId")
    suspend fun getSubTaskCountByTaskId(taskId: Long): Int
    
    /**
     * 获取任务的已完成子任务数量
     */
    @Query("SELECT COUNT(*) FROM sub_tasks WHERE taskId = :taskId AND status = 'COMPLETED'")
    suspend fun getCompletedSubTaskCountByTaskId(taskId: Long): Int
    
    /**
     * 获取任务的未完成子任务数量
     */
    @Query("SELECT COUNT(*) FROM sub_tasks WHERE taskId = :taskId AND status != 'COMPLETED'")
    suspend fun getIncompleteSubTaskCountByTaskId(taskId: Long): Int
    
    /**
     * 为子任务添加经验值
     */
    @Query("UPDATE sub_tasks SET currentExp = currentExp + :exp WHERE id = :id")
    suspend fun addExpToSubTask(id: Long, exp: Int)
    
    /**
     * 根据任务ID和状态获取子任务
     */
    @Query("SELECT * FROM sub_tasks WHERE taskId = :taskId AND status = :status ORDER BY sortOrder ASC")
    suspend fun getSubTasksByTaskIdAndStatus(taskId: Long, status: TaskStatus): List<SubTask>
}
