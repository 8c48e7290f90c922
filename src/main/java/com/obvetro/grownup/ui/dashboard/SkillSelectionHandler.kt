/*
 * Serves as the (PresetSkill?) -> Unit callback for the skill selection dialog and acts by mode.
 * Mode 0 stores the chosen skill and enables confirm only for a non-null skill. Every other mode
 * opens an explanation dialog for the skill.
 */
package com.obvetro.grownup.ui.dashboard

import android.os.Bundle
import com.obvetro.grownup.data.model.PresetSkill
import com.obvetro.grownup.ui.record.DetailExplanationDialogFragment

class SkillSelectionHandler(private val owner: SkillSelectionDialogFragment, private val mode: Int) : (PresetSkill?) -> Unit {
    override fun invoke(skill: PresetSkill?) {
        // Mode 0 tracks the selection; any other mode opens the skill explanation
        when (mode) {
            0 -> {
                owner.selectedSkill = skill
                owner.btnConfirm.setEnabled(skill != null)
            }
            else -> {
                // Non-zero modes require a non-null skill; a null skill throws here.
                val skillName = skill!!.name
                val bundle = Bundle()
                bundle.putString("example_text", skillName)
                bundle.putString("character", "我是NPC-解释属性技能")
                bundle.putBoolean("IS_SKILL_DETAIL", true)
                val detailDialog = DetailExplanationDialogFragment()
                detailDialog.arguments = bundle
                detailDialog.show(owner.parentFragmentManager, "skill_detail_explanation")
                println("显示技能详细解释: ${skill.name}")
            }
        }
    }
}
