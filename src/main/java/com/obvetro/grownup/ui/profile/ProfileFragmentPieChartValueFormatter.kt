/*
 * Builds pie slice labels: an entry whose data is an attribute type gets its display name followed
 * by the truncated value.
 */
package com.obvetro.grownup.ui.profile

import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.obvetro.grownup.data.model.AttributeType

class PieChartValueFormatter : ValueFormatter() {
    override fun getPieLabel(value: Float, pieEntry: PieEntry?): String {
        val type = pieEntry?.data as? AttributeType
        return if (type != null) {
            "${type.displayName} ${value.toInt()}"
        } else {
            // Entries with null or non-attribute data fall back to the bare integer.
            value.toInt().toString()
        }
    }
}
