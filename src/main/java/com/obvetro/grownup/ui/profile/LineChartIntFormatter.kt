/*
 * Renders line-chart value labels as whole numbers.
 */
package com.obvetro.grownup.ui.profile

import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * LineChart 自定义格式化器：强制为整数显示
 */
class LineChartIntFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        // Truncates rather than rounds, so 4.99 shows "4".
        return value.toInt().toString()
    }
}
