/*
 * Grants intelligence experience for a finished sudoku, scaled by difficulty. The description
 * records the difficulty label and the whole minutes taken. Any failure is printed with its stack
 * trace and is not rethrown.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.games.SudokuGameDialogFragment.Difficulty
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.ToolIconMapper

/**
 * 保存数独游戏活动记录并授予经验值
 */
internal suspend fun SudokuGameDialogFragment.saveIntelligenceActivity(ctx: Context) {
    try {
        // Integer division truncates, so 150000 ms reports 2 minutes and anything under a minute
        // reports 0.
        val minutes = (elapsedMs / (60 * 1000)).toInt()

        // 根据难度确定经验值
        val (difficultyText, experience) = when(difficulty) {
            // EASY, MEDIUM and HARD give 1, 2 and 3 points respectively.
            Difficulty.EASY -> Pair("简单", 1)
            Difficulty.MEDIUM -> Pair("中等", 2)
            Difficulty.HARD -> Pair("困难", 3)
        }

        val description = "完成数独题（${difficultyText}难度）用时${minutes}分钟"

        // 授予智力经验值
        ExperienceManager.addExperience(
            ctx,
            AttributeType.INTELLIGENCE,
            description,
            experience,
            ToolIconMapper.getToolIcon(description)
        )

    } catch (e: Exception) {
        println("保存活动记录失败: ${e.message}")
        e.printStackTrace()
    }
}
