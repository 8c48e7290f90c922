/*
 * Runs one of five actions on an AttributeDetailFragment, picked by kind: reload skill data,
 * reload task data, jump to the reference page, show the activity history dialog, or go to the
 * record page for the fragment's attributeType. The jump dismisses the fragment and hands the tab
 * switch to a DashboardDeferredTask posted on the activity's decor view.
 */
package com.obvetro.grownup.ui.dashboard

import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.profile.ActivityHistoryDialogFragment
import com.obvetro.grownup.ui.record.ExamplesDialogFragment

class AttributeDetailActions(
    private val fragment: AttributeDetailFragment,
    private val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> fragment.loadSkillData()
            1 -> fragment.loadTaskData()
            2 -> {
                // An exception from dismissing or resolving the activity falls back to the
                // examples dialog; exceptions inside the delayed task happen later and are not
                // caught here.
                try {
                    fragment.dismiss()
                    val mainActivity = fragment.requireActivity()
                    if (mainActivity is MainActivity) {
                        // Posted 200 ms after dismiss(); a host that is not MainActivity gets
                        // neither navigation nor the fallback dialog.
                        mainActivity.window.decorView.postDelayed(DashboardDeferredTask(
                            0, mainActivity, fragment
                        ), 200)
                    }
                    println("🎯 [AttributeDetail] 跳转到参考页面: ${fragment.attributeType.displayName}")
                } catch (e: Exception) {
                    println("⚠️ [AttributeDetail] 跳转失败，使用弹窗方式: ${e.message}")
                    ExamplesDialogFragment.newInstance(fragment.attributeType)
                        .show(fragment.parentFragmentManager, "ActivityExamplesDialog")
                }
            }
            3 -> {
                val dialog = ActivityHistoryDialogFragment.newInstance(fragment.attributeType)
                dialog.show(fragment.parentFragmentManager, "ActivityHistoryDialog")
                println("显示全部活动记录，预选维度: ${fragment.attributeType.displayName}")
            }
            else -> {
                fragment.dismiss()
                val attributeType = fragment.attributeType
                println("导航到记录页面，选择维度: ${attributeType.displayName}")
                when (val mainActivity = fragment.requireActivity()) {
                    is MainActivity -> mainActivity.navigateToRecordPageWithAttribute(fragment.attributeType)
                    else -> println("无法获取MainActivity实例")
                }
            }
        }
    }
}
