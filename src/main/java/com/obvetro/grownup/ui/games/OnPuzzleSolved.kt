/*
 * Grants intelligence experience when a sliding puzzle is solved, passing the given description
 * and total on unchanged, with an icon looked up from that same description.
 */
package com.obvetro.grownup.ui.games

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.ToolIconMapper

/**
 * 拼图完成后授予智力经验值
 */
internal suspend fun SlidingPuzzleDialogFragment.onPuzzleSolved(description: String, totalExp: Int) {
    val context = requireContext()
    ExperienceManager.addExperience(
        context,
        AttributeType.INTELLIGENCE,
        description,
        totalExp,
        ToolIconMapper.getToolIcon(description)
    )

}
