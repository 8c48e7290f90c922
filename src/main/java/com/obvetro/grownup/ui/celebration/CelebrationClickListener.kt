/*
 * Handles clicks for three unrelated views, chosen by kind. The constructor slots are cast to
 * different types in each branch, so their names only fit kind 0. There, the two BooleanRefs are
 * shared with the code that created them, so their state carries across taps and is visible to
 * that code. In the other kinds, a tapped attribute chip updates a filter set held by a dashboard
 * fragment and keeps a second chip in step before filtering again.
 */
package com.obvetro.grownup.ui.celebration

import android.view.View

/**
 * 按 kind 分派的点击监听器
 * 0：升级庆祝动画的点击；1：技能页属性筛选；其他：任务页属性筛选
 */
class CelebrationClickListener(
    private val animTapConsumed: Any?,
    private val animFinished: Any?,
    private val animView: Any?,
    private val wrappedCallback: Any?,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val animTapConsumed = this.animTapConsumed as kotlin.jvm.internal.Ref.BooleanRef
                val animFinished = this.animFinished as kotlin.jvm.internal.Ref.BooleanRef
                val animView = this.animView as TitleAndLevelUpAnimationView
                val wrappedCallback = this.wrappedCallback as com.obvetro.grownup.ui.celebration.CelebrationCallbackWrapper
                // A tap while animTapConsumed is still false and the animation has not finished
                // does nothing.
                if (animTapConsumed.element && !animFinished.element) {
                    // 第一次点击：快速淡出
                    animFinished.element = true
                    val fadeAnimator = android.animation.ObjectAnimator.ofFloat(
                        animView,
                        "alpha",
                        animView.alpha,
                        0f
                    )
                    fadeAnimator.duration = 200
                    fadeAnimator.addListener(TitleAnimationEndListener(animView, wrappedCallback))
                    fadeAnimator.start()
                } else if (animFinished.element) {
                    // 第二次及后续点击：直接隐藏视图并回调
                    animView.visibility = View.GONE
                    wrappedCallback.invoke()
                }
                return
            }
            1 -> {
                // A checkable chip toggles before its click listener runs, so checked here means
                // the attribute was just selected, and the other chip is cleared.
                if ((this.animTapConsumed as com.google.android.material.chip.Chip).isChecked) {
                    (this.animFinished as com.obvetro.grownup.ui.dashboard.SkillsTabFragment).selectedAttributeTypes.add(this.animView as com.obvetro.grownup.data.model.AttributeType)
                    (this.wrappedCallback as com.google.android.material.chip.Chip).isChecked = false
                } else {
                    (this.animFinished as com.obvetro.grownup.ui.dashboard.SkillsTabFragment).selectedAttributeTypes.remove(this.animView as com.obvetro.grownup.data.model.AttributeType)
                    // Unselecting the last attribute re-checks the other chip. With one type
                    // selected, unchecking it empties the set and checks the other chip; with two
                    // selected, one stays and the other chip is left unchanged.
                    if ((this.animFinished as com.obvetro.grownup.ui.dashboard.SkillsTabFragment).selectedAttributeTypes.isEmpty()) {
                        (this.wrappedCallback as com.google.android.material.chip.Chip).isChecked = true
                    }
                }
                (this.animFinished as com.obvetro.grownup.ui.dashboard.SkillsTabFragment).applyFilters()
                return
            }
            else -> {
                // Same flow as kind 1, but against the task tab's attributeFilters and
                // filterTasks.
                if ((this.animTapConsumed as com.google.android.material.chip.Chip).isChecked) {
                    (this.animFinished as com.obvetro.grownup.ui.dashboard.TasksTabFragment).attributeFilters.add(this.animView as com.obvetro.grownup.data.model.AttributeType)
                    (this.wrappedCallback as com.google.android.material.chip.Chip).isChecked = false
                } else {
                    (this.animFinished as com.obvetro.grownup.ui.dashboard.TasksTabFragment).attributeFilters.remove(this.animView as com.obvetro.grownup.data.model.AttributeType)
                    if ((this.animFinished as com.obvetro.grownup.ui.dashboard.TasksTabFragment).attributeFilters.isEmpty()) {
                        (this.wrappedCallback as com.google.android.material.chip.Chip).isChecked = true
                    }
                }
                (this.animFinished as com.obvetro.grownup.ui.dashboard.TasksTabFragment).filterTasks()
                return
            }
        }
    }


}
