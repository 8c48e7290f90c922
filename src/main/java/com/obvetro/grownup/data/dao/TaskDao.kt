package com.obvetro.grownup.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.TaskStatus

/**
 * 任务数据访问对象
 */
@Dao
interface TaskDao {
    
    /**
     * 根据属性类型获取所有任务（LiveData版本）
     */
    @Query("SELECT * FROM tasks WHERE attributeType = :attributeType ORDER BY slotIndex ASC")
    fun getTasksByAttribute(attributeType: AttributeType): LiveData<List<Task>>
    
    /**
     * 根据属性类型获取所有任务（同步版本）
     */
    @Query("SELECT * FROM tasks WHERE attributeType = :attributeType ORDER BY slotIndex ASC")
    suspend fun getTasksByAttributeSync(attributeType: AttributeType): List<Task>
    
    /**
     * 根据属性类型获取未完成的任务
     */
    @Query("SELECT * FROM tasks WHERE attributeType = :attributeType AND status != 'COMPLETED' ORDER BY slotIndex ASC")
    suspend fun getIncompleteTasksByAttribute(attributeType: AttributeType): List<Task>
    
    /**
     * 根据属性类型获取已完成的任务
     */
    @Query("SELECT * FROM tasks WHERE attributeType = :attributeType AND status = 'COMPLETED' ORDER BY completedAt DESC")
    suspend fun getCompletedTasksByAttribute(attributeType: AttributeType): List<Task>
    
    /**
     * 获取所有未完成的总体建设目标任务
     */
    @Query("SELECT * FROM tasks WHERE slotIndex = -1 AND status != 'COMPLETED' ORDER BY createdAt ASC")
    suspend fun getIncompleteGeneralTasks(): List<Task>
    
    /**
     * 根据ID获取任务
     */
    @Query("SELECT * FROM tasks WHERE id = :id")
    suspend fun getTaskById(id: Long): Task?
    
    /**
     * 获取所有任务
     */
    @Query("SELECT * FROM tasks ORDER BY attributeType ASC, slotIndex ASC")
    suspend fun getAllTasks(): List<Task>
    
    /**
     * 插入或替换任务
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateTask(task: Task)
    
    /**
     * 插入任务
     */
    @Insert
    suspend fun insertTask(task: Task): Long
    
    /**
     * 更新任务
     */
    @Update
    suspend fun updateTask(task: Task)
    
    /**
     * 更新任务状态
     */
    @Query("UPDATE tasks SET status = :status, completedAt = :completedAt WHERE id = :id")
    suspend fun updateTaskStatus(id: Long, status: TaskStatus, completedAt: Long?)
    
    /**
     * 删除任务
     */
    @Query("DELETE FROM tasks WHERE id = :id")
    suspend fun deleteTask(id: Long)
    
    /**
     * 删除所有任务
     */
    @Query("DELETE FROM tasks")
    suspend fun deleteAll()
    
    /**
     * 根据属性类型获取任务数量
     */
    @Query("SELECT COUNT(*) FROM tasks WHERE attributeType = :attributeType")
    suspend fun getTaskCountByAttribute(attributeType: AttributeType): Int
    
    /**
     * 获取指定属性的已完成任务数量
     */
    @Query("SELECT COUNT(*) FROM tasks WHERE attributeType = :attributeType AND status = 'COMPLETED'")
    suspend fun getCompletedTaskCountByAttribute(attributeType: AttributeType): Int
    
    /**
     * 获取指定属性的未完成任务数量
     */
    @Query("SELECT COUNT(*) FROM tasks WHERE attributeType = :attributeType AND status != 'COMPLETED'")
    suspend fun getIncompleteTaskCountByAttribute(attributeType: AttributeType): Int
    
    /**
     * 根据属性类型和槽位获取任务
     */
    @Query("SELECT * FROM tasks WHERE attributeType = :attributeType AND slotIndex = :slot")
    suspend fun getTaskBySlot(attributeType: AttributeType, slot: Int): Task?
    
    /**
     * 根据属性类型和状态获取任务
     */
    @Query("SELECT * FROM tasks WHERE attributeType = :attributeType AND status = :status ORDER BY slotIndex ASC")
    suspend fun getTasksByAttributeAndStatus(attributeType: AttributeType, status: TaskStatus): List<Task>
    
    /**
     * 为任务添加经验值
     */
    @Query("UPDATE tasks SET currentExp = currentExp + :exp WHERE id = :id")
    suspend fun addExpToTask(id: Long, exp: Int)
    
    /**
     * 检查任务名是否已存在
     */
    @Query("SELECT COUNT(*) > 0 FROM tasks WHERE name = :name")
    suspend fun isTaskNameExists(name: String): Boolean
    
    /**
     * 检查任务名是否已存在（排除指定ID）
     */
    @Query("SELECT COUNT(*) > 0 FROM tasks WHERE name = :name AND id != :excludeId")
    suspend fun isTaskNameExistsExcludingId(name: String, excludeId: Long): Boolean
}
