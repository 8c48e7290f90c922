package com.obvetro.grownup.data.dao

import com.obvetro.grownup.data.model.AttributeType

/**
 * 属性经验值统计
 */
data class AttributeExpStat(
    val attributeType: AttributeType,
    val totalExp: Int
)
