/*
 * Shows chart values as whole numbers by truncating toward zero, so 3.9 becomes 3.
 */
package com.obvetro.grownup.ui.profile

import com.github.mikephil.charting.formatter.ValueFormatter

class BarChartValueFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return value.toInt().toString()
    }
}
