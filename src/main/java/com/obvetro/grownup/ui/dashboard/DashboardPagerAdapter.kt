/*
 * Supplies a three-page ViewPager2 with fragments. For each position it picks either the real tab
 * or a locked placeholder, based on how many tabs are unlocked. It then hands each new fragment to
 * the owner's callback before returning it.
 */
package com.obvetro.grownup.ui.dashboard

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

internal class DashboardPagerAdapter(
    activity: FragmentActivity,
    private val onFragmentCreated: (Int, Fragment) -> Unit,
    private val tabCountProvider: () -> Int
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment {
        // The count is read when each fragment is created. For example, with tabCount 2, position
        // 1 yields the skills tab and position 2 the locked placeholder.
        val tabCount = tabCountProvider()
        val fragment = when (position) {
            0 -> AttributesTabFragment()
            1 -> if (tabCount >= 2) {
                SkillsTabFragment()
            } else {
                LockedTabFragment.newInstance(2, "技能")
            }
            2 -> if (tabCount >= 3) {
                TasksTabFragment()
            } else {
                LockedTabFragment.newInstance(3, "任务")
            }
            else -> throw IllegalStateException("Invalid position: $position")
        }

        onFragmentCreated(position, fragment)
        return fragment
    }

    companion object
}
