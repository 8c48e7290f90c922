/*
 * Predefined skill template, which toSkill turns into a Skill at the given slot; the id and
 * category are not carried over.
 */
package com.obvetro.grownup.data.model

// 预设技能数据类
data class PresetSkill(
    val id: String,
    val name: String,
    val description: String,
    val attributeType: AttributeType,
    val category: String = ""
) {
    fun toSkill(slotIndex: Int): Skill {
        return Skill(
            attributeType = attributeType,
            name = name,
            description = description,
            slotIndex = slotIndex
        )
    }
}
