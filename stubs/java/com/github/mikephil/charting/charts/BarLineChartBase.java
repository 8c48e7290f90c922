/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
 * Written from the app's calls (ui/profile, ui/statistics); not the library's code.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * A chart with an x axis and y axes: works out the value ranges (y from 0, or below it for
 * negative values, up to a round step above the maximum, unless the left axis fixes them), draws the
 * grid and the labels, and maps values to pixels for the subclasses.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /** The plot area and value ranges of the last drawing. */
    protected final RectF plot = new RectF();
    protected float xMin, xMax, yMin, yMax;

    public BarLineChartBase(Context context) { super(context); }
    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }

    /** Room left and right of the first and last x value, in x units. */
    protected abstract float xSpace();

    protected abstract void drawData(Canvas canvas);

    protected float px(float x) { return plot.left + (x - xMin) / (xMax - xMin) * plot.width(); }
    protected float py(float y) { return plot.bottom - (y - yMin) / (yMax - yMin) * plot.height(); }
    protected float valueX(float pixelX) { return xMin + (pixelX - plot.left) / plot.width() * (xMax - xMin); }

    /** 1, 2 or 5 times a power of ten, the smallest not below raw. */
    private static float niceStep(float raw) {
        if (raw <= 0 || Float.isNaN(raw)) return 1f;
        double pow = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / pow;
        return (float) ((f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * pow);
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        float dataXMin = mData.getXMin();
        float dataXMax = mData.getXMax();
        xMin = Float.isNaN(xAxis.getAxisMinimum()) ? dataXMin - xSpace() : xAxis.getAxisMinimum();
        xMax = Float.isNaN(xAxis.getAxisMaximum()) ? dataXMax + xSpace() : xAxis.getAxisMaximum();
        if (xMax <= xMin) xMax = xMin + 1f;

        // Only the left axis sets the y range, and the right axis just repeats its labels. In the
        // library each axis has its own range, used by the data sets that depend on it.
        YAxis y = axisLeft;
        boolean autoMin = Float.isNaN(y.getAxisMinimum());
        boolean autoMax = Float.isNaN(y.getAxisMaximum());
        // In the library the y range runs from the data minimum to the data maximum, with 10
        // percent of the range added below and above. This stub starts at zero (or lower for
        // negative values) and rounds both ends out to whole label steps.
        yMin = autoMin ? Math.min(0f, mData.getYMin()) : y.getAxisMinimum();
        yMax = autoMax ? mData.getYMax() : y.getAxisMaximum();
        if (yMax <= yMin) yMax = yMin + 1f;
        float step = niceStep((yMax - yMin) / (y.getLabelCount() - 1));
        if (y.isGranularityEnabled()) step = Math.max(step, y.getGranularity());
        if (autoMin) yMin = (float) Math.floor(yMin / step) * step;
        if (autoMax) {
            // one more step when the highest value would touch the top, so its value text fits
            float top = (float) Math.ceil(yMax / step) * step;
            yMax = top - yMax < step * 0.1f ? top + step : top;
        }
        if (yMax <= yMin) yMax = yMin + step;

        // room for the labels
        float left = yLabelWidth(axisLeft, step);
        float right = yLabelWidth(axisRight, step);
        boolean xTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP || xAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE
                || xAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        boolean xBottom = !xTop || xAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        float xLabelHeight = 0f;
        float xStep = xAxis.isGranularityEnabled() ? Math.max(xAxis.getGranularity(), 1e-6f) : 1f;
        int positions = (int) Math.min(Integer.MAX_VALUE - 1, Math.floor((dataXMax - dataXMin) / xStep) + 1);
        int skip = Math.max(1, (int) Math.ceil(positions / (double) xAxis.getLabelCount()));
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            setText(xAxis.getTextSize(), xAxis.getTextColor());
            int lines = 1;
            for (int i = 0; i < positions; i += skip) {
                String label = xAxis.getValueFormatter().getAxisLabel(dataXMin + i * xStep, xAxis);
                lines = Math.max(lines, label.split("\n").length);
            }
            xLabelHeight = lines * textPaint.getFontSpacing() + dp(4);
        }
        plot.set(content.left + Math.max(left, dp(8)), content.top + (xTop ? xLabelHeight : dp(12)),
                content.right - Math.max(right, dp(8)), content.bottom - (xBottom ? xLabelHeight : dp(4)));
        if (plot.width() <= 0 || plot.height() <= 0) return;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.7f));
        // y grid and labels
        for (int i = 0; i <= 100 && yMin + i * step <= yMax + step / 1000; i++) {
            float v = yMin + i * step;
            float yy = py(v);
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(axisLeft.getGridColor());
                canvas.drawLine(plot.left, yy, plot.right, yy, paint);
            }
            drawYLabel(canvas, axisLeft, v, plot.left - dp(4), yy, Paint.Align.RIGHT);
            drawYLabel(canvas, axisRight, v, plot.right + dp(4), yy, Paint.Align.LEFT);
        }
        // x grid and labels
        for (int i = 0; i < positions; i += skip) {
            float v = dataXMin + i * xStep;
            float xx = px(v);
            if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(xAxis.getGridColor());
                canvas.drawLine(xx, plot.top, xx, plot.bottom, paint);
            }
            if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
                setText(xAxis.getTextSize(), xAxis.getTextColor());
                textPaint.setTextAlign(Paint.Align.CENTER);
                String label = xAxis.getValueFormatter().getAxisLabel(v, xAxis);
                if (xBottom) drawLines(canvas, label, xx, plot.bottom + dp(2) - textPaint.ascent());
                if (xTop) drawLines(canvas, label, xx, plot.top - xLabelHeight + dp(2) - textPaint.ascent());
            }
        }
        // axis lines
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1f));
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            if (xBottom) canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
            if (xTop) canvas.drawLine(plot.left, plot.top, plot.right, plot.top, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            paint.setColor(axisRight.getAxisLineColor());
            canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, paint);
        }
        drawData(canvas);
    }

    private float yLabelWidth(AxisBase axis, float step) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return 0f;
        setText(axis.getTextSize(), axis.getTextColor());
        float w = 0f;
        for (int i = 0; i <= 100 && yMin + i * step <= yMax + step / 1000; i++) {
            w = Math.max(w, textPaint.measureText(axis.getValueFormatter().getAxisLabel(yMin + i * step, axis)));
        }
        return w + dp(8);
    }

    private void drawYLabel(Canvas canvas, AxisBase axis, float value, float x, float y, Paint.Align align) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        setText(axis.getTextSize(), axis.getTextColor());
        textPaint.setTextAlign(align);
        canvas.drawText(axis.getValueFormatter().getAxisLabel(value, axis), x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    /** The value text above a point (below it for negative values). */
    protected void drawValue(Canvas canvas, DataSet<?> set, String text, float x, float y, boolean below) {
        setText(set.getValueTextSize(), set.getValueTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, below ? y + dp(3) - textPaint.ascent() : y - dp(3) - textPaint.descent(), textPaint);
    }

    @Override
    protected Entry entryFor(com.github.mikephil.charting.highlight.Highlight h) {
        if (h.getDataSetIndex() < 0 || h.getDataSetIndex() >= mData.getDataSetCount()) return null;
        for (Entry e : mData.getDataSetByIndex(h.getDataSetIndex()).getEntries()) {
            if (e.getX() == h.getX()) return e;
        }
        return null;
    }
}
