/*
 * Grants the EXP reward for a deep-study reading, counting earlier records that match this text
 * and attribute type, both in total and for today's yyyy-MM-dd date. A total of 10 or more shows
 * the total-limit dialog; otherwise 2 or more today shows the daily-limit dialog; otherwise the
 * reward is marked claimed, the button disabled and the record written. For example, total 10 with
 * today 2 shows only the total dialog.
 */
package com.obvetro.grownup.ui.record

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 🔥 处理+2 EXP按钮点击
 */
internal suspend fun DeepStudyDialogFragment.handleExpButtonClickBody(expValue: Int) {
    try {
        // 获取今天的日期
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        
        // 构造记录内容（用于统计）
        val content = "深度研读：$exampleText"
        
        // 🔥 查询累计学习次数
        val totalCount = database.activityRecordDao().getDeepStudyUsageCount(content, attributeType)
        
        // 🔥 查询今日学习次数
        val todayCount = database.activityRecordDao().getDeepStudyTodayUsageCount(content, attributeType, today)
        
        println("📊 [DeepStudy] 使用统计 - 总次数: $totalCount/10, 今日次数: $todayCount/2")
        
        // 🔥 检查累计学习是否达到上限
        if (totalCount >= 10) {
            showDeepStudyTotalLimitDialog(totalCount)
            return
        }
        
        // 🔥 检查今日学习是否达到上限
        if (todayCount >= 2) {
            showDeepStudyDailyLimitDialog(todayCount, totalCount)
            return
        }
        
        // 🔥 触发EXP奖励并禁用按钮
        expClaimed = true
        setAddExpButtonState(false)
        
        // 🔥 直接添加EXP记录到数据库
        addActivityRecordDirectly(expValue, showToast = true)
        
        println("✅ [DeepStudy] +2 EXP按钮已点击，按钮已禁用，文本已更新")
        
    } catch (e: Exception) {
        // A failure after the button is disabled leaves it disabled and the reward flagged as
        // claimed.
        println("处理按钮点击失败: ${e.message}")
        e.printStackTrace()
    }
}
