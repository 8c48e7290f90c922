/*
 * Returns a callback that pushes attribute experience stats into a StatisticsFragment. Chart type
 * 0 hands the list to the fragment's observeViewModelUpdate in a lifecycleScope coroutine, and any
 * other type redraws the fragment's bar chart directly. The type is fixed when the callback is
 * created, so every call takes the same branch.
 */
package com.obvetro.grownup.ui.statistics

import android.graphics.Color
import androidx.lifecycle.lifecycleScope
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.obvetro.grownup.data.dao.AttributeExpStat
import kotlinx.coroutines.launch

/**
 * 统计图表更新器
 */
fun StatisticsChartUpdater(fragment: StatisticsFragment, chartType: Int): (List<AttributeExpStat>) -> Unit {
    return { data ->
        when (chartType) {
            0 -> {
                fragment.lifecycleScope.launch {
                    fragment.observeViewModelUpdate(data)
                }
            }
            else -> {
                // 更新经验值条形图
                if (data.isEmpty()) {
                    // An empty list removes the old bars instead of leaving stale data on screen;
                    // invalidate forces the redraw.
                    fragment.barChart.clear()
                    fragment.barChart.invalidate()
                } else {
                    // Bar x positions are list indices; for example, three stats give bars at 0, 1
                    // and 2, which the index formatter below maps to the same-indexed display
                    // names.
                    val entries = data.mapIndexed { index, statData ->
                        BarEntry(index.toFloat(), statData.totalExp.toFloat())
                    }

                    val dataSet = BarDataSet(entries, "经验值")
                    // One color per entry in list order; parseColor throws
                    // IllegalArgumentException for a color string it cannot parse.
                    dataSet.colors = data.map { statData ->
                        Color.parseColor(statData.attributeType.color)
                    }
                    dataSet.valueTextSize = 10f
                    dataSet.valueTextColor = Color.BLACK

                    val barData = BarData(dataSet)
                    barData.barWidth = 0.8f

                    fragment.barChart.data = barData

                    val labels = data.map { statData -> statData.attributeType.displayName }
                    fragment.barChart.xAxis.valueFormatter = IndexAxisValueFormatter(labels)
                    fragment.barChart.invalidate()

                    println("更新条形图: ${data.size} 个维度数据")
                }
            }
        }
    }
}
