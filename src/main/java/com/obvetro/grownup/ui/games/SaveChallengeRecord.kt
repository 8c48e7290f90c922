/*
 * Records a fitness challenge as PHYSIQUE experience through ExperienceManager, then posts a
 * ChallengeResultToast to the UI thread of the fragment's activity; with no activity attached, no
 * toast is shown.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.utils.ExperienceManager

/**
 * 保存体能挑战记录
 * @param ctx 上下文
 * @param description 挑战描述
 * @param expGained 获得的经验值
 * @param dialogFragment DialogFragment 实例
 */
suspend fun saveChallengeRecord(
    ctx: Context,
    description: String,
    expGained: Int,
    dialogFragment: FitnessChallengeDialogFragment,
    isBest: Boolean,
    isAboveAvg: Boolean,
) {
    // Any exception, including one from addExperience, is only printed, so the caller is not told
    // and no result toast appears.
    try {
        // 保存体能属性记录
        ExperienceManager.addExperience(
            context = ctx,
            attributeType = AttributeType.PHYSIQUE,
            activityName = description,
            experienceValue = expGained,
            null
        )

        // 输出保存成功日志，包含获得的经验值
        println("保存体能挑战记录：${description}, 获得${expGained}经验")

        // 在主线程显示挑战结果
        dialogFragment.activity?.runOnUiThread(ChallengeResultToast(ctx, dialogFragment, isBest, isAboveAvg, expGained))
    } catch (e: Exception) {
        println("保存体能挑战记录失败：${e.message}")
    }

}
