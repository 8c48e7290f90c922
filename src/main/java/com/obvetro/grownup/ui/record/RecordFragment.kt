package com.obvetro.grownup.ui.record

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.QuickActivity

/**
 * 删除快捷活动
 */
private fun RecordFragment.deleteQuickActivity(quickActivity: QuickActivity) {
    lifecycleScope.launch {
        try {
            quickActivityRepository.delete(quickActivity)
            // Reloads so the removed item disappears from the list; the reload runs as its own
            // coroutine, so the toast below can show before the list refreshes.
            loadQuickActivities()

            Toast.makeText(requireContext(), "已删除快捷活动", Toast.LENGTH_SHORT).show()
            println("✅ [RecordFragment] 删除快捷活动成功: ${quickActivity.description}")
        } catch (e: Exception) {
            println("❌ [RecordFragment] 删除快捷活动失败: ${e.message}")
            e.printStackTrace()
            Toast.makeText(requireContext(), "删除失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * 加载快捷活动
 */
private fun RecordFragment.loadQuickActivities() {
    lifecycleScope.launch {
        try {
            val quickActivities = quickActivityRepository.getAll()

            println("🚀 [RecordFragment] 加载快捷活动: ${quickActivities.size}个")

            if (quickActivities.isEmpty()) {
                // 隐藏快捷活动区域
                layoutQuickActivities.visibility = View.GONE
                // Returns before removeAllViews, so earlier child views remain in the container
                // while it is hidden.
                return@launch
            }

            // 显示快捷活动区域
            layoutQuickActivities.visibility = View.VISIBLE

            // 清空容器
            containerQuickActivities.removeAllViews()

            // 显示前5个快捷活动
            val displayActivities = quickActivities.take(5)

            // At most five entries are shown; with 7 activities, 5 are added followed by the
            // "more" view.
            displayActivities.forEach { quickActivity ->
                val activityView = createQuickActivityView(this@loadQuickActivities, quickActivity)
                containerQuickActivities.addView(activityView)
            }

            // 如果超过5个，添加"更多"按钮
            if (quickActivities.size > 5) {
                val moreView = createMoreLayout(this@loadQuickActivities)
                containerQuickActivities.addView(moreView)
            }
        } catch (e: Exception) {
            println("❌ [RecordFragment] 加载快捷活动失败: ${e.message}")
            e.printStackTrace()
        }
    }
}

/**
 * 加载技能
 */
private fun RecordFragment.loadSkillsForAttribute(attributeType: AttributeType) {
    lifecycleScope.launch {
        try {
            val skills = skillRepository.getActiveSkillsByAttribute(attributeType)

            // UI更新必须在主线程执行
            view?.post(
                ViewUpdateTask(
                    this@loadSkillsForAttribute,
                    skills,
                    attributeType,
                    2
                )
            )

        } catch (e: Exception) {
            println("⚠️ 加载技能失败: ${e.message}")
            e.printStackTrace()
            // Also skipped when the view is null.
            view?.post(
                RecordTaskRunnable(
                    1,
                    this@loadSkillsForAttribute
                )
            )
        }
    }
}
