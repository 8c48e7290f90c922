/*
 * Tells the user the activity's daily EXP limit is reached and then locks the reward. It looks up
 * past usage records for this explanation's example text and builds a message with today's and
 * total counts and up to ten timestamped entries. It shows that in an alert, then marks EXP as
 * claimed, stops the reminder and greys the button. Any exception is only printed, so a failure
 * before the dialog appears leaves the claim state unchanged.
 */
package com.obvetro.grownup.ui.record

import android.app.AlertDialog
import com.obvetro.grownup.data.model.AttributeType

/**
 * 显示今日上限提示对话框
 */
internal suspend fun DetailExplanationDialogFragment.showDailyLimitDialog(
    attributeType: AttributeType,
    todayCount: Int,
    totalCount: Int
) {
    try {
        // 查询以往使用记录
        val detailTextFormatted = "学习参考：${exampleText}"
        val usageRecords = appDatabase.activityRecordDao()
            .getDetailUsageRecords(detailTextFormatted, attributeType)
        
        val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
        val message = buildString {
            append("此活动今天已使用${todayCount}次\n")
            // The limits of two per day and ten in total are fixed text here; only the counts come
            // from the caller.
            append("达到每日上限（2次/天）\n\n")
            append("总使用次数：${totalCount}/10\n")
            append("明天可以继续使用。\n\n")
            append("━━━━━━━━━━━━\n")
            append("以往使用记录：\n")
            // Only the first ten records are listed, numbered from 1; a record worth 5 EXP ends in
            // "(+5 EXP)".
            usageRecords.take(10).forEachIndexed { index, record ->
                val dateStr = dateFormat.format(java.util.Date(record.timestamp))
                append("${index + 1}. $dateStr  (+${record.expGained} EXP)\n")
            }
            // 移除最后一个换行
            if (usageRecords.isNotEmpty()) {
                // Each entry ends in a newline, so this trims the last one; with no records, the
                // header's newline stays.
                deleteCharAt(length - 1)
            }
        }
        
        AlertDialog.Builder(requireContext())
            .setTitle("今日已达上限")
            .setMessage(message)
            .setPositiveButton("知道了") { dialog, _ -> dialog.dismiss() }
            .show()
        
        // 标记已达到限制
        isExpClaimed = true
        // 停止重复提醒
        stopExpReminder()
        updateExpButton(false) // 更新按钮为灰色
        println("⚠️ [DetailExplanation] 已达今日次数上限: $todayCount/2, 总次数: $totalCount/10，已停止闪烁，按钮已禁用")
    } catch (e: Exception) {
        println("❌ [DetailExplanation] 显示今日上限提示失败: ${e.message}")
    }
}
