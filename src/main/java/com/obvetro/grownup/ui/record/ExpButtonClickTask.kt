/*
 * Decides what a tap on the EXP button does, using usage counts from the database. If the total
 * count for this detail has reached 10, or today's count has reached 2, it shows a limit dialog
 * and stops. Otherwise it marks the EXP as claimed, stops the reminder, disables the button and
 * saves a record in a new coroutine.
 */
package com.obvetro.grownup.ui.record

import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.data.model.AttributeType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * 处理EXP按钮点击（统计检查/直接添加/禁用按钮）
 */
internal suspend fun runExpButtonClick(
    fragment: DetailExplanationDialogFragment,
    type: AttributeType,
    expValue: Int
) {
    try {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = dateFormat.format(Date())
        val titleText = "学习参考：" + fragment.exampleText

        // Both counts are keyed by the prefixed exampleText title and the type parameter, and
        // today's count is also keyed by a yyyy-MM-dd date in the default locale. The dialogs and
        // the save use fragment.attributeType instead.
        val totalCount = fragment.appDatabase.activityRecordDao().getDetailUsageCount(titleText, type)
        val todayCount = fragment.appDatabase.activityRecordDao().getDetailTodayUsageCount(titleText, type, today)

        println("📊 [DetailExplanation] 使用统计 - 总次数: $totalCount/10, 今日次数: $todayCount/2")

        // The total cap is checked first, so at 10 or more uses only the total-limit dialog
        // appears, even if the daily cap is also reached.
        if (totalCount >= 10) {
            fragment.attributeType?.let { attributeType ->
                fragment.lifecycleScope.launch {
                    fragment.showTotalLimitDialog(attributeType, totalCount)
                }
            }
            return
        }

        if (todayCount >= 2) {
            fragment.attributeType?.let { attributeType ->
                fragment.lifecycleScope.launch {
                    fragment.showDailyLimitDialog(attributeType, todayCount, totalCount)
                }
            }
            return
        }

        // A tap only gets here when both caps pass, for example a total of 9 and 1 today. The
        // button is disabled before the asynchronous save runs.
        fragment.isExpClaimed = true
        fragment.stopExpReminder()
        fragment.updateExpButton(false)

        fragment.attributeType?.let { attributeType ->
            fragment.lifecycleScope.launch {
                fragment.saveActivityRecord(attributeType, expValue, showToast = true)
            }
        }

        println("✅ [DetailExplanation] +1 EXP按钮已点击，已停止闪烁，按钮已禁用，文本已更新")
    } catch (e: Exception) {
        println("处理按钮点击失败: ${e.message}")
        e.printStackTrace()
    }
}
