package com.obvetro.grownup.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.ExampleUsage

/**
 * 经历侧使用次数跟踪数据访问对象
 */
@Dao
interface ExampleUsageDao {
    
    /**
     * 获取所有事例使用记录
     */
    @Query("SELECT * FROM example_usage")
    suspend fun getAllExamples(): List<ExampleUsage>
    
    /**
     * 根据事例文本和属性类型获取使用记录
     */
    @Query("SELECT * FROM example_usage WHERE example = :example AND attribute_type = :attributeType")
    suspend fun getUsageByExample(example: String, attributeType: AttributeType): ExampleUsage?
    
    /**
     * 插入或更新事例使用记录
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(exampleUsage: ExampleUsage): Long
    
    /**
     * 获取使用次数等于最大值的事例列表
     */
    @Query("SELECT * FROM example_usage WHERE total_usage_count = (SELECT MAX(total_usage_count) FROM example_usage)")
    suspend fun getMaxUsageExamples(): List<ExampleUsage>
    
    /**
     * 获取事例的记录页使用次数
     */
    @Query("SELECT detail_usage_count FROM example_usage WHERE example = :example AND attribute_type = :attributeType")
    suspend fun getDetailUsageCount(example: String, attributeType: AttributeType): Int?
    
    /**
     * 获取事例的深入学习使用次数
     */
    @Query("SELECT deep_study_usage_count FROM example_usage WHERE example = :example AND attribute_type = :attributeType")
    suspend fun getDeepStudyUsageCount(example: String, attributeType: AttributeType): Int?
    
    /**
     * 获取事例的总使用次数
     */
    @Query("SELECT (detail_usage_count + deep_study_usage_count) as total_usage_count FROM example_usage WHERE example = :example AND attribute_type = :attributeType")
    suspend fun getTotalUsageCount(example: String, attributeType: AttributeType): Int?
    
    /**
     * 增加记录页使用次数
     */
    @Query("UPDATE example_usage SET detail_usage_count = detail_usage_count + 1, total_usage_count = total_usage_count + 1, last_used_time = :timestamp WHERE example = :example AND attribute_type = :attributeType")
    suspend fun incrementDetailUsage(example: String, attributeType: AttributeType, timestamp: Long)
    
    /**
     * 增加深入学习使用次数
     */
    @Query("UPDATE example_usage SET deep_study_usage_count = deep_study_usage_count + 1, total_usage_count = total_usage_count + 1, last_used_time = :timestamp WHERE example = :example AND attribute_type = :attributeType")
    suspend fun incrementDeepStudyUsage(example: String, attributeType: AttributeType, timestamp: Long)
    
    /**
     * 获取待同步的事例记录
     */
    @Query("SELECT * FROM example_usage WHERE sync_status = 'PENDING'")
    suspend fun getPendingSyncExamples(): List<ExampleUsage>
    
    /**
     * 获取同步失败的事例记录
     */
    @Query("SELECT * FROM example_usage WHERE sync_status = 'FAILED'")
    suspend fun getFailedSyncExamples(): List<ExampleUsage>
    
    /**
     * 更新同步状态
     */
    @Query("UPDATE example_usage SET sync_status = :syncStatus, last_sync_time = :timestamp, sync_version = :syncVersion WHERE id = :id")
    suspend fun updateSyncStatus(id: Long, syncStatus: String, timestamp: Long, syncVersion: Int)
    
    /**
     * 删除所有记录
     */
    @Query("DELETE FROM example_usage")
    suspend fun deleteAll()
}
