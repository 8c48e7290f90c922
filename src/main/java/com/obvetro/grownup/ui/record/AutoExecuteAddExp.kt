/*
 * Awards 2 EXP automatically for the current deep-study activity when it has fewer than 10
 * recorded uses in total and fewer than 2 today. Both counts are looked up by the prefixed
 * activity name and attribute type. Once both checks pass, it waits one second, marks the EXP as
 * claimed, disables the button and adds the record without a toast, then shows its own toast on
 * the main thread. Any exception is printed and swallowed.
 */
package com.obvetro.grownup.ui.record

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 自动执行+2 EXP（如果符合条件）
 */
internal suspend fun DeepStudyDialogFragment.autoExecuteAddExp() {
    try {
        // 获取今天的日期（格式：yyyy-MM-dd）
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // The DAO's today-count query receives this date as a yyyy-MM-dd string.
        val todayDate = sdf.format(Date())

        // 构造完整的活动名称（添加前缀"深度研读："）
        val fullActivityName = "深度研读：$exampleText"

        // 查询当前活动的总使用次数和今日使用次数
        val totalCount = database.activityRecordDao().getDeepStudyUsageCount(
            fullActivityName,
            attributeType
        )
        val todayCount = database.activityRecordDao().getDeepStudyTodayUsageCount(
            fullActivityName,
            attributeType,
            todayDate
        )

        // For example, total 9 and today 1 passes both checks, while total 10 or today 2 stops at
        // the matching check.
        println("📊 [自动+2EXP] 次数统计 - 总次数: $totalCount/10, 今日次数: $todayCount/2")

        // 检查总次数是否达到上限（10次）
        if (totalCount >= 10) {
            println("⚠️ [自动+2EXP] 总次数已达上限（10次），不自动执行")
            return
        }

        // 检查今日次数是否达到上限（2次）
        if (todayCount >= 2) {
            println("⚠️ [自动+2EXP] 今日次数已达上限（2次），不自动执行")
            return
        }

        println("🎯 [自动+2EXP] 满足所有条件，自动执行+2EXP")

        // 等待1秒后自动执行
        kotlinx.coroutines.delay(1000)

        // ✅ 自动执行+2 EXP
        expClaimed = true
        // The button is disabled before the record is written, so a manual claim is not offered
        // while the write runs.
        setAddExpButtonState(false)
        addActivityRecordDirectly(
            2,
            showToast = false
        )

        // 切换到主线程执行后续界面处理
        withContext(Dispatchers.Main) {
            // The toast is shown here because the record was added with showToast set to false.
            showAutoAddExpToast()
        }

        println("✅ [DeepStudy] 自动执行+2 EXP，按钮已禁用，文本已更新")

    } catch (e: Exception) {
        println("❌ [自动+2EXP] 执行失败: ${e.message}")
        e.printStackTrace()
    }
}
