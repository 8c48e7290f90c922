package com.obvetro.grownup.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.obvetro.grownup.data.model.ActivityComment
import com.obvetro.grownup.data.model.AttributeType

/**
 * 活动评论/反思数据访问对象
 */
@Dao
interface ActivityCommentDao {

    /**
     * 插入或更新评论
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrReplaceComment(comment: ActivityComment): Long

    /**
     * 插入评论
     */
    @Insert
    suspend fun insertComment(comment: ActivityComment): Long

    /**
     * 删除评论
     */
    @Delete
    suspend fun deleteComment(comment: ActivityComment)

    /**
     * 根据ID删除评论
     */
    @Query("DELETE FROM activity_comments WHERE id = :commentId")
    suspend fun deleteCommentById(commentId: Long)

    /**
     * 获取指定活动在特定属性下的评论
     */
    @Query("SELECT * FROM activity_comments WHERE activityText = :activityId AND attributeType = :attributeType ORDER BY createdAt ASC")
    suspend fun getCommentsByActivity(activityId: String, attributeType: AttributeType): List<ActivityComment>

    /**
     * 获取所有评论
     */
    @Query("SELECT * FROM activity_comments ORDER BY createdAt DESC")
    suspend fun getAllComments(): List<ActivityComment>

    /**
     * 获取待同步的评论
     */
    @Query("SELECT * FROM activity_comments WHERE syncStatus = 'PENDING'")
    suspend fun getPendingSyncComments(): List<ActivityComment>

    /**
     * 获取同步失败的评论
     */
    @Query("SELECT * FROM activity_comments WHERE syncStatus = 'FAILED' AND syncRetryCount < 3")
    suspend fun getFailedSyncComments(): List<ActivityComment>

    /**
     * 更新评论同步状态
     */
    @Query("UPDATE activity_comments SET syncStatus = :syncStatus, lastSyncAttempt = :syncTime, syncRetryCount = :retryCount WHERE id = :commentId")
    suspend fun updateSyncStatus(commentId: Long, syncStatus: String, syncTime: Long, retryCount: Int)

    /**
     * 清空所有评论
     */
    @Query("DELETE FROM activity_comments")
    suspend fun deleteAll()
}
