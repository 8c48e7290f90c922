package com.obvetro.grownup.ui.record

import android.app.AlertDialog
import com.obvetro.grownup.ui.CelebrationTestClickListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows the lifetime-limit dialog, marks the EXP as claimed and disables the add-EXP button.
 * totalCount appears only in the log line. Any exception is only printed, and the button then
 * stays as it was.
 */
internal suspend fun DeepStudyDialogFragment.showDeepStudyTotalLimitDialog(totalCount: Int) {
    try {
        // Must use the same prefix as the daily dialog, or no records will be found.
        val activityName = "深度研读：$exampleText"
        val usageRecords = database.activityRecordDao()
            .getDeepStudyUsageRecords(activityName, attributeType)

        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

        val message = buildString {
            append("此活动已达到总使用次数上限（10次）\n")
            append("不能再增加经验值了。\n\n")
            append("━━━━━━━━━━━━\n")
            append("以往使用记录：\n")

            // At most ten records are listed, in DAO order, each ending with a newline.
            usageRecords.take(10).forEachIndexed { index, record ->
                append("${index + 1}. ${dateFormat.format(Date(record.timestamp))}  (+${record.expGained} EXP)\n")
            }

            // Removes the last record's newline; with no records, the header's newline remains.
            if (usageRecords.isNotEmpty()) {
                deleteCharAt(length - 1)
            }
        }

        AlertDialog.Builder(requireContext())
            .setTitle("已达使用上限")
            .setMessage(message)
            .setPositiveButton("知道了", CelebrationTestClickListener(7))
            .show()

        // Set right after show(), without waiting for the user to dismiss the dialog.
        expClaimed = true
        setAddExpButtonState(enabled = false)

        println("⚠️ [DeepStudy] 已达总次数上限: $totalCount/10，按钮已禁用")
    } catch (e: Exception) {
        println("❌ [DeepStudy] 显示总次数上限提示失败: ${e.message}")
    }
}
