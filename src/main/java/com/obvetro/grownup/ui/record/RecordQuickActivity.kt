/*
 * Records a quick activity by saving an experience record through the ExperienceManager instance,
 * then showing a toast with the gained experience, reloading attribute data and notifying the
 * saved-record listener. Any exception is logged and shown as a failure toast.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast
import com.obvetro.grownup.data.model.QuickActivity
import com.obvetro.grownup.utils.ExperienceManager

/**
 * 记录快捷活动
 */
internal suspend fun RecordFragment.recordQuickActivity(quickActivity: QuickActivity) {
	try {
		// 使用 ExperienceManager 保存记录
		val experienceManager = ExperienceManager.getInstance(requireContext())
		// Saving comes first, so the toast, the reload and the listener run only if it returns
		// without throwing.
		experienceManager.addExperienceRecord(
			activity = requireActivity(),
			attributeType = quickActivity.attributeType,
			description = quickActivity.description,
			expGained = quickActivity.expGained,
			iconRes = quickActivity.iconRes
		)

		Toast.makeText(requireContext(), "记录成功！+${quickActivity.expGained} EXP", Toast.LENGTH_SHORT)
			.show()

		// 刷新属性数据
		loadUserAttributesData()

		// 通知记录已保存
		recordSavedListener?.onRecordSaved()

		println("✅ [RecordFragment] 快捷活动记录成功: ${quickActivity.description}")

	} catch (e: Exception) {
		println("❌ [RecordFragment] 快捷活动记录失败: ${e.message}")
		e.printStackTrace()
		Toast.makeText(requireContext(), "记录失败: ${e.message}", Toast.LENGTH_SHORT).show()
	}
}
