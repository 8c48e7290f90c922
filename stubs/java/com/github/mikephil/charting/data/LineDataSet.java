/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
 * Written from the app's calls (ui/profile, ui/statistics); not the library's code.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** A line series: line, point circles, optional fill, and the highlight line. */
public class LineDataSet extends DataSet<Entry> {
    /** How points are joined. */
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private float lineWidth = 1f; // dp
    private boolean drawCircles = true;
    private int circleColor = 0xFF8CEAFF;
    private float circleRadius = 4f; // dp
    private int fillAlpha = 85;
    private Mode mode = Mode.LINEAR;
    private float cubicIntensity = 0.2f;
    private boolean drawHighlightIndicators = true;
    private float highlightLineWidth = 0.5f; // dp

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float widthDp) { lineWidth = widthDp; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public int getCircleColor() { return circleColor; }
    public void setCircleColor(int color) { circleColor = color; }
    public float getCircleRadius() { return circleRadius; }
    public void setCircleRadius(float radiusDp) { circleRadius = radiusDp; }
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
    public Mode getMode() { return mode; }
    public void setMode(Mode mode) { this.mode = mode; }
    public float getCubicIntensity() { return cubicIntensity; }
    /** Kept between 0.05 and 1 so that curves stay curves. */
    public void setCubicIntensity(float intensity) { cubicIntensity = Math.max(0.05f, Math.min(1f, intensity)); }
    public boolean isDrawHighlightIndicators() { return drawHighlightIndicators; }
    public void setDrawHighlightIndicators(boolean enabled) { drawHighlightIndicators = enabled; }
    public float getHighlightLineWidth() { return highlightLineWidth; }
    public void setHighlightLineWidth(float widthDp) { highlightLineWidth = widthDp; }
}
