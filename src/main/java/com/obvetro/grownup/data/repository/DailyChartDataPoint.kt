/*
 * Holds one chart point: a date string with its total experience and activity count.
 */
package com.obvetro.grownup.data.repository

data class DailyChartDataPoint(
    val date: String,
    val totalExp: Int,
    val totalActivities: Int
)
