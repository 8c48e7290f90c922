/*
 * Holds one week's activity count and total experience, with its date bounds as strings.
 */
package com.obvetro.grownup.data.dao

data class WeeklyActivityStat(
    val week: String,
    val activityCount: Int,
    val totalExp: Int,
    val startDate: String,
    val endDate: String
)
