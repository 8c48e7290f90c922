/*
 * Records one activity from the confirm dialog and then closes it. It looks up an icon for the
 * example text and saves the experience gain, either through a RecordFragment found in the host
 * activity or through ExperienceManager. It then bumps the usage counters for the dialog's usage
 * type, shows a toast and dismisses. Every step runs inside one try block. If any step throws, the
 * rest is skipped, and the dialog stays open with the error only printed.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.ExampleUsage
import com.obvetro.grownup.ui.record.AddActivityConfirmDialogFragment.Companion.UsageType
import com.obvetro.grownup.utils.ExperienceManager

/**
 * 添加活动记录并更新经验值
 */
suspend fun AddActivityConfirmDialogFragment.addActivityRecord() {
    try {
        // Read once, so the same timestamp is used for the activity and for the usage fields
        // written below.
        val currentTime = System.currentTimeMillis()
        // **🎯 根据条目内容获取图标资源ID**
        val iconResourceId = activityIconRepository.findIconByExample(exampleText, attributeType)
        
        println("🎯 [AddActivityConfirmDialog] 条目: '$exampleText', 维度: ${attributeType.displayName}, 找到图标资源ID: $iconResourceId")
        
        // **创建活动记录**
        val activityRecord = ActivityRecord(
            attributeType = attributeType,
            description = exampleText,
            expGained = expValue,
            iconRes = iconResourceId,
            timestamp = currentTime
        )
        
        // **🔧 更新经验值 - 与RecordFragment使用相同的逻辑**
        // 尝试使用RecordFragment的逻辑，如果不可用则直接使用ExperienceManager
        val recordFragment = try {
            // Only fragments directly in the activity's fragment manager are searched, and the
            // first RecordFragment wins. If the dialog is detached, requireActivity throws, and
            // the catch turns that into null so the fallback path runs.
            requireActivity().supportFragmentManager.fragments
                .filterIsInstance<RecordFragment>()
                .firstOrNull()
        } catch (e: Exception) {
            println("⚠️ [AddActivityConfirmDialogFragment] 无法获取RecordFragment: ${e.message}")
            null
        }
        
        if (recordFragment != null) {
            // 使用RecordFragment的addSimpleActivityRecord方法
            println("🔄 [AddActivityConfirmDialogFragment] 使用RecordFragment的完整保存逻辑")
            // When a RecordFragment exists, ExperienceManager is not called here, so saving and
            // experience logic are left entirely to that fragment.
            recordFragment.addSimpleActivityRecord(attributeType, exampleText, expValue, iconResourceId)
        } else {
            // 回退到直接的ExperienceManager调用
            println("⚠️ [AddActivityConfirmDialogFragment] RecordFragment不可用，使用ExperienceManager")
            val experienceManager = ExperienceManager.getInstance(requireContext())
            // Fallback path; the nullable fragment activity is passed along as-is.
            experienceManager.addExperienceWithExample(activity, attributeType, exampleText, expValue, iconResourceId)

            println("✅ [AddActivityConfirmDialogFragment] 经验值已更新: ${attributeType.displayName} +$expValue")
        }
        
        // **更新使用标识**
        val currentUsage = database.exampleUsageDao().getUsageByExample(exampleText, attributeType)
        // The usage row is looked up after the experience is saved. A failure here still leaves
        // the experience added, but no toast is shown and the dialog is not dismissed.
        if (currentUsage == null) {
            // 创建新的使用记录
            val newUsage = when (usageType) {
                // A new row sets only the counter and the first and last times of the chosen usage
                // type to 1 and currentTime. The other type's fields take the ExampleUsage
                // defaults.
                UsageType.DETAIL_EXPLANATION -> {
                    ExampleUsage(
                        exampleText = exampleText,
                        attributeType = attributeType,
                        detailUsageCount = 1,
                        lastDetailUsageTime = currentTime,
                        firstDetailUsageTime = currentTime
                    )
                }
                UsageType.DEEP_STUDY -> {
                    ExampleUsage(
                        exampleText = exampleText,
                        attributeType = attributeType,
                        deepStudyUsageCount = 1,
                        lastDeepStudyUsageTime = currentTime,
                        firstDeepStudyUsageTime = currentTime
                    )
                }
            }
            // Insert for the first recorded use of this example text and attribute pair.
            database.exampleUsageDao().insertOrUpdate(newUsage)
        } else {
            // 更新现有记录
            when (usageType) {
                UsageType.DETAIL_EXPLANATION -> {
                    // An existing row is incremented in the DAO, with currentTime passed for the
                    // timestamp update.
                    database.exampleUsageDao().incrementDetailUsage(exampleText, attributeType, currentTime)
                }
                UsageType.DEEP_STUDY -> {
                    database.exampleUsageDao().incrementDeepStudyUsage(exampleText, attributeType, currentTime)
                }
            }
        }
        
        println("活动记录已添加: $exampleText (+${expValue} 经验值)")
        
        // **显示成功提示**
        android.widget.Toast.makeText(
            requireContext(),
            "活动记录成功，${attributeType.displayName}经验值+$expValue",
            android.widget.Toast.LENGTH_SHORT
        ).show()
        
        // Reached only when every step above succeeded.
        dismiss()
        
    } catch (e: Exception) {
        // Errors are only printed; the user gets no message and the dialog stays open.
        println("添加活动记录失败: ${e.message}")
        e.printStackTrace()
    }
}
