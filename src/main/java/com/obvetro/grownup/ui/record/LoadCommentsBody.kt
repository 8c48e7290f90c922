/*
 * Loads the annotations stored for the current text and attribute type and hands them to the
 * adapter. It writes their count into the section title and hides the whole section when there are
 * none. Failures are only logged, so the list and title keep their previous state.
 */
package com.obvetro.grownup.ui.record

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obvetro.grownup.R

/**
 * 🔥 加载批注列表
 */
internal suspend fun DeepStudyDialogFragment.loadCommentsBody() {
    try {
        val commentDao = database.activityCommentDao()
        val comments = commentDao.getCommentsByActivity(exampleText, attributeType)
        
        commentAdapter.submitList(comments)
        
        // 更新标题显示批注数量
        view?.findViewById<TextView>(R.id.tv_comments_title_deep_study)?.text = 
            "我的批注 (${comments.size})"
        
        // 如果没有批注，隐藏批注区域
        view?.findViewById<LinearLayout>(R.id.ll_comments_section_deep_study)?.visibility = 
            if (comments.isEmpty()) View.GONE else View.VISIBLE
        
        println("📝 [DeepStudy] 加载了${comments.size}条批注")
        
    } catch (e: Exception) {
        println("❌ [DeepStudy] 加载批注失败: ${e.message}")
    }
}
