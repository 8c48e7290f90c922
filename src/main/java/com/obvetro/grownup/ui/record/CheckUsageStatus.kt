/*
 * Reads the usage row for this example and attribute, then sets the warning text and confirm
 * button to match the count for the dialog's usage type. A missing row counts as zero uses. If the
 * database read fails, the function returns without touching any view. Views are found through the
 * nullable fragment view, so nothing changes if it is not yet created.
 */
package com.obvetro.grownup.ui.record

import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.data.model.ExampleUsage
import com.obvetro.grownup.ui.record.AddActivityConfirmDialogFragment.Companion.UsageType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 检查使用状态
 */
suspend fun AddActivityConfirmDialogFragment.checkUsageStatus() {
    val currentUsage: ExampleUsage? = try {
        database.exampleUsageDao().getUsageByExample(exampleText, attributeType)
    } catch (e: Exception) {
        println("检查使用状态失败: ${e.message}")
        // This return leaves the whole function, so the warning view keeps whatever state it
        // already had.
        return
    }
    
    // **显示警告信息**
    try {
        view?.findViewById<TextView>(com.obvetro.grownup.R.id.tv_usage_warning)?.let { warningView ->
            val usageCount = when (usageType) {
                // A null row gives 0 here, so the first-use branch below hides the warning.
                UsageType.DETAIL_EXPLANATION -> currentUsage?.detailUsageCount ?: 0
                UsageType.DEEP_STUDY -> currentUsage?.deepStudyUsageCount ?: 0
            }
            
            val lastUsedTimeMillis = when (usageType) {
                UsageType.DETAIL_EXPLANATION -> currentUsage?.lastDetailUsageTime
                UsageType.DEEP_STUDY -> currentUsage?.lastDeepStudyUsageTime
            }
            
            val usageTypeName = when (usageType) {
                UsageType.DETAIL_EXPLANATION -> "详细解释"
                UsageType.DEEP_STUDY -> "深度研读"
            }
            
            when {
                usageCount == 0 -> {
                    // 首次使用，不显示警告
                    warningView.visibility = View.GONE
                }
                // Example: count 1 with a stored last time gives that time formatted as "MM月dd日
                // HH:mm" in the default locale. A null time shows "未知" instead.
                usageCount == 1 -> {
                    // 已使用过一次，显示时间戳提醒
                    val sdf = SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault())
                    val lastUsedTimeText = if (lastUsedTimeMillis != null) {
                        sdf.format(Date(lastUsedTimeMillis)) ?: "未知"
                    } else {
                        "未知"
                    }
                    
                    warningView.text = "已通过${usageTypeName}记录过一次活动，上次时间：$lastUsedTimeText\n确认再次记录？"
                    warningView.visibility = View.VISIBLE
                }
                // A count of 2 or more disables btn_confirm. No branch here re-enables it, and a
                // negative count matches no branch, leaving the views unchanged.
                usageCount >= 2 -> {
                    // 已达到最大使用次数，显示提示并禁用按钮
                    warningView.text = "此条目的${usageTypeName}已达到最大使用次数（2次）"
                    warningView.visibility = View.VISIBLE
                    view?.findViewById<MaterialButton>(com.obvetro.grownup.R.id.btn_confirm)?.isEnabled = false
                }
            }
        }
    } catch (e: Exception) {
        println("检查使用状态失败: ${e.message}")
    }
}
