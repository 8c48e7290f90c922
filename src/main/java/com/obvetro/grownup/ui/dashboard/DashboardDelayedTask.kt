/*
 * Runs one of many deferred dashboard jobs, chosen by kind, when posted to a view. Most kinds from
 * 0 to 19 cast target to DashboardFragment and call into it: retrying the search box, applying
 * theme and tab colours, fixing ViewPager2 height and visibility, starting guides, and refreshing
 * the status bar and data. Any other kind casts target to a TextView and fades it in. Kinds 3 and
 * 4 post further instances of this class with their own delays, so a single post can grow into a
 * chain. Each task reads the fragment's state when it runs, not when it was posted.
 */
package com.obvetro.grownup.ui.dashboard

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.obvetro.grownup.R
import com.obvetro.grownup.utils.InteractiveGuideHelper

import kotlinx.coroutines.launch

/**
 * DashboardFragment 的延迟任务，按 kind 分派
 */
class DashboardDelayedTask(
    val kind: Int,
    val target: Any,
) : Runnable {

    /**
     * The kind decides both the work and the expected type of target; a mismatched pair throws
     * ClassCastException at run time.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as DashboardFragment
                // Tries up to three times, waiting 200, 500 and 3000 ms before each attempt, so
                // the attempts fall about 200, 700 and 3700 ms after launch. The coroutine belongs
                // to the fragment's lifecycleScope and is cancelled with it.
                fragment.lifecycleScope.launch {
                    for (delay in listOf(200L, 500L, 3000L)) {
                        kotlinx.coroutines.delay(delay)
                        // Only a thrown exception counts as failure. If the tab, its custom view
                        // or the search icon is missing, the ?. chain yields null, the block
                        // succeeds, and the loop stops without any click.
                        val result = runCatching {
                            // 首先，更新搜索图标可见性以确保状态正确
                            fragment.updateSearchIconVisibility(fragment.viewPager.currentItem)
                            // 触发搜索图标点击以重新显示搜索栏
                            fragment.tabLayout.getTabAt(fragment.viewPager.currentItem)?.customView
                                ?.findViewById<android.view.View>(com.obvetro.grownup.R.id.search_icon)?.performClick()
                            println("⌨️ [DashboardFragment] onResume - 系统搜索图标锁定，自动打开搜索框并关闭搜索图标")
                        }
                        if (result.isFailure) {
                            println("⌨️ [DashboardFragment] onResume - 系统搜索图标锁定，自动打开搜索框并关闭搜索图标失败: ${result.exceptionOrNull()}")
                        } else {
                            // A successful attempt ends the retries; after a third failure the
                            // loop simply ends, leaving only the log.
                            break
                        }
                    }
                }
            }

            1 -> {
                val fragment = target as DashboardFragment
                println("🎨 [onViewCreated] 延迟应用主题")
                fragment.applyTheme()
            }

            2 -> {
                val fragment = target as DashboardFragment
                try {
                    // ViewPager2's first child is treated as its internal RecyclerView, and the
                    // type check skips the colour change if it is anything else.
                    val recyclerView = fragment.viewPager.getChildAt(0)
                    if (recyclerView is RecyclerView) {
                        recyclerView.setBackgroundColor(Color.TRANSPARENT)
                        println("✅ ViewPager2内部RecyclerView背景设置为透明")
                    }
                } catch (e: Exception) {
                    println("⚠️ 设置ViewPager2内部RecyclerView背景失败: ${e.message}")
                }
            }

            3 -> {
                val fragment = target as DashboardFragment
                val currentPosition = fragment.viewPager.currentItem
                println("🎨 [setupTabLayout] 延迟同步Tab颜色，当前位置: $currentPosition")
                fragment.updateTabColors(fragment.tabLayout, currentPosition)
                // On the first page, the colour sync is followed 300 ms later by kind 10, which
                // refreshes the attributes data. Nothing is posted if the fragment has no view at
                // this moment.
                if (currentPosition == 0) {
                    fragment.view?.postDelayed(
                        DashboardDelayedTask(
                            10,
                            fragment
                        ),
                        300
                    )
                }
            }

            4 -> {
                val fragment = target as DashboardFragment
                // Height is adjusted first; then visibility and alpha are forced to visible and 1,
                // and requestLayout asks for a new layout pass with those values.
                fragment.adjustViewPagerHeight()
                try {
                    // 清理透明度可能导致的遮挡问题
                    fragment.viewPager.apply {
                        visibility = View.VISIBLE
                        alpha = 1f
                        requestLayout()
                    }
                    println("ViewPager2状态检查: 可见性=${fragment.viewPager.visibility}, 透明度=${fragment.viewPager.alpha}")
                } catch (e: Exception) {
                    println("清理遮挡问题时出错: ${e.message}")
                }
                // Three follow-ups are posted from the same point, so they run about 200, 500 and
                // 3000 ms after this task: kind 11, kind 7 for the search icon, and kind 8 for the
                // tab guides. If view is null here, none of them is posted.
                fragment.view?.postDelayed(
                    DashboardDelayedTask(
                        11,
                        fragment
                    ), 200
                )
                // 初始化搜索图标可见性
                fragment.view?.postDelayed(
                    DashboardDelayedTask(
                        7,
                        fragment
                    ),
                    500
                )
                fragment.view?.postDelayed(
                    DashboardDelayedTask(
                        8,
                        fragment
                    ),
                    3000
                )// 延迟3秒检查标签引导动画
            }

            5 -> {
                val fragment = target as DashboardFragment
                // Without an activity or a root view the guide is dropped without a log, and
                // welcomeGuideShowing is left as it was.
                val activity = fragment.activity ?: return
                val rootView = fragment.view ?: return
                println("🎯 [InteractiveGuide] 开始交互式引导")

                // Steps are added in display order and only for views that are found. A missing
                // view gives a shorter guide instead of an error; for example, without the quote
                // view the guide has four steps.
                val steps = mutableListOf<InteractiveGuideHelper.GuideStep>()

                // 1. 角色头像（点击切换角色）
                rootView.findViewById<ImageView>(R.id.character_animation)?.let { view ->
                    steps.add(
                        InteractiveGuideHelper.GuideStep(
                            targetView = view,
                            title = "点击切换角色",
                            description = "点击卡通形象可以切换不同的角色外观",
                            tooltipPosition = InteractiveGuideHelper.TooltipPosition.BELOW
                        )
                    )
                }

                // 2. 每日语录
                rootView.findViewById<TextView>(R.id.tv_daily_quote)?.let { view ->
                    steps.add(
                        InteractiveGuideHelper.GuideStep(
                            targetView = view,
                            title = "每日语录",
                            description = "点击可查看深度解读，获取更多成长启发",
                            tooltipPosition = InteractiveGuideHelper.TooltipPosition.BELOW
                        )
                    )
                }

                // 3. 称号
                rootView.findViewById<TextView>(R.id.tv_current_title_name)?.let { view ->
                    steps.add(
                        InteractiveGuideHelper.GuideStep(
                            targetView = view,
                            title = "你的称号",
                            description = "点击查看称号进阶路径，解锁更高级的称号",
                            tooltipPosition = InteractiveGuideHelper.TooltipPosition.BELOW
                        )
                    )
                }

                // 4. 三个Tab
                rootView.findViewById<TabLayout>(R.id.tab_layout)?.let { view ->
                    steps.add(
                        InteractiveGuideHelper.GuideStep(
                            targetView = view,
                            title = "核心功能区",
                            description = "切换查看「维度」「技能」「任务」，管理你的成长",
                            tooltipPosition = InteractiveGuideHelper.TooltipPosition.BELOW
                        )
                    )
                }

                // 5. 底部导航（在Activity中）
                activity.findViewById<LinearLayout>(R.id.bottom_navigation)?.let { view ->
                    steps.add(
                        InteractiveGuideHelper.GuideStep(
                            targetView = view,
                            title = "底部导航",
                            description = "「知识」提升认知 | 「记录」获得经验 | 「训练」强化能力",
                            tooltipPosition = InteractiveGuideHelper.TooltipPosition.ABOVE
                        )
                    )
                }

                // With no steps the guide is still marked as shown and welcomeGuideShowing is
                // cleared. requireContext throws if the fragment has been detached by this point.
                if (steps.isEmpty()) {
                    println("⚠️ [InteractiveGuide] 没有找到可引导的元素")
                    InteractiveGuideHelper.markShown(fragment.requireContext())
                    fragment.welcomeGuideShowing = false
                } else {
                    // DashboardDeferredAction of kind 5 is passed to show together with the
                    // collected steps.
                    InteractiveGuideHelper(activity, fragment.lifecycleScope).show(
                        steps,
                        DashboardDeferredAction(fragment, 5)
                    )
                }
            }

            6 -> {
                val fragment = target as DashboardFragment
                fragment.updateStatusBar()
                val currentPosition = fragment.viewPager.currentItem
                // The status bar is updated first, then the tab colours are synced again for the
                // page shown now.
                fragment.updateTabColors(fragment.tabLayout, currentPosition)
                println("📱 [DashboardFragment] onResume - 延迟50ms设置状态栏并再次同步Tab颜色")
            }

            7 -> {
                val fragment = target as DashboardFragment
                // Uses the current page at the moment the task runs, which may differ from the
                // page when it was posted.
                fragment.updateSearchIconVisibility(fragment.viewPager.currentItem)
            }

            8 -> {
                val fragment = target as DashboardFragment
                // Runs 3 seconds after being posted, so returning here when the fragment is no
                // longer added avoids requireContext, which would throw.
                if (!fragment.isAdded) return
                println("🎯 [TabGuide] 开始检查标签引导动画")
                // The two checks are independent. At userLevel 2 only the skills guide can start;
                // at 3 or more both flags are read, and if neither is set, startSkillTabGuide and
                // then startTaskTabGuide are both called. The flags are only read here, never
                // written.
                if (fragment.userLevel >= 2) {
                    val prefs =
                        fragment.requireContext()
                            .getSharedPreferences("mygrown_preferences", Context.MODE_PRIVATE)
                    val shown = prefs.getBoolean("skills_tab_guide_shown", false)
                    if (!shown) {
                        fragment.startSkillTabGuide()
                    }
                }
                if (fragment.userLevel >= 3) {
                    val prefs =
                        fragment.requireContext()
                            .getSharedPreferences("mygrown_preferences", Context.MODE_PRIVATE)
                    val taskTabGuideShown = prefs.getBoolean("tasks_tab_guide_shown", false)
                    if (!taskTabGuideShown) {
                        fragment.startTaskTabGuide()
                    }
                }
            }

            9 -> {
                val fragment = target as DashboardFragment
                // Height is adjusted only while the first page is shown; on any other page this
                // task does nothing.
                if (fragment.viewPager.currentItem == 0) {
                    fragment.adjustViewPagerHeight()
                    println("刷新维度数据后重新调整ViewPager高度")
                }
            }

            10 -> {
                val fragment = target as DashboardFragment
                fragment.refreshAttributesData()
            }

            11 -> {
                try {
                    // Only logs; no scroll listener is set up.
                    println("新布局不使用sticky tab，跳过滚动监听器设置")
                } catch (e: Exception) {
                    println("设置滚动监听器失败: ${e.message}")
                }
            }

            12 -> {
                val fragment = target as DashboardFragment
                // Kinds 12 and 14 both just update the status bar; only their log lines differ.
                fragment.updateStatusBar()
                println("📱 [DashboardFragment] onResume - 延迟200ms设置状态栏")
            }

            13 -> {
                val fragment = target as DashboardFragment
                // Same first-page guard as kind 9.
                if (fragment.viewPager.currentItem == 0) {
                    fragment.adjustViewPagerHeight()
                    println("维度数据更新后重新调整ViewPager高度")
                }
            }

            14 -> {
                val fragment = target as DashboardFragment
                fragment.updateStatusBar()
                println("📱 [DashboardFragment] onResume - 延迟500ms最终设置状态栏")
            }

            15 -> {
                val fragment = target as DashboardFragment
                // Data and counts are reloaded only when attributesTabFragment is null; otherwise
                // this task does nothing.
                if (fragment.attributesTabFragment == null) {
                    println("📱 [DashboardFragment] onResume - AttributesFragment未创建，重新加载数据")
                    fragment.viewModel.loadData()
                    fragment.loadSkillAndTaskCounts()
                }
            }

            16 -> {
                val fragment = target as DashboardFragment
                println("📜 [DashboardFragment] onResume - 检查是否需要显示每日语录")
                fragment.showDailyQuoteOrGuide()
            }

            17 -> {
                val fragment = target as DashboardFragment
                fragment.refreshAttributesData()
                // The skills and tasks pages are refreshed only if their fragments exist. The
                // search icon is updated last, for whichever page is shown at that moment.
                fragment.skillsTabFragment?.loadSkillsData()
                println("🔄 [DashboardFragment] 刷新技能页面")
                fragment.tasksTabFragment?.loadTaskData()
                println("🔄 [DashboardFragment] 刷新任务页面")
                fragment.updateSearchIconVisibility(fragment.viewPager.currentItem)
                println("🔄 [DashboardFragment] 所有页面数据刷新完成")
            }

            18 -> {
                val fragment = target as DashboardFragment
                // Same call as kind 16, without the log line.
                fragment.showDailyQuoteOrGuide()
            }

            19 -> {
                val fragment = target as DashboardFragment
                fragment.adjustViewPagerHeight()
                println("切换到维度标签页后调整ViewPager高度")
            }

            else -> {
                // Any kind not matched above expects a TextView as target and fades its alpha from
                // its current value to 1 over 600 ms.
                val textView = target as TextView
                textView.animate().alpha(1f).setDuration(600).start()
            }
        }
    }
}
