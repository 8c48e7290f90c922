/*
 * Acts as a one-argument function whose behaviour is fixed by actionType at construction. With
 * ACTION_CREATE the argument is cast to AttributeType and handed to the fragment's create dialog.
 * Any other value treats the argument as a Skill and opens SkillEditDialogFragment for that
 * skill's attribute type and slot, with SkillsTabAction(fragment, 1) as its callback. A null or
 * wrongly typed argument makes the cast throw.
 */
package com.obvetro.grownup.ui.dashboard

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Skill

/**
 * 技能操作处理器
 * 处理技能相关的操作：创建、编辑
 */
class SkillActionHandler(
    private val fragment: SkillsTabFragment,
    private val actionType: Int
) : (Any?) -> Unit {
    
    companion object {
        const val ACTION_CREATE = 0      // 创建技能
    }
    
    override operator fun invoke(param: Any?) {
        when (actionType) {
            ACTION_CREATE -> {
                // 创建技能
                val attributeType = param as AttributeType
                fragment.showSkillCreateDialog(attributeType)
            }
            else -> {
                // 编辑技能
                val skill = param as Skill
                val attributeType = skill.attributeType
                val slotIndex = skill.slotIndex
                val dialog = SkillEditDialogFragment.newInstance(
                    attributeType,
                    slotIndex,
                    skill,
                    SkillsTabAction(fragment, 1)
                )
                dialog.show(fragment.parentFragmentManager, "SkillEditDialog")
                println("显示技能编辑对话框: ${skill.name}")
            }
        }
    }
}
