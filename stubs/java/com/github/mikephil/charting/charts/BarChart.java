/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
 * Written from the app's calls (ui/profile, ui/statistics); not the library's code.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** Bars from zero to each entry's y, BarData.getBarWidth() x units wide, entry j in colour j. */
public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected float xSpace() {
        // The library widens the x range by half a bar only after setFitBars(true), and otherwise
        // cuts the outer bars in half; this stub always widens it, by at least 0.5 x units.
        return Math.max(0.5f, mData.getBarWidth() / 2f);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        float base = py(Math.max(yMin, Math.min(0f, yMax)));
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            BarDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float top = py(e.getY());
                float l = px(e.getX() - half);
                float r = px(e.getX() + half);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(j));
                canvas.drawRect(l, Math.min(top, base), r, Math.max(top, base), paint);
                if (highlight != null && highlight.getDataSetIndex() == i && highlight.getX() == e.getX()) {
                    // This is a fixed translucent black. The library paints the highlight with the
                    // data set's own highlight colour and alpha instead.
                    paint.setColor(Color.argb(60, 0, 0, 0));
                    canvas.drawRect(l, Math.min(top, base), r, Math.max(top, base), paint);
                }
                if (set.isDrawValuesEnabled()) {
                    drawValue(canvas, set, set.getValueFormatter().getBarLabel(e), (l + r) / 2, top, e.getY() < 0);
                }
            }
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (x < plot.left || x > plot.right) return null;
        float vx = valueX(x);
        float half = mData.getBarWidth() / 2f;
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            for (BarEntry e : mData.getDataSetByIndex(i).getEntries()) {
                float d = Math.abs(e.getX() - vx);
                if (d <= half && d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    @Override
    protected MPPointF getMarkerPosition(Highlight h, Entry e) {
        return new MPPointF(px(e.getX()), py(e.getY()));
    }
}
