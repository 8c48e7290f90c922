/*
 * A Runnable posted against a DashboardFragment, whose action is fixed by which public constructor
 * builds it, because the primary constructor is private.
 */
package com.obvetro.grownup.ui.dashboard

// 在 DashboardFragment 上执行的任务：kind 为 0 时更新标签，否则按 value 刷新数据或调整 ViewPager
class DashboardRefreshTask private constructor(
    private val kind: Int,
    private val value: Int,
    private val fragment: DashboardFragment
) : Runnable {

    /**
     * Value first selects the data branch (kind 1).
     */
    constructor(value: Int, fragment: DashboardFragment) : this(1, value, fragment)

    /**
     * Fragment first selects the tab-colour branch (kind 0), so the two overloads differ only by
     * parameter order.
     */
    constructor(fragment: DashboardFragment, value: Int) : this(0, value, fragment)

    override fun run() {
        when (kind) {
            0 -> {
                fragment.updateTabColors(fragment.tabLayout, value)
            }
            else -> {
                // Only value 0 refreshes the attributes and schedules a DashboardDelayedTask, and
                // any other value only adjusts the pager height.
                if (value == 0) {
                    fragment.refreshAttributesData()

                    // 200ms 后再执行后续任务
                    fragment.viewPager.postDelayed(DashboardDelayedTask(19, fragment), 200)
                } else {
                    fragment.adjustViewPagerHeight()
                }
            }
        }
    }
}
