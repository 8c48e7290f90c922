/*
 * Passes a loaded skill list to the detail fragment's skill slot adapter, together with the
 * attribute's current level taken from the fragment. The level given to the constructor is used
 * only in the log line.
 */
package com.obvetro.grownup.ui.dashboard

import com.obvetro.grownup.data.model.Skill

// AttributeDetailFragment.kt - 加载技能时的回调
class SkillsLoadedCallback(private val fragment: AttributeDetailFragment, private val level: Int) :
        ((List<Skill>) -> Unit) {
    override fun invoke(p1: List<Skill>) {
        fragment.skillSlotsAdapter.updateSkills(fragment.userAttribute.currentLevel, p1)
        println(
                "🔓 用户等级${level}达到2级，加载技能数据: ${fragment.attributeType.displayName} - ${p1.size}个技能"
        )
    }
}
