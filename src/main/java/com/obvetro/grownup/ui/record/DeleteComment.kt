/*
 * Deletes the comment from the database and shows a toast whether it succeeds or fails. On
 * success, loadComments reloads the list so the removed item disappears.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast
import com.obvetro.grownup.data.model.ActivityComment

internal suspend fun DetailExplanationDialogFragment.deleteComment(comment: ActivityComment) {
    try {
        appDatabase.activityCommentDao().deleteComment(comment)
        Toast.makeText(requireContext(), "批注已删除", Toast.LENGTH_SHORT).show()
        loadComments() // Refresh the comments list
        println("🗑️ [DetailExplanation] 删除批注成功")
    } catch (e: Exception) {
        Toast.makeText(requireContext(), "删除批注失败", Toast.LENGTH_SHORT).show()
        println("❌ [DetailExplanation] 删除批注失败: ${e.message}")
    }
}
