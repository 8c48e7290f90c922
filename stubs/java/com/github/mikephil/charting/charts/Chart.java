/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
 * Written from the app's calls (ui/profile, ui/statistics); not the library's code.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the chart views: holds the data, draws the legend, the description, the "no data"
 * text and the marker, and turns a tap into a selected value (a second tap on it clears it).
 * Subclasses draw the data and find the value under a point.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final float density;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Highlight highlight;
    protected Entry highlightEntry;
    private final RectF content = new RectF();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private MarkerView marker;
    private String noDataText = "No chart data available.";

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        select(null);
        invalidate();
    }

    public T getData() { return mData; }

    /** Drops the data; the chart shows the "no data" text. */
    public void clear() {
        setData(null);
    }

    public boolean isEmpty() { return mData == null || mData.getEntryCount() == 0; }

    /** Values are read at each drawing, so a changed data object only needs a redraw. */
    public void notifyDataSetChanged() {
        if (highlight != null) select(highlight);
        invalidate();
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public MarkerView getMarker() { return marker; }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
        if (marker != null) marker.setChartView(this);
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    protected float dp(float value) { return value * density; }

    protected void setText(float sizeDp, int color) {
        textPaint.setTextSize(dp(sizeDp));
        textPaint.setColor(color);
    }

    /** Draws text that may hold several lines, the first line's baseline at y. */
    protected void drawLines(Canvas canvas, String text, float x, float y) {
        float lineHeight = textPaint.getFontSpacing();
        for (String line : text.split("\n")) {
            canvas.drawText(line, x, y, textPaint);
            y += lineHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            setText(12f, Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        content.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        drawLegend(canvas, content);
        drawDescription(canvas, content);
        drawChart(canvas, content);
        if (marker != null && highlight != null && highlightEntry != null) {
            MPPointF p = getMarkerPosition(highlight, highlightEntry);
            marker.draw(canvas, p.x, p.y);
        }
    }

    /** Legend entries: by default one per data set, in its first colour. */
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() == null) continue;
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }

    /** Draws the legend in rows at the bottom and takes their room from the content. */
    private void drawLegend(Canvas canvas, RectF content) {
        if (!legend.isEnabled()) return;
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegend(labels, colors);
        if (labels.isEmpty()) return;
        setText(legend.getTextSize(), legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float box = textPaint.getTextSize() * 0.8f;
        float gap = dp(6);
        float rowHeight = textPaint.getFontSpacing();
        List<float[]> positions = new ArrayList<>();
        float x = content.left;
        int rows = 1;
        for (String label : labels) {
            float w = box + gap / 2 + textPaint.measureText(label);
            if (x > content.left && x + w > content.right) {
                x = content.left;
                rows++;
            }
            positions.add(new float[]{x, rows - 1});
            x += w + gap * 2;
        }
        float top = content.bottom - rows * rowHeight;
        for (int i = 0; i < labels.size(); i++) {
            float[] p = positions.get(i);
            float rowTop = top + p[1] * rowHeight;
            float boxTop = rowTop + (rowHeight - box) / 2;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.get(i));
            canvas.drawRect(p[0], boxTop, p[0] + box, boxTop + box, paint);
            canvas.drawText(labels.get(i), p[0] + box + gap / 2, rowTop + rowHeight - textPaint.descent(), textPaint);
        }
        content.bottom = top - dp(4);
    }

    private void drawDescription(Canvas canvas, RectF content) {
        if (!description.isEnabled() || description.getText().isEmpty()) return;
        setText(description.getTextSize(), description.getTextColor());
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), content.right, content.bottom - textPaint.descent(), textPaint);
        content.bottom -= textPaint.getFontSpacing();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEmpty()) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            select(h != null && h.equals(highlight) ? null : h);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void select(Highlight h) {
        Entry e = h != null && mData != null ? entryFor(h) : null;
        highlight = e != null ? h : null;
        highlightEntry = e;
        if (e != null && marker != null) marker.refreshContent(e, h);
        invalidate();
    }

    /** Draws the data (and axes) into the given area. */
    protected abstract void drawChart(Canvas canvas, RectF content);

    /** The value under a point of the last drawing, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** The entry a highlight stands for in the current data, or null. */
    protected abstract Entry entryFor(Highlight h);

    /** Where the marker for this entry points, in pixels. */
    protected abstract MPPointF getMarkerPosition(Highlight h, Entry e);
}
