/*
 * Shows or hides the fragment's experience buttons by the stored level of one attribute, then
 * keeps selectedExp pointing at a visible value. It reads the level, matches each button by
 * position to a value list, sets visibility, resets a hidden or unlisted selection to 1, and only
 * then refreshes button states so they reflect the final selection.
 */
package com.obvetro.grownup.ui.record

import android.view.View
import com.obvetro.grownup.data.model.AttributeType

    /**
     * 更新经验值按钮显示状态
     */
    internal suspend fun RecordFragment.applyExpButtonVisibility(attributeType: AttributeType) {
        try {
            // 获取当前属性的等级
            val attribute = userAttributeRepository.getAttributeByType(attributeType)
            // A missing attribute counts as level 0, so only the 1–5 buttons show.
            val currentLevel = attribute?.currentLevel ?: 0

            // 经验值级别列表，与按钮一一对应
            val expLevels = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 50, 100)

            // 更新按钮显示状态
            expButtons.forEachIndexed { index, button ->
                val expValue = expLevels[index]

                // A value above 5 shows only when the level reaches it; at level 12, buttons 1–10
                // show while 15, 20, 50 and 100 are hidden.
                val shouldShow = when {
                    // 1-5分始终显示
                    expValue <= 5 -> true
                    // 6-10分只有当前等级不低于经验值时才显示
                    expValue in 6..10 -> {
                        currentLevel >= expValue
                    }
                    // 15分按钮：当前等级>=15时才显示
                    expValue == 15 -> currentLevel >= 15
                    // 20分按钮：当前等级>=20时才显示
                    expValue == 20 -> currentLevel >= 20
                    // 50分按钮：当前等级>=50时才显示
                    expValue == 50 -> currentLevel >= 50
                    // 100分按钮：当前等级>=100时才显示
                    expValue == 100 -> currentLevel >= 100
                    else -> false
                }

                button.visibility = if (shouldShow) View.VISIBLE else View.GONE
            }

            // 可选的经验值级别
            val availableLevels = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 50, 100)

            // 如果当前选择的经验值对应的按钮不可见，重置为1分
            if (availableLevels.contains(selectedExp)) {
                // Same thresholds as the visibility check; a selected 15 at level 12 resets to 1.
                val shouldReset = when {
                    selectedExp <= 5 -> false  // 1-5分始终可用
                    selectedExp in 6..10 -> {
                        currentLevel < selectedExp  // 6-10分需要对应等级
                    }
                    selectedExp == 15 -> currentLevel < 15  // 15分需要等级15
                    selectedExp == 20 -> currentLevel < 20  // 20分需要等级20
                    selectedExp == 50 -> currentLevel < 50  // 50分需要等级50
                    selectedExp == 100 -> currentLevel < 100  // 100分需要等级100
                    else -> false
                }
                if (shouldReset) {
                    selectedExp = 1  // 重置为1分
                    updateExpValueText()
                }
            } else {
                // 如果当前经验值不在可用级别中，重置为1分
                selectedExp = 1
                updateExpValueText()
            }

            // 更新按钮的视觉状态
            refreshExpButtonStates()

            println("更新经验值按钮显示状态: ${attributeType.displayName} 等级${currentLevel}")
        } catch (e: Exception) {
            // Failures are only logged, so callers never see them and visibility may be left
            // partly updated.
            println("更新经验值按钮失败: ${e.message}")
            e.printStackTrace()
        }
    }
