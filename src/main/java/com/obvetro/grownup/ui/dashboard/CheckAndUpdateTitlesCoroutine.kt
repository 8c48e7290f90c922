/*
 * Unlocks any titles earned at the given level and logs each one. The title display is refreshed
 * only when at least one title was unlocked.
 */
package com.obvetro.grownup.ui.dashboard

import kotlin.coroutines.cancellation.CancellationException

/**
 * 检查是否有新称号可解锁
 */
internal suspend fun DashboardFragment.checkAndUpdateTitlesCoroutine(currentLevel: Int) {
    try {
        val newTitles = titleRepository.checkAndUnlockNewTitles(currentLevel)
        if (newTitles.isNotEmpty()) {
            newTitles.forEach { title ->
                println("🎉 解锁新称号: ${title.name} ${title.icon}")
            }
            // 更新称号显示
            updateTitleDisplay()
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still stops. Every other failure is only
        // logged.
        throw e
    } catch (e: Exception) {
        println("检查称号更新失败: ${e.message}")
    }
}
