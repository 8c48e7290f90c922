/*
 * Handles selection on the dashboard's main tab bar. Every selected tab gets recolored for its
 * position. For the skills tab (position 1) and the tasks tab (position 2), the first selection
 * also saves a shared-preferences flag marking that tab's guide as seen and stops the tab's
 * breathing animation. The fragment owns the tab layout and both animator fields. This listener
 * sets a field to null after stopping its animator.
 */
package com.obvetro.grownup.ui.dashboard

import com.google.android.material.tabs.TabLayout
import com.obvetro.grownup.R
import com.obvetro.grownup.utils.BreathingAnimationHelper
import android.widget.TextView

/**
 * 主TabLayout的选中监听器
 */
class DashboardTabSelectedListener(
    private val fragment: DashboardFragment
) : com.google.android.material.tabs.TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: com.google.android.material.tabs.TabLayout.Tab?) {
        println("🔵 [TabLayout主] Tab被选中: position=${tab?.position}")

        // The log line above runs even for a null tab, but colors and guide state are only touched
        // for a real one.
        if (tab == null) return

        val position = tab.position
        val tabLayout = fragment.tabLayout
        fragment.updateTabColors(tabLayout, position)

        when (position) {
            1 -> {
                val prefs = fragment.requireContext().getSharedPreferences("mygrown_preferences", android.content.Context.MODE_PRIVATE)
                val guideShown = prefs.getBoolean("skills_tab_guide_shown", false)
                // The flag is saved before the animation is stopped. Later selections therefore
                // skip this block, even if the tab_text view was never found. apply() writes
                // asynchronously.
                if (!guideShown) {
                    fragment.requireContext().getSharedPreferences("mygrown_preferences", android.content.Context.MODE_PRIVATE)
                        .edit().putBoolean("skills_tab_guide_shown", true).apply()
                    println("✅ 标记技能标签引导已显示")

                    val skillsTab = fragment.tabLayout.getTabAt(1)
                    skillsTab?.customView?.findViewById<TextView>(R.id.tab_text)?.let { textView ->
                        com.obvetro.grownup.utils.BreathingAnimationHelper.stopBreathing(fragment.skillTabAnimator, textView)
                        // The field is cleared only when the text view was found. Otherwise the
                        // animator reference stays on the fragment.
                        fragment.skillTabAnimator = null
                        println("🛑 [TabGuide] 技能标签引导动画已停止")
                    }
                }
            }

            2 -> {
                val prefs = fragment.requireContext().getSharedPreferences("mygrown_preferences", android.content.Context.MODE_PRIVATE)
                val guideShown = prefs.getBoolean("tasks_tab_guide_shown", false)
                // This follows the same once-only pattern as the skills tab, keyed by
                // tasks_tab_guide_shown.
                if (!guideShown) {
                    fragment.requireContext().getSharedPreferences("mygrown_preferences", android.content.Context.MODE_PRIVATE)
                        .edit().putBoolean("tasks_tab_guide_shown", true).apply()
                    println("✅ 标记任务标签引导已显示")

                    val tasksTab = fragment.tabLayout.getTabAt(2)
                    tasksTab?.customView?.findViewById<TextView>(R.id.tab_text)?.let { textView ->
                        com.obvetro.grownup.utils.BreathingAnimationHelper.stopBreathing(fragment.taskTabAnimator, textView)
                        fragment.taskTabAnimator = null
                        println("🛑 [TabGuide] 任务标签引导动画已停止")
                    }
                }
            }
        }
    }

    /**
     * Unselect and reselect need no handling here.
     */
    override fun onTabUnselected(tab: com.google.android.material.tabs.TabLayout.Tab?) {}

    override fun onTabReselected(tab: com.google.android.material.tabs.TabLayout.Tab?) {}
}
