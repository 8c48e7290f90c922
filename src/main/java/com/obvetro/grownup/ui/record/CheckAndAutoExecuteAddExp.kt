/*
 * Awards one EXP for the current example when its usage counts allow it. It reads the total and
 * today's counts for the example's activity text and attribute type, and stops at 10 total or 2
 * today. Otherwise, after a one-second pause, it marks the EXP claimed, stops the reminder,
 * disables the button, saves a record and shows a toast.
 */
package com.obvetro.grownup.ui.record

import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.data.model.AttributeType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun DetailExplanationDialogFragment.checkAndAutoExecuteAddExp(attributeType: AttributeType) {
    try {
        // 获取今日日期
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val todayDate = dateFormat.format(Date())
        val userActivity = "学习参考：$exampleText"
        
        // 获取总使用次数
        val activityName = appDatabase.activityRecordDao().getDetailUsageCount(userActivity, attributeType)
        
        // 获取今日使用次数
        val todayCount = appDatabase.activityRecordDao().getDetailTodayUsageCount(userActivity, attributeType, todayDate)
        
        println("📊 [自动+1EXP] 次数统计 - 总次数: $activityName/10, 今日次数: $todayCount/2")
        
        // 检查条件
        if (activityName >= 10) {
            println("⚠️ [自动+1EXP] 总次数已达上限（10次），不自动执行")
            return
        }
        
        if (todayCount >= 2) {
            println("⚠️ [自动+1EXP] 今日次数已达上限（2次），不自动执行")
            return
        }
        
        println("🎯 [自动+1EXP] 满足所有条件，自动执行+1EXP")
        
        delay(1000) // 延迟1秒
        
        // 设置为已领取并停止提醒
        isExpClaimed = true
        stopExpReminder()
        
        // 更新UI显示按钮禁用状态
        updateExpButton(enabled = false)

        // 直接添加+1EXP记录，不显示对话框
        this.attributeType?.let {
            // Uses the fragment's own attributeType, not the parameter; if it is null, no record
            // is saved but the button stays disabled. The save runs in its own coroutine, so the
            // toast does not wait for it.
            lifecycleScope.launch {
                saveActivityRecord(it, 1, false)
            }
        }
        
        withContext(Dispatchers.Main) {
            showAutoAddExpToast()
        }
        
        println("✅ [DetailExplanation] 自动执行+1 EXP，按钮已禁用，文本已更新")
        
    } catch (e: Exception) {
        // Rethrows cancellation so the coroutine ends instead of the cancellation being logged as
        // a failure.
        if (e is CancellationException) throw e
        println("❌ [自动+1EXP] 执行失败: ${e.message}")
        e.printStackTrace()
    }
}
