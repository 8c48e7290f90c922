package com.obvetro.grownup.ui.games

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.ToolIconMapper

//标记为已练习
internal suspend fun ComplimentGeneratorDialogFragment.markAsPracticed(description: String) {
    // 记录魅力值经验值
    ExperienceManager.addExperience(
        context = requireContext(),
        attributeType = AttributeType.CHARISMA,
        activityName = description,
        experienceValue = 1, // 标记为已练习经验值为1
        iconResId = ToolIconMapper.getToolIcon(description)
    )
}
