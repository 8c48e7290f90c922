/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
 * Written from the app's calls (ui/profile, ui/statistics); not the library's code.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * One axis per entry, the first pointing up, clockwise; a web of 5 rings from 0 to the largest
 * value; each set a polygon in its colour (filled at alpha 80, 2dp outline). Axis labels come
 * from the x axis formatter (the axis index as value). Taps select nothing.
 */
public class RadarChart extends Chart<RadarData> {
    private final XAxis xAxis = new XAxis();

    public RadarChart(Context context) { super(context); }
    public RadarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public RadarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public XAxis getXAxis() { return xAxis; }

    private static float[] point(float cx, float cy, float r, int i, int n) {
        double a = Math.toRadians(-90 + 360.0 * i / n);
        return new float[]{cx + (float) (Math.cos(a) * r), cy + (float) (Math.sin(a) * r)};
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        int n = 0;
        for (RadarDataSet set : mData.getDataSets()) n = Math.max(n, set.getEntryCount());
        if (n < 3) return;
        setText(xAxis.getTextSize(), xAxis.getTextColor());
        float cx = content.centerX();
        float cy = content.centerY();
        float radius = Math.min(content.width(), content.height()) / 2f - textPaint.getFontSpacing() * 1.5f;
        if (radius <= 0) return;
        float max = Math.max(mData.getYMax(), 1f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(xAxis.getGridColor());
        for (int ring = 1; ring <= 5; ring++) {
            Path web = new Path();
            for (int i = 0; i < n; i++) {
                float[] p = point(cx, cy, radius * ring / 5f, i, n);
                if (i == 0) web.moveTo(p[0], p[1]); else web.lineTo(p[0], p[1]);
            }
            web.close();
            canvas.drawPath(web, paint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            float[] p = point(cx, cy, radius, i, n);
            canvas.drawLine(cx, cy, p[0], p[1], paint);
            float[] l = point(cx, cy, radius + textPaint.getFontSpacing() * 0.8f, i, n);
            canvas.drawText(xAxis.getValueFormatter().getAxisLabel(i, xAxis), l[0], l[1] + textPaint.getTextSize() / 3, textPaint);
        }
        for (RadarDataSet set : mData.getDataSets()) {
            Path shape = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                // Values scale from zero at the centre; the library scales from the y axis
                // minimum, which by default follows the data's smallest value.
                float[] p = point(cx, cy, radius * set.getEntryForIndex(i).getValue() / max, i, n);
                if (i == 0) shape.moveTo(p[0], p[1]); else shape.lineTo(p[0], p[1]);
            }
            shape.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            // Every set is filled at alpha 80 with a 2dp outline; the library fills only when
            // enabled, off by default, at alpha 85, with a 2.5dp line.
            paint.setAlpha(80);
            canvas.drawPath(shape, paint);
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(2));
            canvas.drawPath(shape, paint);
        }
        paint.setStrokeWidth(0f);
        paint.setColor(Color.BLACK);
    }

    /**
     * Taps never select here; the library's radar chart selects by the tap's angle.
     */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) { return null; }

    @Override
    protected Entry entryFor(Highlight h) { return null; }

    @Override
    protected MPPointF getMarkerPosition(Highlight h, Entry e) { return new MPPointF(0f, 0f); }
}
