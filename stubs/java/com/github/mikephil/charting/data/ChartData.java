/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
 * Written from the app's calls (ui/profile, ui/statistics); not the library's code.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** All the series a chart shows; min and max are computed from them on each call. */
public abstract class ChartData<S extends DataSet<? extends Entry>> {
    private final List<S> dataSets;

    @SafeVarargs
    protected ChartData(S... dataSets) {
        this(Arrays.asList(dataSets));
    }

    protected ChartData(List<S> dataSets) {
        // The list is copied, so later changes to the caller's list are not seen; MPAndroidChart
        // keeps the list it is given.
        this.dataSets = new ArrayList<>(dataSets);
    }

    public List<S> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }
    /**
     * An index out of range throws here; MPAndroidChart returns null instead.
     */
    public S getDataSetByIndex(int index) { return dataSets.get(index); }

    public int getEntryCount() {
        int n = 0;
        for (S s : dataSets) n += s.getEntryCount();
        return n;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        for (S s : dataSets) s.setValueFormatter(formatter);
    }

    public void setValueTextSize(float sizeDp) {
        for (S s : dataSets) s.setValueTextSize(sizeDp);
    }

    public void setValueTextColor(int color) {
        for (S s : dataSets) s.setValueTextColor(color);
    }

    public void setDrawValues(boolean enabled) {
        for (S s : dataSets) s.setDrawValues(enabled);
    }

    public float getYMin() {
        float m = Float.MAX_VALUE;
        for (S s : dataSets) if (s.getEntryCount() > 0) m = Math.min(m, s.getYMin());
        return m;
    }

    public float getYMax() {
        float m = -Float.MAX_VALUE;
        for (S s : dataSets) if (s.getEntryCount() > 0) m = Math.max(m, s.getYMax());
        return m;
    }

    public float getXMin() {
        float m = Float.MAX_VALUE;
        for (S s : dataSets) if (s.getEntryCount() > 0) m = Math.min(m, s.getXMin());
        return m;
    }

    public float getXMax() {
        float m = -Float.MAX_VALUE;
        for (S s : dataSets) if (s.getEntryCount() > 0) m = Math.max(m, s.getXMax());
        return m;
    }
}
