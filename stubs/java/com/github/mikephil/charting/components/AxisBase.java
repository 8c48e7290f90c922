/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
 * Written from the app's calls (ui/profile, ui/statistics); not the library's code.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import com.github.mikephil.charting.formatter.ValueFormatter;

/** Axis settings: label text, label count and step, grid and axis line, and a fixed range if set. */
public abstract class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter;
    private final int labelCount = 6;
    private float granularity = 1f;
    private boolean granularityEnabled = false;
    private boolean drawGridLines = true;
    private final boolean drawAxisLine = true;
    private final boolean drawLabels = true;
    private final int gridColor = Color.rgb(220, 220, 220);
    private final int axisLineColor = Color.GRAY;
    private float axisMinimum = Float.NaN;
    private final float axisMaximum = Float.NaN;

    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) valueFormatter = new ValueFormatter() { };
        return valueFormatter;
    }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public int getLabelCount() { return labelCount; }
    public float getGranularity() { return granularity; }
    /** Smallest step between two labels; setting it turns it on. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }
    public boolean isGranularityEnabled() { return granularityEnabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public int getGridColor() { return gridColor; }
    public int getAxisLineColor() { return axisLineColor; }
    /** NaN means the chart takes the minimum from the data. */
    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    /** NaN means the chart takes the maximum from the data. */
    public float getAxisMaximum() { return axisMaximum; }
}
