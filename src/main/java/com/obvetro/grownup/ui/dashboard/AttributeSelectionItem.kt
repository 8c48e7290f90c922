/*
 * Holds one picker row: attribute, whether selectable, and optional next unlock level.
 */
package com.obvetro.grownup.ui.dashboard

import com.obvetro.grownup.data.model.AttributeType

data class AttributeSelectionItem(
    val attributeType: AttributeType,
    val isAvailable: Boolean,
    val nextUnlockLevel: Int? // 如果不可用，下一个解锁的等级
)
