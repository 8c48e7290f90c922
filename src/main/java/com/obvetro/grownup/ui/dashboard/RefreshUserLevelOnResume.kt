/*
 * Reloads the stored user level and writes the level number, the experience text and the progress
 * bar from it. Nothing changes when no level is returned.
 */
package com.obvetro.grownup.ui.dashboard

/**
 * 🔄 强制刷新用户等级数据
 */
internal suspend fun DashboardFragment.refreshUserLevelOnResume() {
    try {
        val userLevel = userLevelRepository.getUserLevel()
        if (userLevel != null) {
            println("🔄 [DashboardFragment] onResume - 强制刷新用户等级: 等级${userLevel.currentLevel}, 经验${userLevel.currentLevelExp}/${userLevel.expToNextLevel}")
            // 更新等级显示
            userLevelText?.text = "${userLevel.currentLevel}级"
            // 更新经验进度显示
            expValueText?.text = "${userLevel.currentLevelExp} / ${userLevel.expToNextLevel}"
            // Max is set before progress so the new value is not clamped against the old range.
            expProgressBar.max = userLevel.expToNextLevel
            expProgressBar.progress = userLevel.currentLevelExp
        }
    } catch (e: Exception) {
        // Any exception, cancellation included, ends here and is only logged.
        println("❌ [DashboardFragment] onResume - 刷新用户等级失败: ${e.message}")
    }
}
