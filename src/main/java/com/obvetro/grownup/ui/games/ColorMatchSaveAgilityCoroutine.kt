/*
 * Runs after a color-match round ends: it compares the round's score with the stored best, grants
 * one agility experience point only for a record, and shows the score dialog half a second later.
 * An exception thrown before the post is caught and only printed, so in that case no dialog
 * appears.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.utils.ColorMatchRecordManager
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.ToolIconMapper

/**
 * 保存敏捷力活动记录并显示成绩对话框
 */

internal suspend fun ColorMatchGameDialogFragment.saveAgilityActivity(ctx: Context) {
    try {
        val currentScore = score

        // 判断是否新纪录
        val previousBest = ColorMatchRecordManager.getBestScore(ctx)
        // -1 means no best is stored yet; the >= lets a tie count, so a best of 12 and a score of
        // 12 gives a record.
        val isNewRecord = previousBest == -1 || currentScore >= previousBest

        // 获取更新后的最佳成绩
        val bestScore = ColorMatchRecordManager.getBestScore(ctx)

        // 记录敏捷力经验值（只有达到平均水平才给予经验值）
        val farmActivityDesc = "颜色匹配训练，30秒内答对${currentScore}题"
        // Experience is 1 for a record and 0 otherwise; only a nonzero value reaches
        // addExperience, and the dialog is given the same value either way.
        val experienceValue = if (isNewRecord) 1 else 0

        if (experienceValue > 0) {
            ExperienceManager.addExperience(
                context = ctx,
                attributeType = AttributeType.AGILITY,
                activityName = farmActivityDesc,
                experienceValue = experienceValue,
                iconResId = ToolIconMapper.getToolIcon(farmActivityDesc)
            )
        } else {
           println("颜色匹配训练完成，但未达到平均水平，不给予经验值")
        }

        // 显示成绩对话框
        handler.postDelayed({
            // This runs 500 ms later and uses currentScore, captured when the round ended.
            ScoreResultDialogFragment.newInstance(
                score = currentScore,
                isNewRecord = isNewRecord,
                bestScore = bestScore,
                experienceValue = experienceValue,
                trainingType = 0
            ).show(parentFragmentManager, "ScoreResultDialogFragment")
        }, 500)
    } catch (e: Exception) {

      println("保存活动记录失败: ${e.message}")
    }
}
