package com.obvetro.grownup.ui.dashboard

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * 设置称号系统
 */
internal fun DashboardFragment.setupTitleSystem() {
    // The titles are seeded once, with the database (AppDatabase's onCreate callback, or
    // UserService.clearAllUserData after a clear). Any failure skips the display and is only logged.
    lifecycleScope.launch {
        try {
            // 更新当前称号显示
            updateTitleDisplay()
            
            println("称号系统初始化完成")
            
        } catch (e: Exception) {
            println("称号系统初始化失败: ${e.message}")
        }
    }
}
