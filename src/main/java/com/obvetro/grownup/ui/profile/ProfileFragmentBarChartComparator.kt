/*
 * Sorts attribute experience stats by the declaration position of their attribute type, giving one
 * fixed order whatever the input order.
 */
package com.obvetro.grownup.ui.profile

import com.obvetro.grownup.data.dao.AttributeExpStat

class BarChartComparator : Comparator<AttributeExpStat> {
    override fun compare(o1: AttributeExpStat, o2: AttributeExpStat): Int {
        return compareValues(o1.attributeType.ordinal, o2.attributeType.ordinal)
    }
}
