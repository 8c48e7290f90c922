package com.obvetro.grownup.ui.dashboard

import androidx.fragment.app.Fragment

/**
 * Records each tab page's fragment in the dashboard field for its position. A fragment of the
 * wrong class leaves the field unchanged. Only type 0 also wires the attribute order listener.
 */
class TabFragmentRegistrar(
    private val first: DashboardFragment,
    private val type: Int
) : Function2<Int, Fragment, Unit> {
    override fun invoke(position: Int, fragment: Fragment) {
        when (type) {
            0 -> {
                // 保存对 Fragment 的引用
                when (position) {
                    0 -> {
                        if (fragment is AttributesTabFragment) {
                            first.attributesTabFragment = fragment

                            // 设置排序变化监听器（用于接收 AttributesTabFragment 的排序变化通知）
                            fragment.orderListener = DashboardLevelObserver(first, 2)
                            println("✅ [AttributesTabFragment] 已设置排序变化监听器")

                            // A page made again (a level-up recreates the adapter, shown or hidden)
                            // gets the current attributes and counts once its view is up.
                            first.view?.post { first.refreshAttributesData() }
                        }
                    }
                    1 -> if (fragment is SkillsTabFragment) first.skillsTabFragment = fragment
                    2 -> if (fragment is TasksTabFragment) first.tasksTabFragment = fragment
                }
            }
            else -> {
                // 保存对 Fragment 的引用
                when (position) {
                    0 -> if (fragment is AttributesTabFragment) first.attributesTabFragment = fragment
                    1 -> if (fragment is SkillsTabFragment) first.skillsTabFragment = fragment
                    2 -> if (fragment is TasksTabFragment) first.tasksTabFragment = fragment
                }
            }
        }
    }
}
