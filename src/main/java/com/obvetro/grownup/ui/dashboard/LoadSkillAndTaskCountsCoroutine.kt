/*
 * For every attribute type, counts the active skills and the incomplete tasks, keyed by the type's
 * name. Both maps are then handed to the pager on the UI thread, and the search icon is updated
 * for the current page.
 */
package com.obvetro.grownup.ui.dashboard

import com.obvetro.grownup.data.model.AttributeType
import kotlin.coroutines.cancellation.CancellationException

/**
 * 加载各维度的技能数量和任务数量
 */
suspend internal fun DashboardFragment.loadSkillAndTaskCountsCoroutine() {
    try {
        val skillCounts = mutableMapOf<String, Int>()
        val taskCounts = mutableMapOf<String, Int>()
        
        // 加载各维度的技能和任务数量
        AttributeType.values().forEach { type ->
            // 加载该维度的激活技能数量
            val skills = skillRepository.getActiveSkillsByAttribute(type)
            skillCounts[type.name] = skills.size
            
            // 加载该维度的未完成任务数量
            val allIncompleteTasks = taskRepository.getIncompleteTasksByAttribute(type)
            taskCounts[type.name] = allIncompleteTasks.size
        }
        
        // 更新UI - 确保在主线程中更新
        view?.post {
            updateSkillAndTaskDataForPager(skillCounts, taskCounts)
        }
        
        println("加载技能和任务数量完成")
        skillCounts.forEach { (type, count) -> println("  $type: ${count}个技能") }
        taskCounts.forEach { (type, count) -> println("  $type: ${count}个任务") }
        
        // 🔍 初始化图标显隐状态（根据当前Tab）
        val currentTab = viewPager.currentItem
        updateSearchIconVisibility(currentTab)
    } catch (e: CancellationException) {
        // Cancellation propagates. Any other failure is logged with its stack trace.
        throw e
    } catch (e: Exception) {
        println("加载技能和任务数量失败: ${e.message}")
        e.printStackTrace()
    }
}
