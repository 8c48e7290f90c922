/*
 * Sorts user attributes by the declaration position of their attribute type, so the list follows
 * one fixed order however it arrives.
 */
package com.obvetro.grownup.ui.profile

import com.obvetro.grownup.data.model.UserAttribute

class RadarChartComparator : Comparator<UserAttribute> {
    override fun compare(o1: UserAttribute, o2: UserAttribute): Int {
        return compareValues(o1.attributeType.ordinal, o2.attributeType.ordinal)
    }
}
