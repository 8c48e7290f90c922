/*
 * Records physique experience for a finished breathing session and reports the outcome with a
 * toast.
 */
package com.obvetro.grownup.ui.games

import android.widget.Toast
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.utils.ExperienceManager

// 获得经验大于 0 时记录体魄经验并提示；出错时提示保存失败
suspend fun BreathingExerciseDialogFragment.saveBreathingRecord(expGained: Int, description: String) {
    try {
        // A zero or negative gain saves nothing and shows no toast.
        if (expGained > 0) {
            ExperienceManager.addExperience(
                requireContext(),
                AttributeType.PHYSIQUE,
                description,
                expGained,
                null
            )

            Toast.makeText(requireContext(), "完成推荐练习！获得 $expGained 点体魄经验", Toast.LENGTH_SHORT).show()
            println("保存呼吸训练记录：完成${this.completedCycles}个周期，获得${expGained}经验")
        }
    } catch (e: Exception) {
        println("保存呼吸训练记录失败：${e.message}")
        Toast.makeText(requireContext(), "保存记录失败", Toast.LENGTH_SHORT).show()
    }
}
