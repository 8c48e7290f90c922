package com.obvetro.grownup.ui.record

import android.app.AlertDialog
import com.obvetro.grownup.ui.CelebrationTestClickListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows the daily-limit dialog, then marks the EXP as claimed and disables the add-EXP button.
 * todayCount and totalCount only fill the text and the log line; the caps 2 and 10 are fixed text.
 * Any exception is only printed, and the button then stays as it was.
 */
internal suspend fun DeepStudyDialogFragment.showDeepStudyDailyLimitDialog(
    todayCount: Int,
    totalCount: Int
) {
    try {
        // Usage records are looked up by this prefixed name plus attributeType, so a different
        // prefix would find none.
        val activityName = "深度研读：$exampleText"
        val usageRecords = database.activityRecordDao()
            .getDeepStudyUsageRecords(activityName, attributeType)

        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

        val message = buildString {
            append("此活动今天已使用${todayCount}次\n")
            append("达到每日上限（2次/天）\n\n")
            append("总使用次数：${totalCount}/10\n")
            append("明天可以继续使用。\n\n")
            append("━━━━━━━━━━━━\n")
            append("以往使用记录：\n")

            // At most ten records are listed, in DAO order, each like "1. <date time>  (+2 EXP)"
            // with its own newline.
            usageRecords.take(10).forEachIndexed { index, record ->
                append("${index + 1}. ${dateFormat.format(Date(record.timestamp))}  (+${record.expGained} EXP)\n")
            }

            // 清除末尾换行
            if (usageRecords.isNotEmpty()) {
                // Drops the last record's newline; with no records, the header's newline stays.
                deleteCharAt(length - 1)
            }
        }

        AlertDialog.Builder(requireContext())
            .setTitle("今日已达上限")
            .setMessage(message)
            .setPositiveButton("知道了", CelebrationTestClickListener(6))
            .show()

        // show() returns without waiting for dismissal, so the flag and button change right away.
        expClaimed = true
        setAddExpButtonState(enabled = false)

        println("⚠️ [DeepStudy] 已达今日次数上限: $todayCount/2, 总次数: $totalCount/10，按钮已禁用")
    } catch (e: Exception) {
        println("❌ [DeepStudy] 显示今日上限提示失败: ${e.message}")
    }
}
