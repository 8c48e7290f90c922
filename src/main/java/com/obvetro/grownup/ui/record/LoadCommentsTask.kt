/*
 * Fetches the comments stored for this detail's exampleText and attribute type, hands them to the
 * list adapter, and updates the section's count title and visibility. Any error is only logged.
 */
package com.obvetro.grownup.ui.record

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType

/**
 * 加载当前详情页面的批注
 */
internal suspend fun runLoadComments(
    fragment: DetailExplanationDialogFragment,
    type: AttributeType
) {
    try {
        val commentDao = fragment.appDatabase.activityCommentDao()
        val title = fragment.exampleText

        val commentsList = commentDao.getCommentsByActivity(title, type)
        fragment.commentAdapter.submitList(commentsList)

        fragment.view?.findViewById<TextView>(R.id.tv_comments_title)?.text = "我的批注 (${commentsList.size})"

        val llCommentsSection = fragment.view?.findViewById<LinearLayout>(R.id.ll_comments_section)
        // An empty list hides the whole section, so a count of (0) in the title is not visible.
        llCommentsSection?.visibility = if (commentsList.isEmpty()) View.GONE else View.VISIBLE

        println("📝 [DetailExplanation] 加载了${commentsList.size}条批注")
    } catch (e: Exception) {
        println("❌ [DetailExplanation] 加载批注失败: ${e.message}")
    }
}
