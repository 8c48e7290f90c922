/*
 * Turns loaded data and chart-ready events into updates on ProfileFragment, with the mode set at
 * construction choosing the handler and each handler casting the untyped argument to the type it
 * expects. Results go to shared fragment fields such as barChart, pieChart and experienceStats, as
 * well as to its views. Chart-ready handlers store the chart and then draw any statistics the view
 * model already holds, while the statistics handler draws into whichever charts are already
 * stored, so charts and data may arrive in either order. The last mode turns daily points into a
 * two-series line chart with date labels.
 */
package com.obvetro.grownup.ui.profile

import android.graphics.Color
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.obvetro.grownup.data.dao.AttributeExpStat
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.repository.DailyChartDataPoint
import com.obvetro.grownup.ui.statistics.ActivityDetailDialogFragment
import kotlinx.coroutines.launch

// Shared callback for ProfileFragment; the mode selects which data or chart event is handled
class ProfileDataCallback(
    val fragment: ProfileFragment,
    val mode: Int
) : Function1<Any?, Unit> {
    /**
     * Any mode above 7 or below 0 falls through to the line chart update.
     */
    override fun invoke(data: Any?) {
        when (mode) {
            0 -> showRecentActivities(data)
            1 -> onBarChartReady(data)
            2 -> onPieChartReady(data)
            3 -> onDimensionsLoaded(data)
            4 -> onRadarDimensionsLoaded(data)
            5 -> onExperienceStatsLoaded(data)
            6 -> onActivityCountChanged(data)
            7 -> showActivityDetail(data)
            else -> updateLineChart(data)
        }
    }

    private fun showRecentActivities(data: Any?) {
        val recentList = data as List<ActivityRecord>
        // Runs in lifecycleScope, so the view updates below stop if the fragment's lifecycle is
        // destroyed first.
        fragment.lifecycleScope.launch {
            val mappedActivities = recentList
            fragment.bindActivityRecords(mappedActivities)
            // The spinner is hidden once data arrives, even when the list is empty.
            if (fragment.progressBar.visibility == View.VISIBLE) {
                fragment.progressBar.visibility = View.GONE
            }
            if (fragment.tabContentRecent.visibility == View.VISIBLE) {
                fragment.tabContentRecent.visibility = View.VISIBLE
            }
            // An empty list shows the empty state. More than 10 items shows the button with the
            // count beyond ten, e.g. 14 items gives "查看更多 (4 条)". From 1 to 10 items, the list
            // shows and the button is hidden.
            if (mappedActivities.isEmpty()) {
                fragment.emptyStateLayout.visibility = View.VISIBLE
                fragment.recyclerView.visibility = View.GONE
                fragment.btnViewMoreActivities.visibility = View.GONE
            } else if (mappedActivities.size > 10) {
                val moreHidden = mappedActivities.size - 10
                fragment.btnViewMoreActivities.text = "查看更多 ($moreHidden 条)"
                fragment.emptyStateLayout.visibility = View.GONE
                fragment.recyclerView.visibility = View.VISIBLE
                fragment.btnViewMoreActivities.visibility = View.VISIBLE
            } else {
                fragment.emptyStateLayout.visibility = View.GONE
                fragment.recyclerView.visibility = View.VISIBLE
                fragment.btnViewMoreActivities.visibility = View.GONE
            }
        }
    }

    /**
     * The chart is stored on the fragment so later statistics updates can draw into it, then drawn
     * right away if the view model's statistics are non-empty; a null value counts as empty.
     */
    private fun onBarChartReady(data: Any?) {
        val barChart = data as BarChart
        val viewModel = fragment.statisticsViewModel
        fragment.barChart = barChart
        fragment.setupBarChart()
        val currentChartData = (viewModel.statistics.value ?: emptyList())
        if (currentChartData.isNotEmpty()) {
            fragment.renderBarChart(currentChartData)
        }
    }

    private fun onPieChartReady(data: Any?) {
        val pieChart = data as PieChart
        val viewModel = fragment.statisticsViewModel
        fragment.pieChart = pieChart
        fragment.setupPieChart()
        val currentChartData = (viewModel.statistics.value ?: emptyList())
        if (currentChartData.isNotEmpty()) {
            fragment.renderPieChart(currentChartData)
        }
    }

    /**
     * Mode 3 draws only while the radar chart is visible, whereas mode 4 always draws; both ignore
     * an empty list.
     */
    private fun onDimensionsLoaded(data: Any?) {
        val dimensions = data as List<AttributeExpStat>
        if (dimensions.isNotEmpty()) {
            if (fragment.radarChart.visibility == View.VISIBLE) {
                fragment.renderRadarChart(dimensions)
            }
            println("维度数据加载完成: ${dimensions.size}个维度")
        }
    }

    private fun onRadarDimensionsLoaded(data: Any?) {
        val dimensions = data as List<AttributeExpStat>
        if (dimensions.isNotEmpty()) {
            fragment.renderRadarChart(dimensions)
            println("雷达图维度数据加载完成: ${dimensions.size}个维度")
        }
    }

    /**
     * The list, even null, is kept on the fragment whether or not the distribution tab is showing.
     * Drawing happens only while that tab is visible, into each chart already stored, and null or
     * empty shows the empty state instead.
     */
    private fun onExperienceStatsLoaded(data: Any?) {
        val dimensions = data as List<AttributeExpStat>?
        println("📊 收到经验统计数据: ${dimensions?.size ?: 0} 个维度")
        fragment.experienceStats = dimensions
        if (fragment.tabContentDistribution.visibility == View.VISIBLE) {
            if (dimensions != null && dimensions.isNotEmpty()) {
                if (fragment.barChart != null) {
                    fragment.renderBarChart(dimensions)
                }
                if (fragment.pieChart != null) {
                    fragment.renderPieChart(dimensions)
                }
            } else {
                fragment.showEmptyState()
            }
        }
    }

    private fun onActivityCountChanged(data: Any?) {
        // A null count is treated as 0; the button shows only above 10, matching the limit in
        // showRecentActivities.
        val totalCount = data as Int?
        val count = totalCount ?: 0
        fragment.btnViewMoreActivities.visibility =
            if (count > 10) View.VISIBLE else View.GONE
    }

    private fun showActivityDetail(data: Any?) {
        val activityRecord = data as ActivityRecord
        // The dialog goes through parentFragmentManager, so it is added alongside this fragment
        // rather than as its child.
        val dialog = ActivityDetailDialogFragment.newInstance(activityRecord)
        dialog.show(fragment.parentFragmentManager, "ActivityDetailDialog")
        println("显示活动详情弹窗: ${activityRecord.description}")
    }

    private fun updateLineChart(data: Any?) {
        val dailyDataList = data as List<DailyChartDataPoint>
        if (dailyDataList.isNotEmpty()) {
            // If a date repeats, dates keeps both positions but dateMap holds only the last pair,
            // so both points show that pair.
            val dateMap = LinkedHashMap<String, Pair<Int, Int>>()
            val dates = ArrayList<String>()
            dailyDataList.forEach { dataPoint ->
                dates.add(dataPoint.date)
                dateMap[dataPoint.date] = Pair(dataPoint.totalActivities, dataPoint.totalExp)
            }
            val actualDaysCount = dates.size
            // X values are list positions, not dates; the axis formatter below maps each index
            // back to a label.
            val activities = ArrayList<Entry>(actualDaysCount)
            dates.forEachIndexed { index, date ->
                val count = dateMap[date]?.first ?: 0
                activities.add(Entry(index.toFloat(), count.toFloat()))
            }
            val exp = ArrayList<Entry>(actualDaysCount)
            dates.forEachIndexed { index, date ->
                val expValue = dateMap[date]?.second ?: 0
                exp.add(Entry(index.toFloat(), expValue.toFloat()))
            }
            // Both series share their styling except colour; smoothing uses cubic Bezier curves
            // with intensity 0.2.
            val activitiesDataSet = LineDataSet(activities, "活动次数")
            activitiesDataSet.run {
                setColor(Color.rgb(102, 126, 234))
                setLineWidth(2f)
                setDrawCircles(true)
                setCircleColor(Color.rgb(102, 126, 234))
                setCircleRadius(4f)
                setDrawValues(false)
                setFillAlpha(40)
                setMode(LineDataSet.Mode.CUBIC_BEZIER)
                setCubicIntensity(0.2f)
                setDrawHighlightIndicators(true)
                setHighlightLineWidth(1f)
            }
            val expDataSet = LineDataSet(exp, "经验值")
            expDataSet.run {
                setColor(Color.rgb(76, 175, 80))
                setLineWidth(2f)
                setDrawCircles(true)
                setCircleColor(Color.rgb(76, 175, 80))
                setCircleRadius(4f)
                setDrawValues(false)
                setFillAlpha(40)
                setMode(LineDataSet.Mode.CUBIC_BEZIER)
                setCubicIntensity(0.2f)
                setDrawHighlightIndicators(true)
                setHighlightLineWidth(1f)
            }
            // Activity count is the first data set and experience the second, so the legend
            // follows that order.
            val lineData = LineData(activitiesDataSet, expDataSet)
            fragment.lineChart.data = lineData
            // With 10 or fewer days, a label like a-b-c becomes b-c on one line; with more, b and
            // c go on two lines to save width. Strings with fewer than two dashes stay whole.
            val xAxisLabels = ArrayList<String>(actualDaysCount)
            if (dates.size <= 10) {
                dates.forEach { dateStr ->
                    val parts = dateStr.split("-")
                    val displayDate = if (parts.size >= 3) {
                        "${parts[1]}-${parts[2]}"
                    } else {
                        dateStr
                    }
                    xAxisLabels.add(displayDate)
                }
            } else {
                dates.forEach { dateStr ->
                    val parts = dateStr.split("-")
                    val displayDate = if (parts.size >= 3) {
                        "${parts[1]}\n${parts[2]}"
                    } else {
                        dateStr
                    }
                    xAxisLabels.add(displayDate)
                }
            }
            fragment.lineChart.xAxis.valueFormatter = IndexAxisValueFormatter(xAxisLabels)
            // The marker, when it is a ChartMarkerView, gets the same labels so its popup matches
            // the axis.
            val lineChartMarker = fragment.lineChart.marker as? ChartMarkerView
            lineChartMarker?.xLabels = xAxisLabels
            fragment.lineChart.invalidate()
            println("更新折线图: ${dates.size} 天数据")
            // dates is non-empty in this branch, so first() and last() have values.
            val firstDate = dates.first()
            val lastDate = dates.last()
            val daysCount = dates.size
            println("📊 折线图显示时间范围: $firstDate 到 $lastDate，共 $daysCount 天")
        } else {
            // An empty list leaves the chart's previous data in place and hands off to
            // showNoChartData.
            fragment.showNoChartData()
        }
    }

}
