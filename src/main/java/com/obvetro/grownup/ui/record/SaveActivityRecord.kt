/*
 * Records that the user studied the current example under one attribute dimension. It first looks
 * up an icon for the example, then gives the experience to a RecordFragment found in the host
 * activity; if there is none, it falls back to ExperienceManager. After that it starts the
 * example's usage sync in a separate coroutine. Any exception along the way is caught and shown as
 * a failure toast.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType
import kotlinx.coroutines.launch

/**
 * 保存活动记录，并同步示例使用情况
 * 
 * @param type 属性维度类型
 * @param value 经验值
 * @param showToast 是否显示经验值添加Toast
 */
internal suspend fun DetailExplanationDialogFragment.saveActivityRecord(type: AttributeType, value: Int, showToast: Boolean) {
    try {
        val now = System.currentTimeMillis()
        
        // 查找对应的图标资源ID
        val iconResId = activityIconRepository.findIconByExample(exampleText, type)
        println("🎯 [DetailExplanation] 条目: '$exampleText', 维度: ${type.displayName}, 找到图标资源ID: $iconResId")
        
        // 创建活动记录
        val activityRecord = ActivityRecord(
            attributeType = type,
            description = "学习参考：$exampleText",
            expGained = value,
            iconRes = iconResId,
            timestamp = now
        )
        
        // 优先通过RecordFragment来保存活动记录
        val availableRecordFragment = try {
            // Only the first RecordFragment among the activity's fragments is used. Any error
            // while finding it becomes null, which selects the ExperienceManager path instead of
            // aborting the save.
            val fragments = requireActivity().supportFragmentManager.fragments
            fragments.filterIsInstance<RecordFragment>().firstOrNull()
        } catch (e: Exception) {
            println("⚠️ [DetailExplanation] 无法获取RecordFragment: ${e.message}")
            null
        }
        
        if (availableRecordFragment != null) {
            // 通过RecordFragment保存
            println("🔄 [DetailExplanation] 使用RecordFragment的完整保存逻辑")
            availableRecordFragment.addSimpleActivityRecord(
                type = type,
                description = "学习参考：$exampleText",
                expReward = value,
                viewId = iconResId
            )
        } else {
            // 如果无法获取RecordFragment，使用ExperienceManager统一管理
            println("⚠️ [DetailExplanation] RecordFragment不可用，使用ExperienceManager统一管理经验值")
            
            val experienceManager = com.obvetro.grownup.utils.ExperienceManager.getInstance(requireContext())
            experienceManager.addExperience(
                activity = requireActivity(),
                attributeType = type,
                activityName = "学习参考：$exampleText",
                experienceValue = value,
                recordId = iconResId
            )
            println("✅ [DetailExplanation] 已通过ExperienceManager添加经验值")
        }
        
        // 🔧 更新exampleUsage记录
        lifecycleScope.launch {
            syncExampleUsage(type)
        }
        
        println("活动记录已添加: $exampleText (+$value 经验值)")
        
        // 🔧 经验值Toast通知逻辑：showToast=true时显示
        if (showToast) {
        Toast.makeText(requireContext(), 
                "活动记录成功，${type.displayName}经验值+$value", 
            Toast.LENGTH_SHORT).show()
        }
        // Runs after a successful save whether or not the toast was shown. The catch block never
        // invokes it.
        onDeepStudyDismissed?.invoke()
    } catch (e: Exception) {
        println("添加活动记录失败: ${e.message}")
        e.printStackTrace()
        
        Toast.makeText(requireContext(), 
            "添加活动记录失败", 
            Toast.LENGTH_SHORT).show()
    }
}
