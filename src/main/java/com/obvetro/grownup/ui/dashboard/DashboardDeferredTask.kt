/*
 * Finishes dashboard work after a post or delay, with kind picking the branch and target and
 * argument cast to the types that branch needs. Kind 0 opens the reference tab for an
 * AttributeDetailFragment's attribute and posts an ActivityTask. Kind 1 sets the quote container's
 * top margin from the quote's line count. Kind 2 attaches a TabLayoutMediator and syncs tab
 * colours. Any other kind starts the tab guides that the user level has unlocked. A wrong target
 * or argument type throws ClassCastException at the cast.
 */
package com.obvetro.grownup.ui.dashboard

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.obvetro.grownup.ui.ActivityTask
import com.google.android.material.tabs.TabLayoutMediator
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.UserLevel
import com.obvetro.grownup.ui.MainActivity

class DashboardDeferredTask(
    private val kind: Int,
    private val target: Any?,
    private val argument: Any?,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val mainActivity = target as MainActivity
                val attributeDetailFragment = argument as AttributeDetailFragment
                val attributeType = attributeDetailFragment.attributeType
                try {
                    // Tab selection, fragment switch and the 300 ms ActivityTask run in this
                    // order, so the task is posted only after the reference fragment is shown; any
                    // exception is logged and the remaining steps are skipped.
                    mainActivity.selectTab(R.id.nav_reference)
                    val referenceFragment = mainActivity.getOrCreateReferenceFragment()
                    mainActivity.switchToFragment(referenceFragment)
                    mainActivity.window.decorView.postDelayed(ActivityTask(
                        10, mainActivity, attributeType
                    ), 300)
                    println("✅ [MainActivity] 导航到参考页面: ${attributeType.displayName}")
                } catch (e: Exception) {
                    println("❌ [MainActivity] 导航到参考页面失败: ${e.message}")
                    e.printStackTrace()
                }
            }
            1 -> {
                val dailyQuote = target as TextView
                val dashboardFragment = argument as DashboardFragment
                // lineCount comes from the TextView's last layout; before any layout it is 0,
                // which falls into the 42 dp case.
                val lineCount = dailyQuote.lineCount
                val quoteContainer = dailyQuote.parent as? LinearLayout
                val layoutParams = quoteContainer?.layoutParams as? ViewGroup.MarginLayoutParams
                layoutParams?.let {
                    // Each extra line takes 6 dp off the margin, down to 24 dp; for example, 2
                    // lines at density 3.0 give 36 × 3.0 = 108 px.
                    val topMarginDp = when {
                        lineCount <= 1 -> 42
                        lineCount == 2 -> 36
                        lineCount == 3 -> 30
                        else -> 24
                    }
                    val topMarginPx = (topMarginDp * dashboardFragment.requireContext().resources.displayMetrics.density).toInt()
                    it.topMargin = topMarginPx
                    // Assigning layoutParams again makes the container request a new layout with
                    // the changed margin.
                    quoteContainer?.layoutParams = it
                    println("📜 [DailyQuote] 语录行数: $lineCount, 上边距调整为: ${topMarginDp}dp")
                }
            }
            2 -> {
                val mediator = target as TabLayoutMediator
                val dashboardFragment = argument as DashboardFragment
                mediator.attach()
                println("🔗 [setupTabLayout] TabLayoutMediator 主标签 attach 完成")
                // attach完成后同步一次第0个标签的胶囊背景
                dashboardFragment.updateTabColors(dashboardFragment.tabLayout, 0)
                println("🎨 [setupTabLayout] attach完成后同步胶囊背景，位置: 0")
            }
            else -> {
                val dashboardFragment = target as DashboardFragment
                // The page may be gone by the time this runs 4.5 s later (the app closed).
                if (!dashboardFragment.isAdded) return
                val userLevelModel = argument as UserLevel
                val currentLevel = userLevelModel.currentLevel
                println("🎯 [TabGuide] 检查新等级(${currentLevel})是否需要启动引导动画")
                // Level 2 and up may start the skills tab guide, and level 3 and up the tasks tab
                // guide, each only while its preference flag is false; at level 3 both can start
                // in one run.
                if (currentLevel >= 2) {
                    val prefs = dashboardFragment.requireContext().getSharedPreferences("mygrown_preferences", Context.MODE_PRIVATE)
                    if (!prefs.getBoolean("skills_tab_guide_shown", false)) {
                        dashboardFragment.startSkillTabGuide()
                    }
                }
                if (currentLevel >= 3) {
                    val prefs = dashboardFragment.requireContext().getSharedPreferences("mygrown_preferences", Context.MODE_PRIVATE)
                    if (!prefs.getBoolean("tasks_tab_guide_shown", false)) {
                        dashboardFragment.startTaskTabGuide()
                    }
                }
            }
        }
    }
}
