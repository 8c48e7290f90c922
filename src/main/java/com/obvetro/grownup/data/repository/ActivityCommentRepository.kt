/*
 * Keeps activity comments in a local store through the DAO and, when a sync service is supplied,
 * copies inserts and deletes to the server in background coroutines. Every write goes to the local
 * store first, and the server call is then launched on a new IO scope, so each method returns
 * without waiting for it. Insert results are written back on the row as a sync status, time and
 * retry count. retrySyncFailedComments later reads the rows marked as failed and sends them again.
 * Deletes only log their server result.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.dao.ActivityCommentDao
import com.obvetro.grownup.data.model.ActivityComment
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.service.DataSyncService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 活动评论仓库类
 * 负责管理活动评论的本地数据存储和同步操作
 */
class ActivityCommentRepository(
    private val activityCommentDao: ActivityCommentDao,
    private val dataSyncService: DataSyncService? = null
) {
    /**
     * 获取指定活动的评论列表
     * @param activityId 活动ID
     * @param type 活动类型
     * @return 评论列表
     */
    suspend fun getCommentsByActivity(activityId: String, type: AttributeType): List<ActivityComment> {
        // Reads only the local store; nothing here contacts the server.
        return activityCommentDao.getCommentsByActivity(activityId, type)
    }

    /**
     * 插入新评论
     * @param comment 要插入的评论
     * @return 新插入评论的ID
     */
    suspend fun insertComment(comment: ActivityComment): Long {
        // The DAO returns the generated row ID, which is also the key for the later status update.
        val commentId = activityCommentDao.insertComment(comment)
        // The copy carries the new ID, so the server receives the same ID as the local row.
        val updatedComment = comment.copy(id = commentId)
        
        // 同步到服务器
        dataSyncService?.let { service ->
            CoroutineScope(Dispatchers.IO).launch {
                // 同步时间取自发起同步之前
                val syncTime = System.currentTimeMillis()
                // syncTime is read before this call, so the recorded time marks when the attempt
                // started, not when it finished.
                val result = service.addActivityComment(updatedComment)
                
                if (result.isSuccess) {
                    println("✅ 活动评论同步成功: ${comment.commentText}")
                    // 更新同步状态
                    activityCommentDao.updateSyncStatus(
                        commentId = commentId,
                        syncStatus = "SYNCED",
                        syncTime = syncTime,
                        retryCount = 0
                    )
                } else {
                    // Example: a comment inserted with syncRetryCount 0 that fails here is stored
                    // as FAILED with retry count 1.
                    println("❌ 活动评论同步失败: ${comment.commentText} - ${result.exceptionOrNull()?.message}")
                    // 更新同步失败状态
                    activityCommentDao.updateSyncStatus(
                        commentId = commentId,
                        syncStatus = "FAILED",
                        syncTime = syncTime,
                        retryCount = updatedComment.syncRetryCount + 1
                    )
                }
            }
        }
        
        // Returned as soon as the local insert is done. The sync status may not be written yet,
        // and it stays unwritten if no sync service was given.
        return commentId
    }

    /**
     * 删除评论
     * @param comment 要删除的评论
     */
    suspend fun deleteComment(comment: ActivityComment) {
        // The row is removed locally before the server is asked, so a failed remote delete leaves
        // only a log line and no row to retry.
        activityCommentDao.deleteComment(comment)
        
        // 从服务器删除
        dataSyncService?.let { service ->
            CoroutineScope(Dispatchers.IO).launch {
                // The server delete uses the ID held by the passed object, so that object should
                // carry the stored row's ID.
                val result = service.deleteActivityComment(comment.id)
                if (result.isSuccess) {
                    println("✅ 活动评论删除同步成功: ${comment.commentText}")
                } else {
                    println("❌ 活动评论删除同步失败: ${comment.commentText} - ${result.exceptionOrNull()?.message}")
                }
            }
        }
    }

    /**
     * 根据ID删除评论
     * @param commentId 评论ID
     */
    suspend fun deleteCommentById(commentId: Long) {
        // Same flow as deleteComment, but keyed only by ID.
        activityCommentDao.deleteCommentById(commentId)
        
        // 从服务器删除
        dataSyncService?.let { service ->
            CoroutineScope(Dispatchers.IO).launch {
                val result = service.deleteActivityComment(commentId)
                if (result.isSuccess) {
                    println("✅ 活动评论删除同步成功: ID=$commentId")
                } else {
                    println("❌ 活动评论删除同步失败: ID=$commentId - ${result.exceptionOrNull()?.message}")
                }
            }
        }
    }

    /**
     * 删除所有评论
     */
    suspend fun deleteAll() {
        // Clears only local rows; the server is not told.
        activityCommentDao.deleteAll()
    }

    /**
     * 获取待同步的评论列表
     */
    suspend fun getPendingSyncComments(): List<ActivityComment> {
        return activityCommentDao.getPendingSyncComments()
    }

    /**
     * 重试同步失败的评论
     */
    suspend fun retrySyncFailedComments() {
        // The failed list is read even when no sync service exists. In that case the log below
        // reports a count of comments that are then not retried.
        val failedComments = activityCommentDao.getFailedSyncComments()
        println("🔄 开始重试同步失败的活动评论，共 ${failedComments.size} 条")
        
        // One coroutine is launched per comment, and this method returns before any of them
        // finish.
        dataSyncService?.let { service ->
            failedComments.forEach { comment ->
                CoroutineScope(Dispatchers.IO).launch {
                    // 同步时间取自发起同步之前
                    val syncTime = System.currentTimeMillis()
                    val result = service.addActivityComment(comment)
                    
                    if (result.isSuccess) {
                        println("✅ 活动评论重试同步成功: ${comment.commentText}")
                        // 更新同步状态
                        activityCommentDao.updateSyncStatus(
                            commentId = comment.id,
                            syncStatus = "SYNCED",
                            syncTime = syncTime,
                            retryCount = 0
                        )
                    } else {
                        // The count grows from the value stored on the row; for example, a row
                        // read with 2 is written back as FAILED with 3, while a success resets it
                        // to 0.
                        println("❌ 活动评论重试同步失败: ${comment.commentText} - ${result.exceptionOrNull()?.message}")
                        // 更新同步失败状态和重试次数
                        activityCommentDao.updateSyncStatus(
                            commentId = comment.id,
                            syncStatus = "FAILED",
                            syncTime = syncTime,
                            retryCount = comment.syncRetryCount + 1
                        )
                    }
                }
            }
        }
    }
}
