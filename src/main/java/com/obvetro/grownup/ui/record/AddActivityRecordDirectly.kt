/*
 * Adds a deep-study activity record for the dialog's current example and credits expValue
 * experience to its attribute type. It first looks up an icon id for the example. It then passes
 * the record to a RecordFragment found in the host activity, or to ExperienceManager when there is
 * none. Usage tracking is then launched without waiting, a toast is optionally shown, and
 * onActivityRecordAdded is called. Any exception is logged and shown as a failure toast.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

// 直接添加深度研读活动记录，优先通过RecordFragment处理
internal suspend fun DeepStudyDialogFragment.addActivityRecordDirectly(
    expValue: Int,
    showToast: Boolean
) {
    try {
        val currentTime = System.currentTimeMillis()
        
        // 创建活动记录数据
        val iconResId = activityIconRepository.findIconByExample(exampleText, attributeType)
        println("🎯 [DeepStudy] 条目: '${exampleText}', 维度: ${attributeType.displayName}, 找到图标资源ID: $iconResId")
        
        val activityRecord = com.obvetro.grownup.data.model.ActivityRecord(
            attributeType = attributeType,
            description = "深度研读：$exampleText",
            expGained = expValue,
            iconRes = iconResId,
            timestamp = currentTime
        )
        
        // 查找当前Activity中的RecordFragment
        val recordFragment = try {
            // Only the host activity's fragment manager is searched, and the first RecordFragment
            // found wins. A lookup error becomes null, so the ExperienceManager path runs instead
            // of aborting the whole call.
            requireActivity().supportFragmentManager.fragments
                .filterIsInstance<com.obvetro.grownup.ui.record.RecordFragment>()
                .firstOrNull()
        } catch (e: Exception) {
            println("⚠️ [DeepStudy] 无法获取RecordFragment: ${e.message}")
            null
        }
        
        if (recordFragment != null) {
            // RecordFragment可用时，使用其完整保存逻辑
            println("🔄 [DeepStudy] 使用RecordFragment的完整保存逻辑")
            
            // The looked-up icon id is passed as viewId.
            recordFragment.addSimpleActivityRecord(
                type = attributeType,
                description = "深度研读：$exampleText",
                expReward = expValue,
                viewId = iconResId
            )
            
        } else {
            // RecordFragment不可用时，通过ExperienceManager添加经验值
            println("⚠️ [DeepStudy] RecordFragment不可用，使用ExperienceManager统一管理经验值")
            
            // 使用ExperienceManager统一管理经验值
            val experienceManager = com.obvetro.grownup.utils.ExperienceManager.getInstance(requireContext())
            // The icon id is passed as recordId here. The activity is passed along with the
            // context.
            experienceManager.addExperience(
                activity = requireActivity(),
                attributeType = attributeType,
                activityName = "深度研读：$exampleText",
                experienceValue = expValue,
                recordId = iconResId
            )
            
            println("✅ [DeepStudy] 已通过ExperienceManager添加经验值")
        }
        
        // 记录示例使用情况并同步刷新图标
        lifecycleScope.launch {
            // This runs in its own coroutine, so the toast and callback below do not wait for the
            // usage update. Its failures are handled inside recordExampleUsage.
            recordExampleUsage()
        }
        
        println("深度研读活动记录已添加: $exampleText (+$expValue 经验值)")
        
        if (showToast) {
            Toast.makeText(
                requireContext(),
                "深度研读活动记录成功，${attributeType.displayName}经验值+$expValue",
                Toast.LENGTH_SHORT
            ).show()
        }
        
        // 通知外部活动记录已添加
        onActivityRecordAdded?.invoke()
        
    } catch (e: Exception) {
        println("添加深度研读活动记录失败: ${e.message}")
        e.printStackTrace()
        Toast.makeText(
            requireContext(),
            "添加深度研读活动记录失败",
            Toast.LENGTH_SHORT
        ).show()
    }
}
