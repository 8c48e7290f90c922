/*
 * Reacts to checks in the profile's MaterialButtonToggleGroups, with mode choosing the group: 0
 * switches the chart pager between bar and pie, and 1 switches the progress area between calendar
 * and line chart. Mode 2 sets the statistics time filter, and any other mode sets the progress
 * time range. Each branch acts only for the button that became checked and ignores the unchecked
 * event the group also sends. Mode 0, mode 2 and the default branch store the choice in the
 * private ProfileFragment preferences with apply, which writes to disk asynchronously.
 */
package com.obvetro.grownup.ui.profile

import android.view.View

import com.google.android.material.button.MaterialButtonToggleGroup
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.statistics.DailyStatisticsViewModel
import com.obvetro.grownup.ui.statistics.TimeFilter

/**
 * 处理各种 Toggle 按钮选中变化 (图表类型、时间范围等)
 */
class ProfileToggleCheckedListener(private val fragment: ProfileFragment, private val mode: Int) :
    MaterialButtonToggleGroup.OnButtonCheckedListener {
    override fun onButtonChecked(
        group: MaterialButtonToggleGroup,
        checkedId: Int,
        isChecked: Boolean
    ) {
        val timeFilter: TimeFilter
        val timeRange: ProfileFragment.TimeRange
        when (mode) {
            0 -> if (isChecked) {
                // Example: btn_pie_small gives index 1; any id other than the two chart buttons
                // falls back to 0, the bar chart.
                val index: Int =
                    if (checkedId == R.id.btn_bar_small) {
                        0
                    }
                else if (checkedId == R.id.btn_pie_small) {
                        1
                    }
                    else {
                        0
                    }
                // true animates the page change; the index is then saved as last_chart_type before
                // onChartTypeChanged runs.
                fragment.viewPagerCharts.setCurrentItem(index, true)
                fragment.requireContext().getSharedPreferences("ProfileFragment", 0)
                    .edit()
                    .putInt("last_chart_type", index)
                    .apply()
                fragment.onChartTypeChanged()
            }
            1 -> {
                if (isChecked) {
                    val calendarId: Int = R.id.btn_calendar_chart
                    if (checkedId == calendarId) {
                        fragment.showCalendarChart()
                    } else {
                        val lineChartId: Int = R.id.btn_line_chart
                        if (checkedId == lineChartId) {
                            // The line path hides the calendar, shows the time range toggle and
                            // then draws with the fragment's currentTimeRange rather than a value
                            // from this event; the calendar path changes no views here itself, and
                            // other ids change nothing.
                            fragment.calendarViewContainer.setVisibility(View.GONE)
                            fragment.lineChart.setVisibility(View.VISIBLE)
                            fragment.toggleTimeRangeProgress.setVisibility(View.VISIBLE)
                            fragment.showLineChart(fragment.currentTimeRange)
                        }
                    }
                }
            }
            2 -> if (isChecked) {
                // Unknown ids fall back to THIS_WEEK, the same as btn_week_small.
                timeFilter =
                    if (checkedId == R.id.btn_week_small) {
                        TimeFilter.THIS_WEEK
                    } else if (checkedId == R.id.btn_month_small) {
                        TimeFilter.THIS_MONTH
                    } else if (checkedId == R.id.btn_all_small) {
                        TimeFilter.ALL_TIME
                    } else {
                        TimeFilter.THIS_WEEK
                    }
                val viewModel2: DailyStatisticsViewModel = fragment.statisticsViewModel
                // selectedFilter is updated before loadStatistics runs with the same filter;
                // setValue works only on the main thread, which is where this listener is called.
                viewModel2.selectedFilter.setValue(timeFilter)
                viewModel2.loadStatistics(timeFilter)
                // The enum name is what gets stored, while the log line below prints displayName.
                fragment.requireContext().getSharedPreferences("ProfileFragment", 0)
                    .edit()
                    .putString("last_time_filter", timeFilter.name)
                    .apply()
                System.out.println(
                    "\uD83D\uDCBE 保存上次选择的时间过滤器: " + timeFilter.displayName
                )
            }
            else -> if (isChecked) {
                // Unknown ids fall back to WEEK.
                timeRange =
                    if (checkedId == R.id.btn_week_progress) {
                        ProfileFragment.TimeRange.WEEK
                    } else if (checkedId == R.id.btn_month_progress) {
                        ProfileFragment.TimeRange.MONTH
                    } else if (checkedId == R.id.btn_year_progress) {
                        ProfileFragment.TimeRange.YEAR
                    } else {
                        ProfileFragment.TimeRange.WEEK
                    }
                fragment.requireContext().getSharedPreferences("ProfileFragment", 0)
                    .edit()
                    .putString("last_time_range", timeRange.name)
                    .apply()
                System.out.println(
                    "\uD83D\uDCBE 保存上次选择的时间范围: " + timeRange.name
                )
                val progressToggleGroup: MaterialButtonToggleGroup =
                    fragment.toggleChartTypeProgress
                // The new range is shown in whichever view the chart type toggle has checked:
                // showCalendarProgress for the calendar, or otherwise a line chart drawn directly
                // with the range just chosen.
                if (progressToggleGroup.getCheckedButtonId() == R.id.btn_calendar_chart) {
                    fragment.showCalendarProgress()
                } else {
                    fragment.showLineChart(timeRange)
                }
            }
        }
    }
}
