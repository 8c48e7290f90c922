/*
 * Shows experience per attribute as a bar chart for a chosen time range, with a list of recent
 * records below it. onViewCreated sets up the chart and checks the toggle that matches the view
 * model's current filter. Toggle changes then go to TimeFilterToggleListener. The view model's
 * stats and recentTwentyRecords LiveData feed the chart, through StatisticsChartUpdater kind 0,
 * and the records adapter. Tapping a record opens its detail dialog.
 */
package com.obvetro.grownup.ui.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.google.android.material.button.MaterialButtonToggleGroup
import com.obvetro.grownup.R
import com.obvetro.grownup.data.dao.AttributeExpStat

/**
 * 统计页：按本周 / 本月 / 全部显示各维度经验条形图，以及最近的活动记录。
 */
class StatisticsFragment : Fragment() {

    /**
     * viewModels scopes the view model to this fragment, so it survives configuration changes;
     * StatisticsViewModelFactoryProvider supplies its factory.
     */
    val viewModel: StatisticsViewModel by viewModels { StatisticsViewModelFactoryProvider(this) }

    lateinit var barChart: BarChart

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_statistics, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        barChart = view.findViewById(R.id.bar_chart)
        barChart.description.isEnabled = false
        barChart.setNoDataText("暂无数据")
        barChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        // A granularity of 1 keeps x-axis labels on whole indices, one per bar.
        barChart.xAxis.granularity = 1f
        barChart.axisRight.isEnabled = false
        // Bars start at a zero baseline.
        barChart.axisLeft.axisMinimum = 0f

        val toggle = view.findViewById<MaterialButtonToggleGroup>(R.id.toggle_time_filter)
        // A null or THIS_WEEK filter checks the week button.
        toggle.check(
            when (viewModel.timeFilter.value) {
                TimeFilter.THIS_MONTH -> R.id.btn_month
                TimeFilter.ALL_TIME -> R.id.btn_all
                else -> R.id.btn_week
            }
        )
        // The listener is added after check(), so setting the initial button does not call it.
        toggle.addOnButtonCheckedListener(TimeFilterToggleListener(this))

        val adapter = ActivityRecordsAdapter { record ->
            ActivityDetailDialogFragment.newInstance(record).show(parentFragmentManager, "ActivityDetailDialog")
        }
        view.findViewById<RecyclerView>(R.id.recycler_activity_records).apply {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = adapter
        }
        // Observed with viewLifecycleOwner so updates stop when the view is destroyed; null
        // becomes an empty list.
        viewModel.recentTwentyRecords.observe(viewLifecycleOwner) { adapter.setRecordsWithAssociations(it ?: emptyList()) }
        viewModel.stats.observe(viewLifecycleOwner) { StatisticsChartUpdater(this, 0)(it ?: emptyList()) }
    }

    fun observeViewModelUpdate(data: List<AttributeExpStat>) {
        StatisticsChartUpdater(this, 1)(data)
    }
}
