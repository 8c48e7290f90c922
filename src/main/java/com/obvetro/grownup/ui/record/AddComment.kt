/*
 * Saves a user annotation for the current example and attribute type, then reloads the comment
 * list. Each call builds a new repository from the database's comment DAO and a DataSyncService
 * over new UserPreferences. Any exception shows a failure toast and skips the reload.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.ActivityCommentRepository
import com.obvetro.grownup.service.DataSyncService

internal suspend fun DeepStudyDialogFragment.addComment(commentText: String) {
    try {
        val now = System.currentTimeMillis()
        val newComment = com.obvetro.grownup.data.model.ActivityComment(
            activityText = exampleText,
            attributeType = attributeType,
            commentText = commentText,
            createdAt = now
        )
        val userPreferences = UserPreferences(requireContext())
        val dataSyncService = DataSyncService(requireContext(), userPreferences)
        val commentRepository = ActivityCommentRepository(
            database.activityCommentDao(),
            dataSyncService
        )
        // The insert finishes before loadComments runs, so the reloaded list can include the new
        // comment.
        commentRepository.insertComment(newComment)
        
        Toast.makeText(requireContext(), "批注已添加", Toast.LENGTH_SHORT).show()
        
        // 刷新评论列表
        loadComments()
        
        println("✅ [DeepStudy] 添加批注成功: $commentText")
    } catch (e: Exception) {
        Toast.makeText(requireContext(), "添加批注失败", Toast.LENGTH_SHORT).show()
        println("❌ [DeepStudy] 添加批注失败: ${e.message}")
    }
}
