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
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import java.util.List;

/**
 * Slices clockwise from the top, slice j in colour j, each labelled with its value (or percent)
 * through the formatter's getPieLabel and its entry label; a hole with centre text.
 * The selected slice moves outwards.
 */
public class PieChart extends Chart<PieData> {
    /**
     * Slices always start at the top and never turn; the library's pie also starts at 270 degrees
     * but can be rotated by dragging, which is on by default.
     */
    private static final float START_ANGLE = 270f;
    private static final float HOLE_RADIUS_PERCENT = 50f;
    private String centerText = "";
    private static final float CENTER_TEXT_SIZE = 12f; // dp
    private boolean drawEntryLabels = true;
    private static final float ENTRY_LABEL_TEXT_SIZE = 13f; // dp
    private float cx, cy, radius;

    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setCenterText(CharSequence text) { centerText = text != null ? text.toString() : ""; }
    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData.getDataSet();
        for (int j = 0; j < set.getEntryCount(); j++) {
            String label = set.getEntryForIndex(j).getLabel();
            if (label == null) continue;
            labels.add(label);
            colors.add(set.getColor(j));
        }
    }

    private float sweep(PieEntry e, float total) {
        return total > 0 ? e.getValue() / total * 360f : 0f;
    }

    private float holeRadius() {
        return radius * HOLE_RADIUS_PERCENT / 100f;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        PieDataSet set = mData.getDataSet();
        float total = mData.getYValueSum();
        float shift = dp(6);
        cx = content.centerX();
        cy = content.centerY();
        radius = Math.min(content.width(), content.height()) / 2f - shift;
        if (radius <= 0) return;
        float labelRadius = (radius + holeRadius()) / 2f;
        float angle = START_ANGLE;
        paint.setStyle(Paint.Style.FILL);
        for (int j = 0; j < set.getEntryCount(); j++) {
            float sweep = sweep(set.getEntryForIndex(j), total);
            double mid = Math.toRadians(angle + sweep / 2f);
            float off = highlight != null && (int) highlight.getX() == j ? shift : 0f;
            float ox = cx + (float) Math.cos(mid) * off;
            float oy = cy + (float) Math.sin(mid) * off;
            paint.setColor(set.getColor(j));
            canvas.drawArc(new RectF(ox - radius, oy - radius, ox + radius, oy + radius), angle, sweep, true, paint);
            angle += sweep;
        }
        paint.setColor(Color.WHITE);
        // Only the solid hole is drawn; the library by default also draws a translucent ring
        // around it, out to 55 percent of the radius.
        canvas.drawCircle(cx, cy, holeRadius(), paint);
        angle = START_ANGLE;
        for (int j = 0; j < set.getEntryCount(); j++) {
            PieEntry e = set.getEntryForIndex(j);
            float sweep = sweep(e, total);
            double mid = Math.toRadians(angle + sweep / 2f);
            float lx = cx + (float) Math.cos(mid) * labelRadius;
            float ly = cy + (float) Math.sin(mid) * labelRadius;
            angle += sweep;
            if (sweep <= 0f) continue;
            boolean withLabel = drawEntryLabels && e.getLabel() != null;
            if (set.isDrawValuesEnabled()) {
                float value = e.getValue();
                setText(set.getValueTextSize(), set.getValueTextColor());
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(set.getValueFormatter().getPieLabel(value, e), lx, withLabel ? ly : ly + textPaint.getTextSize() / 2, textPaint);
            }
            if (withLabel) {
                setText(ENTRY_LABEL_TEXT_SIZE, Color.WHITE);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(e.getLabel(), lx, ly + textPaint.getFontSpacing(), textPaint);
            }
        }
        if (!centerText.isEmpty()) {
            setText(CENTER_TEXT_SIZE, Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            int lines = centerText.split("\n").length;
            drawLines(canvas, centerText, cx, cy - (lines - 1) * textPaint.getFontSpacing() / 2 - (textPaint.ascent() + textPaint.descent()) / 2);
        }
    }

    /** The slice under the point, between the hole and the rim; x of the highlight is the slice index. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float dx = x - cx;
        float dy = y - cy;
        double distance = Math.hypot(dx, dy);
        // A tap inside the hole selects nothing here; the library only checks that the tap lies
        // within the radius and picks the slice by angle even in the hole.
        if (distance > radius || distance < holeRadius()) return null;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        angle = ((angle - START_ANGLE) % 360f + 360f) % 360f;
        PieDataSet set = mData.getDataSet();
        float total = mData.getYValueSum();
        float start = 0f;
        for (int j = 0; j < set.getEntryCount(); j++) {
            float sweep = sweep(set.getEntryForIndex(j), total);
            if (angle >= start && angle < start + sweep) return new Highlight(j, set.getEntryForIndex(j).getValue(), 0);
            start += sweep;
        }
        return null;
    }

    @Override
    protected Entry entryFor(Highlight h) {
        int j = (int) h.getX();
        PieDataSet set = mData.getDataSet();
        return j >= 0 && j < set.getEntryCount() ? set.getEntryForIndex(j) : null;
    }

    @Override
    protected MPPointF getMarkerPosition(Highlight h, Entry e) {
        PieDataSet set = mData.getDataSet();
        float total = mData.getYValueSum();
        float angle = START_ANGLE;
        for (int j = 0; j < (int) h.getX(); j++) angle += sweep(set.getEntryForIndex(j), total);
        double mid = Math.toRadians(angle + sweep((PieEntry) e, total) / 2f);
        float r = radius * 0.75f;
        return new MPPointF(cx + (float) Math.cos(mid) * r, cy + (float) Math.sin(mid) * r);
    }
}
