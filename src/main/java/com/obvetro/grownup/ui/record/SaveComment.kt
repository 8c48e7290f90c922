/*
 * Saves the user's comment on the current example for one dimension, timestamped with the current
 * time, then shows a confirmation toast and reloads the comment list.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast
import com.obvetro.grownup.data.model.ActivityComment
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.repository.ActivityCommentRepository

/**
 * 保存批注
 * 将批注保存到数据库，显示保存成功提示并刷新批注列表
 * 
 * @param type 属性维度类型
 * @param commentText 批注文本内容
 */
internal suspend fun DetailExplanationDialogFragment.saveComment(type: AttributeType, commentText: String) {
    try {
        val comment = ActivityComment(
            activityText = exampleText,
            attributeType = type,
            commentText = commentText,
            createdAt = System.currentTimeMillis()
        )
        
        // 创建DataSyncService
        val userPreferences = com.obvetro.grownup.data.preferences.UserPreferences(requireContext())
        // A new DataSyncService and repository are built on every call from the fragment's
        // appDatabase, so nothing is cached between saves.
        val dataSyncService = com.obvetro.grownup.service.DataSyncService(requireContext(), userPreferences)
        
        // 获取DAO并创建Repository实例
        val database = this.appDatabase
        val dao = database.activityCommentDao()
        val repository = ActivityCommentRepository(dao, dataSyncService)
        
        repository.insertComment(comment)
        
        // The toast and the reload only happen after insertComment returns. If the insert throws,
        // both are skipped and the failure toast is shown instead.
        Toast.makeText(requireContext(), "批注已添加", Toast.LENGTH_SHORT).show()
        
        // 重新加载批注数据
        loadComments()
        
        println("✅ [DetailExplanation] 添加批注成功: $commentText")
    } catch (e: Exception) {
        Toast.makeText(requireContext(), "添加批注失败", Toast.LENGTH_SHORT).show()
        println("❌ [DetailExplanation] 添加批注失败: ${e.message}")
    }
}
