package com.obvetro.grownup.ui.games

import android.content.Context
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.ToolIconMapper
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun saveIntelligenceRecord(fragment: MemoryMatchGameDialogFragment, isAboveAverage: Boolean, ctx: Context) {
    try {
        val durationSeconds = (fragment.elapsedMillis / 1000).toInt()
        // 3 rows of 4 is easy and 4 rows of 4 is medium. Every other combination is
        // labelled hard.
        val difficultyName = when {
            fragment.rowCount == 3 && fragment.columnCount == 4 -> "简单"
            fragment.rowCount == 4 && fragment.columnCount == 4 -> "中等"
            else -> "困难"
        }
        // Only an above-average result on a board of other than 3 rows earns one point. Everything
        // else is only logged.
        val expValue = if (isAboveAverage && fragment.rowCount != 3) 1 else 0

        if (expValue > 0) {
            val toolName = "完成记忆翻牌训练（${difficultyName}难度）用时${durationSeconds}秒，步数${fragment.moves}"
            ExperienceManager.addExperience(
                context = ctx,
                attributeType = AttributeType.INTELLIGENCE,
                activityName = toolName,
                experienceValue = expValue,
                iconResId = ToolIconMapper.getToolIcon(toolName)
            )
        } else {
            val description = if (fragment.rowCount == 3 && fragment.columnCount == 4) {
                "简单难度"
            } else {
                "未达到平均水平"
            }
            println("记忆翻牌完成（$description），不保存活动记录")
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        println("保存活动记录失败: ${e.message}")
    }
}
