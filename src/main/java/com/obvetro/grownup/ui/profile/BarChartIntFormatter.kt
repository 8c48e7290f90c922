/*
 * Renders bar-chart value labels as whole numbers.
 */
package com.obvetro.grownup.ui.profile

import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * BarChart 自定义格式化器：将柱子上方的数值格式化为整数
 */
class BarChartIntFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        // toInt truncates toward zero, so 3.9 shows "3" and -2.7 shows "-2".
        return value.toInt().toString()
    }
}
