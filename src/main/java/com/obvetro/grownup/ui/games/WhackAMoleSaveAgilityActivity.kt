/*
 * Awards agility experience for a finished round, then schedules the result dialog. As an
 * extension on the fragment, it reads difficulty, hitCount, totalCount and handler directly. It
 * compares the hit rate with WhackAMoleRecordManager.getMaxHitRate for the current difficulty and
 * adds experience through ExperienceManager when any is earned. In every case that does not throw,
 * it posts showGameResultDialog 500 ms later.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.ToolIconMapper
import com.obvetro.grownup.utils.WhackAMoleRecordManager

/**
 * 保存眼手配练习记录并给予经验值
 */
suspend fun WhackAMoleGameDialogFragment.saveAgilityActivity(context: Context, hitRate: Double) {
    try {
        // 1. 获取上一次的最佳记录
        val previousBest = WhackAMoleRecordManager.getMaxHitRate(context, difficulty)

        // 2. 计算经验值
        var expEarned = 0

        // 3. 检查是否是新纪录
        val isNewRecord = previousBest == 0.0 || hitRate >= previousBest
        if (isNewRecord) {
            expEarned += 1 // 突破上次记录 +1
        }

        // 4. 检查是否达到平均水平（70%）
        if (difficulty == 3 && hitRate >= 70.0) {
            expEarned += 2 // 高难度达到平均水平 +2
        } else if (difficulty == 2 && hitRate >= 70.0) {
            expEarned += 1 // 中难度达到平均水平 +1
        }

        // 5. 有经验值时保存敏捷属性经验值
        if (expEarned > 0) {
            val difficultyLabel = WhackAMoleRecordManager.getDifficultyLabel(difficulty)
            val formattedHitRate = String.format("%.1f", hitRate)
            val description = "眼手配练习挑战(${difficultyLabel})，击中率: ${formattedHitRate}%，击中${hitCount}/$totalCount"
            // The icon is looked up from the description text built just above.
            val icon = ToolIconMapper.getToolIcon(description)

            // 添加经验值
            ExperienceManager.addExperience(
                context, AttributeType.AGILITY, description, expEarned, icon)
        } else {
            println("眼手配练习完成，但未达到平均水平，不给予经验值")
        }

        // 6. 显示游戏结果，无论是否获得经验值都要显示
        // 延迟显示结果，让用户先看到最终状态
        handler.postDelayed({
            showGameResultDialog(hitRate, expEarned, isNewRecord, previousBest)
        }, 500)

    } catch (e: Exception) {
        // Any exception is only logged, and because the post is inside the try, no result dialog
        // appears in that case.
        println("保存活动记录失败: ${e.message}")
    }
}
