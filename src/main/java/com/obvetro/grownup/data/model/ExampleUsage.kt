package com.obvetro.grownup.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 活动示例使用数据处理类
 * 记录用户从哪个示例开始记录活动的数据
 */
@Entity
data class ExampleUsage(
    @PrimaryKey
    val id: Long = 0,
    
    /**
     * 示例文本内容
     */
    val exampleText: String,
    
    /**
     * 属性类型
     */
    val attributeType: AttributeType,
    
    /**
     * 加入细节按钮使用次数
     */
    val detailUsageCount: Int = 0,
    
    /**
     * 首次使用加入细节按钮的时间戳
     */
    val firstDetailUsageTime: Long? = null,
    
    /**
     * 最后一次使用加入细节按钮的时间戳
     */
    val lastDetailUsageTime: Long? = null,
    
    /**
     * 帮我深入挖掘按钮使用次数
     */
    val deepStudyUsageCount: Int = 0,
    
    /**
     * 首次使用帮我深入挖掘按钮的时间戳
     */
    val firstDeepStudyUsageTime: Long? = null,
    
    /**
     * 最后一次使用帮我深入挖掘按钮的时间戳
     */
    val lastDeepStudyUsageTime: Long? = null,
    
    /**
     * 首次使用时间戳
     */
    val createdAt: Long = System.currentTimeMillis(),
    
    /**
     * 同步状态
     */
    val syncStatus: SyncStatus = SyncStatus.PENDING,
    
    /**
     * 最后同步尝试时间
     */
    val lastSyncAttempt: Long = 0,
    
    /**
     * 同步重试次数
     */
    val syncRetryCount: Int = 0
)
