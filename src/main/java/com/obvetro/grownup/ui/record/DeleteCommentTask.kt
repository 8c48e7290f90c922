/*
 * Deletes the comment through the DAO, shows a toast and reloads the comment list. If any step
 * throws, a failure toast is shown and the list is not reloaded.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast
import com.obvetro.grownup.data.model.ActivityComment

/**
 * 删除批注并刷新列表
 */
internal suspend fun DeepStudyDialogFragment.deleteCommentAndRefresh(comment: ActivityComment) {
    try {
        database.activityCommentDao().deleteComment(comment)
        Toast.makeText(requireContext(), "批注已删除", Toast.LENGTH_SHORT).show()
        loadComments() // 刷新批注列表
        println("🗑️ [DeepStudy] 删除批注成功")
    } catch (e: Exception) {
        Toast.makeText(requireContext(), "删除批注失败", Toast.LENGTH_SHORT).show()
        println("❌ [DeepStudy] 删除批注失败: ${e.message}")
    }
}
