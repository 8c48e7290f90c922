/*
 * Shows the current title's name in the dashboard header, reading it in a lifecycle-bound
 * coroutine; a fixed default name is used when no current title exists.
 */
package com.obvetro.grownup.ui.dashboard

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * 更新称号显示
 */
internal fun DashboardFragment.updateTitleDisplay() {
    lifecycleScope.launch {
        try {
            val currentTitle = titleRepository.getCurrentTitle()
            val userLevel = userLevelRepository.getUserLevel()
            val currentLevel = userLevel?.currentLevel

            // A null result from getCurrentTitle shows the default text, while an exception leaves
            // the label as it was.
            if (currentTitle != null) {
                tvCurrentTitleName.text = currentTitle.name
                println("称号显示更新: ${currentTitle.name}")
            } else {
                // 如果没有称号数据，显示默认称号
                tvCurrentTitleName.text = "初心者"
                println("显示默认称号")
            }
            
        } catch (e: Exception) {
            println("更新称号显示失败: ${e.message}")
        }
    }
}
