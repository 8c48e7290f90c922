/*
 * Supplies exactly two pages: a bar chart at position 0 and a pie chart at position 1, each
 * inflated from its own layout. onCreateViewHolder picks the holder class from the view type, and
 * onBindViewHolder dispatches on that class. Binding fills no chart data itself; it hands the
 * chart view to the matching callback, which must be set before binding for the page to be
 * populated.
 */
package com.obvetro.grownup.ui.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.obvetro.grownup.R

class ChartPagerAdapter : RecyclerView.Adapter<ChartPagerAdapter.ChartViewHolder>() {

    companion object {
        private const val TYPE_BAR_CHART = 0
        private const val TYPE_PIE_CHART = 1
    }

    // 基础 ViewHolder 类
    abstract class ChartViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // 柱状图 ViewHolder
    class BarChartViewHolder(view: View) : ChartViewHolder(view) {
        val barChart: BarChart = view.findViewById(R.id.bar_chart)
    }

    // 饼状图 ViewHolder
    class PieChartViewHolder(view: View) : ChartViewHolder(view) {
        val pieChart: PieChart = view.findViewById(R.id.pie_chart)
    }

    // 图表初始化回调
    var onBarChartClick: ((BarChart) -> Unit)? = null
    /**
     * This and the bar callback run on every bind, including rebinding a recycled holder, so setup
     * code in them should tolerate repeated calls; a null callback leaves the chart untouched.
     */
    var onPieChartClick: ((PieChart) -> Unit)? = null

    override fun getItemCount(): Int = 2

    /**
     * The position is used directly as the view type, so it stays in step with the two constants
     * only while getItemCount is 2; a third item would produce type 2 and hit the exception in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            TYPE_BAR_CHART -> {
                val view = inflater.inflate(R.layout.page_bar_chart, parent, false)
                BarChartViewHolder(view)
            }
            TYPE_PIE_CHART -> {
                val view = inflater.inflate(R.layout.page_pie_chart, parent, false)
                PieChartViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: ChartViewHolder, position: Int) {
        when (holder) {
            is BarChartViewHolder -> {
                // 初始化柱状图
                onBarChartClick?.invoke(holder.barChart)
            }
            is PieChartViewHolder -> {
                // 初始化饼状图
                onPieChartClick?.invoke(holder.pieChart)
            }
        }
    }
}
