/*
 * Fills and places the chart marker for a highlighted point: it shows the point's label from
 * xLabels and a value named by its data set, drawn above the point.
 */
package com.obvetro.grownup.ui.profile

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.obvetro.grownup.R

/**
 * 自定义图表标记视图（点击数据点时显示）
 */
class ChartMarkerView(
    context: Context,
    layoutResource: Int
) : MarkerView(context, layoutResource) {

    private val contentText: TextView = findViewById(R.id.tv_content)

    // X 轴标签
    var xLabels: List<String> = emptyList()

    override fun refreshContent(entry: Entry?, highlight: Highlight?) {
        if (entry == null) return

        // Both values are truncated, so 2.9 becomes 2; an index outside xLabels leaves the label
        // empty and omits its line.
        val index = entry.x.toInt()
        val value = entry.y.toInt()

        // 获取日期标签
        val label = if (index in xLabels.indices) xLabels[index] else ""

        // 根据 dataSetIndex 判断是活动数还是经验值
        val typeLabel = when (highlight?.dataSetIndex) {
            // A null highlight or any other index falls back to the generic label.
            0 -> "活动"
            1 -> "经验"
            else -> "数值"
        }

        contentText.text = buildString {
            if (label.isNotEmpty()) {
                append(label)
                append('\n')
            }
            append("$typeLabel: $value")
        }

        // The base call measures and lays out the view, so it must follow the text change for the
        // marker to size to it.
        super.refreshContent(entry, highlight)
    }

    /**
     * Shifting left by half the width centres the marker; shifting up by its height plus 10 leaves
     * a 10-pixel gap above the point.
     */
    override fun getOffset(): MPPointF {
        // 让标记显示在点上方中央
        return MPPointF(-(width / 2f), -height.toFloat() - 10f)
    }
}
