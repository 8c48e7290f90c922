/*
 * Handles the lifetime cap of ten uses the same way as the daily-limit case. It fetches this
 * explanation's usage records and lists up to ten with their time and EXP gained under a fixed
 * ten-use notice. After showing the alert it claims the reward, stops the reminder and disables
 * the button. Errors are only printed.
 */
package com.obvetro.grownup.ui.record

import android.app.AlertDialog
import com.obvetro.grownup.data.model.AttributeType

/**
 * 显示总次数上限提示对话框
 */
internal suspend fun DetailExplanationDialogFragment.showTotalLimitDialog(
    attributeType: AttributeType,
    totalCount: Int
) {
    try {
        // 查询以往使用记录
        val detailTextFormatted = "学习参考：${exampleText}"
        val usageRecords = appDatabase.activityRecordDao()
            .getDetailUsageRecords(detailTextFormatted, attributeType)
        
        val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
        val message = buildString {
            append("此活动已达到总使用次数上限（10次）\n")
            append("不能再增加经验值了。\n\n")
            append("━━━━━━━━━━━━\n")
            append("以往使用记录：\n")
            // The take(10) cap matches the ten-use limit text, so a capped activity normally has
            // all its uses listed.
            usageRecords.take(10).forEachIndexed { index, record ->
                val dateStr = dateFormat.format(java.util.Date(record.timestamp))
                append("${index + 1}. $dateStr  (+${record.expGained} EXP)\n")
            }
            // 移除最后一个换行
            if (usageRecords.isNotEmpty()) {
                // The last entry's trailing newline is dropped; an empty list keeps the header's
                // newline.
                deleteCharAt(length - 1)
            }
        }
        
        AlertDialog.Builder(requireContext())
            .setTitle("已达使用上限")
            .setMessage(message)
            .setPositiveButton("知道了") { dialog, _ -> dialog.dismiss() }
            .show()
        // 标记已领取并停止提醒，按钮禁用
        isExpClaimed = true
        // Stopping the reminder together with the claim flag ends the blinking for good rather
        // than just until the next tick.
        stopExpReminder()
        updateExpButton(false)
        println("⚠️ [DetailExplanation] 已达总次数上限: $totalCount/10，已停止闪烁，按钮已禁用")
    } catch (e: Exception) {
        println("❌ [DetailExplanation] 显示总次数上限提示失败: ${e.message}")
    }
}
