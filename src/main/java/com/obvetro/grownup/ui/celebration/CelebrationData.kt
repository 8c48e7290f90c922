/*
 * Each of the five event classes hands a fixed AnimationType to the sealed base, so an event's
 * animation kind and its priority follow from its class alone and never vary per instance; being
 * data classes, two events with equal fields compare equal.
 */
package com.obvetro.grownup.ui.celebration

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.celebration.CelebrationAnimationManager.AnimationType

/**
 * 庆祝动画数据：LevelUpDetector 生成，CelebrationAnimationManager 按 priority 排队播放
 */
sealed class CelebrationData(val animationType: AnimationType) {

    /**
     * Read from the enum on every access, so it always matches animationType; no separate priority
     * is stored.
     */
    val priority: Int get() = animationType.priority

    data class TaskComplete(val taskName: String, val exp: Int, val attributeType: AttributeType) :
        CelebrationData(AnimationType.TASK_COMPLETE)

    data class AttributeUpgrade(val type: AttributeType, val newLevel: Int, val oldLevel: Int) :
        CelebrationData(AnimationType.ATTRIBUTE_UPGRADE)

    data class UserLevelUp(val newLevel: Int, val oldLevel: Int) :
        CelebrationData(AnimationType.USER_LEVEL_UP)

    data class TitleAndLevelUp(val title: String, val newLevel: Int, val oldLevel: Int) :
        CelebrationData(AnimationType.TITLE_AND_LEVEL_UP)

    data class SkillUpgrade(val skillName: String, val newLevel: Int, val oldLevel: Int, val attributeType: AttributeType) :
        CelebrationData(AnimationType.SKILL_UPGRADE)
}
