/*
 * Predefined task template grouped by category, with an attribute type that defaults to null.
 */
package com.obvetro.grownup.data.model

data class PresetTask(
    val id: Int,
    val name: String,
    val description: String,
    val category: PresetTaskCategory,
    val attributeType: AttributeType? = null
)
