package com.obvetro.grownup.ui.dashboard

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.UserAttribute

/**
 * 属性排序比较器：按固定顺序排序
 */
class AttributeOrderComparator : Comparator<UserAttribute> {
    // 定义属性优先级：IQ > EQ > PQ > HQ > AQ
    private val attributePriority = mapOf(
        AttributeType.IQ to 0,
        AttributeType.EQ to 1,
        AttributeType.PQ to 2,
        AttributeType.HQ to 3,
        AttributeType.AQ to 4
    )
    
    override fun compare(o1: UserAttribute, o2: UserAttribute): Int {
        // Types missing from the map sort after all listed ones and compare equal to each other.
        val priority1 = attributePriority[o1.attributeType] ?: Int.MAX_VALUE
        val priority2 = attributePriority[o2.attributeType] ?: Int.MAX_VALUE
        return compareValues(priority1, priority2)
    }
}
