/*
 * Runs one of three UI actions chosen by kind, casting target to the type that action needs, so a
 * target that doesn't match its kind throws ClassCastException. Kind 0 starts a three-step guide
 * over the record form's cards, kind 1 hides and empties the skill selection, and any other kind
 * invokes target as a DialogActionCallback.
 */
package com.obvetro.grownup.ui.record

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.about.AboutDialogCallback
import com.obvetro.grownup.ui.theme.ThemeUtils

/**
 * 根据 kind 分发执行的 Runnable
 */
class RecordTaskRunnable(
    val kind: Int,
    val target: Any
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // requireActivity below throws if the fragment is no longer attached when this
                // runs.
                val fragment = target as RecordFragment
                val card1 = fragment.view?.findViewById<View>(R.id.card_attribute_selection)
                val card2 = fragment.view?.findViewById<View>(R.id.card_description_input)
                val card3 = fragment.view?.findViewById<View>(R.id.card_exp_selection)

                // The guide starts only when all three cards are found, so if the fragment has no
                // view yet or any card is missing, nothing happens.
                if (card1 != null && card2 != null && card3 != null) {
                    val guideHelper = RecordGuideHelper(
                        activity = fragment.requireActivity(),
                        scope = fragment.lifecycleScope,
                        scrollView = fragment.scrollView
                    )

                    val steps = listOf(
                        RecordGuideHelper.GuideStep(
                            view = card1,
                            title = "第一步：选择维度",
                            description = "选择这次活动提升的维度\n每个维度代表不同的成长方向"
                        ),
                        RecordGuideHelper.GuideStep(
                            view = card2,
                            title = "第二步：描述活动",
                            description = "简单描述你完成的活动\n比如「阅读30分钟」「跑步3公里」"
                        ),
                        RecordGuideHelper.GuideStep(
                            view = card3,
                            title = "第三步：选择经验值",
                            description = "根据活动的难度和时长\n选择你认为应获得的经验值"
                        )
                    )

                    guideHelper.startGuide(steps, AboutDialogCallback(3))
                }
            }
            1 -> {
                val fragment = target as RecordFragment
                val card = fragment.view?.findViewById<View>(R.id.card_skill_selection)
                card?.visibility = View.GONE
                // The !! throws NullPointerException if the adapter has not been set yet.
                fragment.skillSelectionAdapter!!.updateSkills(emptyList())

                // 重新计算步骤序号并更新颜色
                val ctx = fragment.context
                // Without a context, such as after the fragment detaches, the step numbers are
                // left unchanged.
                if (ctx != null) {
                    val themeColor = ThemeUtils.getPrimaryColor(ctx)
                    fragment.updateStepNumbers(themeColor)
                }
            }
            else -> {
                // Every kind other than 0 and 1, negative values included, ends up here.
                val callback = target as DialogActionCallback
                callback.invoke()
            }
        }
    }
}
