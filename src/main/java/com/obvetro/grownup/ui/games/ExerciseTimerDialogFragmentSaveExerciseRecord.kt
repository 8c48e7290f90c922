/*
 * Adds a physique-type game activity through ExperienceManager with the given description and
 * experience, then logs the result. Any Exception thrown by the save is caught and only printed,
 * so the caller never sees a failure.
 */
package com.obvetro.grownup.ui.games

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.utils.ExperienceManager

internal suspend fun ExerciseTimerDialogFragment.saveExerciseRecord(description: String, expGained: Int) {
        try {
            // 保存游戏活动并获得体魄经验
            ExperienceManager.addGameActivity(
                context = requireContext(),
                attributeType = AttributeType.PHYSIQUE,
                gameName = description,
                baseExp = expGained,
                null
            )
            println("保存运动记录：$description, 获得${expGained}经验")
        } catch (e: Exception) {
            println("保存运动记录失败：${e.message}")
        }
    }
