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
import android.util.AttributeSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** Each data set as a line through its entries (in list order), with circles and values. */
public class LineChart extends BarLineChartBase<LineData> {
    /**
     * The highlight lines always take this colour; in the library they take the data set's
     * highlight colour, which only defaults to it.
     */
    private static final int HIGHLIGHT_COLOR = Color.rgb(255, 187, 115);

    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected float xSpace() {
        float range = mData.getXMax() - mData.getXMin();
        return range > 0 ? range * 0.03f : 0.5f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            int n = set.getEntryCount();
            if (n == 0) continue;
            float[] xs = new float[n];
            float[] ys = new float[n];
            for (int j = 0; j < n; j++) {
                Entry e = set.getEntryForIndex(j);
                xs[j] = px(e.getX());
                ys[j] = py(e.getY());
            }
            Path path = linePath(set, xs, ys);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, paint);
            if (highlight != null && highlight.getDataSetIndex() == i && highlightEntry != null && set.isDrawHighlightIndicators()) {
                paint.setColor(HIGHLIGHT_COLOR);
                paint.setStrokeWidth(dp(set.getHighlightLineWidth()));
                float hx = px(highlightEntry.getX());
                float hy = py(highlightEntry.getY());
                canvas.drawLine(hx, plot.top, hx, plot.bottom, paint);
                canvas.drawLine(plot.left, hy, plot.right, hy, paint);
            }
            for (int j = 0; j < n; j++) {
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor());
                    // Circles are solid in one circle colour; the library by default cuts a white
                    // hole in each circle and can give each entry its own circle colour.
                    canvas.drawCircle(xs[j], ys[j], dp(set.getCircleRadius()), paint);
                }
                if (set.isDrawValuesEnabled()) {
                    Entry e = set.getEntryForIndex(j);
                    drawValue(canvas, set, set.getValueFormatter().getPointLabel(e), xs[j],
                            ys[j] - (set.isDrawCirclesEnabled() ? dp(set.getCircleRadius()) : 0f), false);
                }
            }
        }
    }

    private static Path linePath(LineDataSet set, float[] xs, float[] ys) {
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        float k = set.getCubicIntensity();
        for (int j = 1; j < xs.length; j++) {
            switch (set.getMode()) {
                case STEPPED:
                    path.lineTo(xs[j], ys[j - 1]);
                    path.lineTo(xs[j], ys[j]);
                    break;
                case CUBIC_BEZIER: {
                    // control points follow the direction from the previous to the next point
                    int before = Math.max(j - 2, 0);
                    int after = Math.min(j + 1, xs.length - 1);
                    path.cubicTo(xs[j - 1] + (xs[j] - xs[before]) * k, ys[j - 1] + (ys[j] - ys[before]) * k,
                            xs[j] - (xs[after] - xs[j - 1]) * k, ys[j] - (ys[after] - ys[j - 1]) * k, xs[j], ys[j]);
                    break;
                }
                case HORIZONTAL_BEZIER: {
                    float mid = (xs[j - 1] + xs[j]) / 2;
                    path.cubicTo(mid, ys[j - 1], mid, ys[j], xs[j], ys[j]);
                    break;
                }
                default:
                    path.lineTo(xs[j], ys[j]);
            }
        }
        return path;
    }

    /** The entry nearest in x to the tap; among equal x, the one nearest in y. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        // Any tap selects the nearest entry however far off it lies; the library selects nothing
        // beyond its maximum highlight distance, 500dp by default.
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            for (Entry e : mData.getDataSetByIndex(i).getEntries()) {
                float dx = Math.abs(px(e.getX()) - x);
                float dy = Math.abs(py(e.getY()) - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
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
