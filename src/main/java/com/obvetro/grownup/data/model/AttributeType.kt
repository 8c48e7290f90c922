/*
 * Enumerates the five attributes, each with a Chinese display name, a drawable icon and three hex
 * color strings.
 */
package com.obvetro.grownup.data.model

import com.obvetro.grownup.R

/**
 * Each color is a six-digit hex string prefixed with "#".
 */
enum class AttributeType(val displayName: String, val iconResId: Int, val color: String, val primaryColor: String, val secondaryColor: String) {
    INTELLIGENCE("智力", R.drawable.ic_intelligence, "#66BB6A", "#81C784", "#4CAF50"),
    PHYSIQUE("体魄", R.drawable.ic_physique, "#42A5F5", "#64B5F6", "#2196F3"),
    AGILITY("敏捷", R.drawable.ic_agility, "#FFA726", "#FFB74D", "#FF9800"),
    CHARISMA("魅力", R.drawable.ic_charisma, "#EC407A", "#F06292", "#E91E63"),
    MENTALITY("心境", R.drawable.ic_mentality, "#AB47BC", "#BA68C8", "#9C27B0")
}
