/*
 * Decides whether the search icon shows for the selected dashboard tab and applies the result. The
 * attributes tab never shows it. The skills and tasks tabs show it only when their repository
 * holds at least one entry.
 */
package com.obvetro.grownup.ui.dashboard

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * 根据当前标签页更新搜索图标的显示状态
 * @param currentPosition 当前选中的标签页位置
 */
internal fun DashboardFragment.updateSearchIconVisibility(currentPosition: Int) {
    // The work runs in lifecycleScope, so this function returns before the icon changes, and the
    // coroutine is cancelled with the fragment's lifecycle.
    lifecycleScope.launch {
        try {
            println("开始更新搜索图标显示状态: 当前标签=$currentPosition, 已创建的自定义视图数量=${tabViews.size}")

            // 简化逻辑：直接基于标签页位置和数据数量来决定是否显示搜索图标
            val shouldShowSearch = when (currentPosition) {
                0 -> {
                    // 当前是属性标签，不需要搜索
                    false
                }
                1 -> {
                    // 当前是技能标签，检查技能数量
                    try {
                        // A failed count is treated as no entries, so the icon is hidden instead
                        // of the update being aborted. For example, 3 skills gives true and 0
                        // gives false.
                        val skillsCount = skillRepository.getAllSkillsSync().size
                        println("技能数量检查: $skillsCount")
                        skillsCount > 0
                    } catch (e: Exception) {
                        println("检查技能数量失败: ${e.message}")
                        false
                    }
                }
                2 -> {
                    // 当前是任务标签，检查任务数量
                    try {
                        val tasksCount = taskRepository.getAllTasks().size
                        println("任务数量检查: $tasksCount")
                        tasksCount > 0
                    } catch (e: Exception) {
                        println("检查任务数量失败: ${e.message}")
                        false
                    }
                }
                else -> false
            }

            // 更新搜索图标显示状态
            updateTabSearchIcons(tabLayout, currentPosition, shouldShowSearch)

            println("更新搜索图标显示状态完成: 当前标签=$currentPosition, 是否显示搜索=$shouldShowSearch")

        } catch (e: Exception) {
            // Catches failures from updateTabSearchIcons itself, and then prints the stack trace.
            println("更新搜索图标显示状态失败: ${e.message}")
            e.printStackTrace()
        }
    }
}
