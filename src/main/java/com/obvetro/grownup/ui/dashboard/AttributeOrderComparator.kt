/*
 * Puts user attributes in a fixed order by their attribute type, so a sort always lists the five
 * known types in the same sequence.
 */
package com.obvetro.grownup.ui.dashboard

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.UserAttribute

/**
 * 属性排序比较器：按固定顺序排序
 */
class AttributeOrderComparator : Comparator<UserAttribute> {
    // 定义属性优先级：智力(IQ) > 魅力(EQ) > 体魄(PQ) > 心境(HQ) > 敏捷(AQ)
    private val attributePriority = mapOf(
        AttributeType.INTELLIGENCE to 0,
        AttributeType.CHARISMA to 1,
        AttributeType.PHYSIQUE to 2,
        AttributeType.MENTALITY to 3,
        AttributeType.AGILITY to 4
    )
    
    override fun compare(o1: UserAttribute, o2: UserAttribute): Int {
        // A type missing from the map ranks as Int.MAX_VALUE and sorts after all listed types. Two
        // unlisted types compare equal.
        val priority1 = attributePriority[o1.attributeType] ?: Int.MAX_VALUE
        val priority2 = attributePriority[o2.attributeType] ?: Int.MAX_VALUE
        return compareValues(priority1, priority2)
    }
}
