/*
 * Reacts to observed dashboard data, with the type code choosing the handler. Type 0 takes a
 * UserLevel and refreshes the level and exp text, the progress bar and the tab alpha. It then
 * decides whether to rebuild the ViewPager adapter, reloads tasks, checks titles in a coroutine
 * and schedules a follow-up 4.5 s after a level rise. Type 1 sorts incoming attributes, posts them
 * 100 ms later and checks their count, while type 2 and other codes pass a reordered list to
 * onAttributeOrderChanged. The fragment's pendingDailyQuote flag marks the first level delivery
 * and is cleared during it.
 */
package com.obvetro.grownup.ui.dashboard

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.obvetro.grownup.data.model.UserLevel

class DashboardLevelObserver(
    private val dashboard: DashboardFragment,
    private val type: Int
) : Function1<Any?, Unit> {
    // 列表是协变的，List<Nothing> 可传给按具体元素类型声明的参数
    @Suppress("UNCHECKED_CAST")
    override fun invoke(attributes: Any?) {
        when (type) {
            0 -> {
                // 观察等级数据
                (attributes as UserLevel?)?.let { level ->
                    val oldLevel = dashboard.userLevel
                    // oldLevel is read before the field is overwritten, because the unlock checks
                    // and the follow-up compare it with newLevel.
                    val newLevel = level.currentLevel
                    dashboard.userLevel = newLevel

                    // 更新等级显示
                    val levelText = "${newLevel} 级"
                    // The text views may be null, and then only the stored level changes.
                    dashboard.userLevelText?.text = levelText

                    // 更新经验值显示
                    val expText = "${level.currentLevelExp} / ${level.expToNextLevel}"
                    dashboard.expValueText?.text = expText

                    // 更新经验条总长度（使用level.expToNextLevel作为最大值）
                    dashboard.expProgressBar.max = level.expToNextLevel

                    // On the first delivery the bar animates from 0 over 800 ms. Later, with
                    // progress at 40 and new exp at 70, it animates from 40 to 70 over 500 ms, and
                    // it is set directly when the value is unchanged.
                    if (dashboard.pendingDailyQuote) {
                        // 首次加载，从0开始播放进度动画
                        dashboard.animateExpProgress(0, level.currentLevelExp, 800L)
                    } else {
                        // 非首次加载，正常更新
                        val currentProgress = dashboard.expProgressBar.progress
                        if (currentProgress != level.currentLevelExp) {
                            dashboard.animateExpProgress(currentProgress, level.currentLevelExp, 500L)
                        } else {
                            // 如果进度相同，立即设置以确保显示正确
                            dashboard.expProgressBar.progress = level.currentLevelExp
                        }
                    }
                    val expDebugText = "更新进度条: max=${level.expToNextLevel}, progress=${level.currentLevelExp}"
                    println(expDebugText)
                    val visibilityDebugText = "进度条可见性: ${dashboard.expProgressBar.visibility}, 高度: ${dashboard.expProgressBar.height}"
                    println(visibilityDebugText)

                    // 根据等级更新标签可用状态
                    val tabLayout = dashboard.tabLayout
                    for (index in 0 until tabLayout.tabCount) {
                        val tab = tabLayout.getTabAt(index)
                        // 第一个标签始终可用，技能需2级，任务需3级
                        val unlocked = index == 0 || (index == 1 && newLevel >= 2) || (index == 2 && newLevel >= 3)
                        tab?.view?.let { tabView ->
                            tabView.isEnabled = true
                            tabView.alpha = if (unlocked) 1.0f else 0.5f
                        }
                    }
                    println("更新标签状态: 用户等级${newLevel}, 技能${if (newLevel >= 2) "已解锁" else "锁定"}, 任务${if (newLevel >= 3) "已解锁" else "锁定"}")

                    // The flag is read before the else branch clears it, so only the first
                    // delivery takes the else branch.
                    if (!dashboard.pendingDailyQuote) {
                        // 检查等级是否提升（用于触发 ViewPager 更新）
                        var needUpdateViewPager = false

                        // For example, going from level 1 to 3 passes both checks, yet the adapter
                        // is rebuilt only once.
                        if (oldLevel < 2 && newLevel >= 2) {
                            needUpdateViewPager = true
                            val levelDebugText = "🎉 技能标签已解锁！从${oldLevel}级升级到${newLevel}级"
                            println(levelDebugText)
                        }
                        if (oldLevel < 3 && newLevel >= 3) {
                            needUpdateViewPager = true
                            val levelDebugText = "🎉 任务标签已解锁！从${oldLevel}级升级到${newLevel}级"
                            println(levelDebugText)
                        }

                        // 如果等级提升了，重新创建 ViewPagerAdapter 以更新 Fragment
                        if (needUpdateViewPager) {
                            val levelDebugText = "等级从${oldLevel}升级到${newLevel}，重新创建ViewPager适配器"
                            println(levelDebugText)
                            dashboard.recreateViewPagerAdapter()
                        }
                    } else {
                        // 首次加载，根据当前等级检查是否应该显示标签
                        dashboard.pendingDailyQuote = false
                        val levelDebugText = "首次加载，当前等级: ${level.currentLevel}"
                        println(levelDebugText)
                        // This holds for any level of 2 or more; below 2 the adapter is left as
                        // already built.
                        val shouldUnlockTabs = level.currentLevel >= 2 || level.currentLevel >= 3
                        if (shouldUnlockTabs) {
                            val unlockDebugText = "首次加载检测到用户等级${level.currentLevel}（技能${if (level.currentLevel >= 2) "已解锁" else "锁定"}，任务${if (level.currentLevel >= 3) "已解锁" else "锁定"}），重新创建ViewPager适配器"
                            println(unlockDebugText)
                            dashboard.recreateViewPagerAdapter()
                        }
                    }

                    // 如果TasksTabFragment已经创建，通知它任务位数变化
                    dashboard.tasksTabFragment?.let { fragment ->
                        // 通知TasksTabFragment重新加载任务数据以更新可用任务位数
                        fragment.loadTaskData()
                    }

                    val levelDebugText = "用户等级更新: 等级${level.currentLevel}, 经验值${level.currentLevelExp}/${level.expToNextLevel}, ${level.getAvailableTaskSlots()}个任务位"
                    println(levelDebugText)

                    // 检查并更新称号（每次收到等级数据都检查）
                    dashboard.lifecycleScope.launch { dashboard.checkAndUpdateTitlesCoroutine(level.currentLevel) }

                    // 等级提升后延迟4.5秒执行后续处理
                    if (!dashboard.pendingDailyQuote && oldLevel < level.currentLevel) {
                        // Carries the level object into the task, and posts through the view, so
                        // nothing is scheduled when the view is null.
                        dashboard.view?.postDelayed(DashboardDeferredTask(3, dashboard, level), 4500)
                    }
                }
            }
            1 -> {
                // The unchecked cast to List<Nothing> lets the list go to methods declared with a
                // concrete element type; an element mismatch would only surface where elements are
                // read.
                val attributeList = attributes as List<Nothing>
                val debugText = "接收到维度数据: ${attributeList.size} 个维度"
                println(debugText)
                val orderedAttributes = dashboard.sortAttributes(attributeList)

                // 延迟应用排序后的维度
                val animDelay = 0 * 100L + 100L
                dashboard.view?.postDelayed(
                    SortedAttributesRunnable(dashboard, orderedAttributes, 0),
                    animDelay
                )

                // Runs on the sorted list at once, before the delayed runnable applies it.
                dashboard.checkDimensionCount(orderedAttributes)
            }
            // Type 2 is the order listener set on AttributesTabFragment; the else branch does the
            // same for any other code.
            2 -> {
                // 当AttributesTabFragment的维度顺序发生变化时
                (attributes as List<Nothing>).let { newAttributes ->
                    dashboard.onAttributeOrderChanged(newAttributes)
                }
            }
            else -> {
                (attributes as List<Nothing>).let { newAttributes ->
                    dashboard.onAttributeOrderChanged(newAttributes)
                }
            }
        }
    }
}
