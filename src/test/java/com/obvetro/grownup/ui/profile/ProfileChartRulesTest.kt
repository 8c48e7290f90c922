/*
 * Checks ProfileFragment's streak counting and chart building on a bare fragment that is never
 * attached to an activity. The tests assign the chart views themselves, then call the render
 * methods or a ProfileDataCallback with hand-built data. Dates are computed from the current day
 * in the default locale, so the streak cases hold whatever day the tests run.
 */
package com.obvetro.grownup.ui.profile

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.PieData
import com.obvetro.grownup.data.dao.AttributeExpStat
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.DailyExperience
import com.obvetro.grownup.data.repository.DailyChartDataPoint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules behind the profile's charts and streak count. */
@RunWith(RobolectricTestRunner::class)
class ProfileChartRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Never attached; each test sets the chart fields it needs before rendering.
     */
    private val profile = ProfileFragment()

    /**
     * n days before today, in yyyy-MM-dd form.
     */
    private fun daysAgo(n: Int): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -n) }.time)

    /**
     * A day's total EXP with empty breakdowns.
     */
    private fun day(n: Int, exp: Int) = DailyExperience(daysAgo(n), exp, emptyMap(), emptyMap(), 1)

    @Test
    fun streakCountsDaysWithExpBackFromTodayOnly() {
        // Days 1 and 0 run back to today, giving 2; day 3 is cut off by the missing day 2.
        assertEquals(2, profile.countConsecutiveDays(listOf(day(3, 4), day(1, 2), day(0, 5))))
        // A day without EXP breaks the run, and no EXP today means no streak.
        assertEquals(1, profile.countConsecutiveDays(listOf(day(1, 0), day(0, 5), day(2, 3))))
        // Without an entry for today the count is 0, even though days 1 and 2 are consecutive.
        assertEquals(0, profile.countConsecutiveDays(listOf(day(1, 2), day(2, 3))))
    }

    @Test
    fun barsFollowAttributeOrderAndPieLeavesEmptyAttributesOut() {
        profile.barChart = BarChart(app)
        profile.pieChart = PieChart(app)
        // Given out of attribute order, with AGILITY at 0.
        val stats = listOf(
            AttributeExpStat(AttributeType.MENTALITY, 2),
            AttributeExpStat(AttributeType.AGILITY, 0),
            AttributeExpStat(AttributeType.INTELLIGENCE, 7)
        )
        profile.renderBarChart(stats)
        profile.renderPieChart(stats)
        val bars = (profile.barChart!!.data as BarData).dataSets[0].entries
        // Bars come in a fixed attribute order that keeps the zero bar; each entry's data holds
        // its type.
        assertEquals(listOf(AttributeType.INTELLIGENCE, AttributeType.AGILITY, AttributeType.MENTALITY), bars.map { it.data })
        assertEquals(listOf(7f, 0f, 2f), bars.map { it.y })
        val slices = (profile.pieChart!!.data as PieData).dataSet.entries
        // The pie leaves out AGILITY, whose EXP is 0.
        assertEquals(listOf(AttributeType.INTELLIGENCE, AttributeType.MENTALITY), slices.map { it.data })
    }

    @Test
    fun lineChartPlotsEachDayAndStacksLabelsPastTenDays() {
        profile.lineChart = LineChart(app)
        // Day i carries i*2 as its first number and i as its second. The first data set plots the
        // second number (1 to 7) and the second set the first number, ending at 14.
        val week = (1..7).map { DailyChartDataPoint("2025-03-0$it", it * 2, it) }
        ProfileDataCallback(profile, 8)(week)
        val data = profile.lineChart.data!!
        assertEquals(listOf(1f, 2f, 3f, 4f, 5f, 6f, 7f), data.dataSets[0].entries.map { it.y })
        assertEquals(14f, data.dataSets[1].entries.last().y)
        // Seven days get one-line month-day labels.
        assertEquals("03-01", profile.lineChart.xAxis.valueFormatter.getFormattedValue(0f))
        // Eleven days, past ten, get the month and day stacked on two lines.
        val month = (10..20).map { DailyChartDataPoint("2025-03-$it", 1, 1) }
        ProfileDataCallback(profile, 8)(month)
        assertEquals("03\n10", profile.lineChart.xAxis.valueFormatter.getFormattedValue(0f))
        // No points clears the chart instead of keeping the old line.
        ProfileDataCallback(profile, 8)(emptyList<DailyChartDataPoint>())
        assertNull(profile.lineChart.data)
    }
}
