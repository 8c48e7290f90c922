/*
 * Scores a finished reaction test by comparing its average with the stored best average. It grants
 * one agility point for a first result or one no slower, then queues the result display half a
 * second later. Any exception skips the remaining steps, including the queued display, and is only
 * printed.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.ReactionTestRecordManager
import com.obvetro.grownup.utils.ToolIconMapper

/**
 * 保存反应测试活动记录并按成绩授予经验值
 */
internal suspend fun ReactionTestGameDialogFragment.saveAgilityActivity(ctx: Context, avgTime: Long, completedTests: Int) {
    try {
        val previousBest = ReactionTestRecordManager.getBestAvgTime(ctx)
        // For example, a stored best of 250 ms earns a point for 250 ms but none for 251 ms.
        val isNewBest = previousBest == -1L || avgTime <= previousBest

        // 首次测试或不慢于历史最佳时给予 1 点经验
        val exp = if (isNewBest) 1 else 0

        val best = ReactionTestRecordManager.getBestAvgTime(ctx)
        val desc = "反应测试，平均反应时间${avgTime}ms，完成${completedTests}次测试"

        if (exp > 0) {
            ExperienceManager.addExperience(ctx, AttributeType.AGILITY, desc, exp, ToolIconMapper.getToolIcon(desc))
        } else {
            println("反应测试完成，但未达到平均水平，不给予经验值")
        }

        handler.postDelayed(ReactionTestResultRunnable(this, avgTime, exp, isNewBest, best), 500L)
    } catch (e: Exception) {
        println("保存活动记录失败: ${e.message}")
    }
}
