/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
 * Written from the app's calls (ui/profile, ui/statistics); not the library's code.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.formatter.ValueFormatter;
import java.util.ArrayList;
import java.util.List;

/** A labelled series of entries with its colours and value-text settings. */
public abstract class DataSet<E extends Entry> {
    private final List<E> entries;
    private String label;
    private List<Integer> colors = new ArrayList<>();
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 9f; // dp
    private ValueFormatter valueFormatter;
    private boolean drawValues = true;

    public DataSet(List<E> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<E> getEntries() { return entries; }
    public int getEntryCount() { return entries.size(); }
    public E getEntryForIndex(int index) { return entries.get(index); }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    public List<Integer> getColors() { return colors; }
    public void setColors(List<Integer> colors) {
        // The list is copied and an empty one becomes a single grey colour; MPAndroidChart keeps
        // the given list as it is.
        this.colors = new ArrayList<>(colors);
        if (this.colors.isEmpty()) this.colors.add(Color.GRAY);
    }
    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }
    public int getColor() { return colors.get(0); }
    /** Colours repeat when there are more entries than colours. */
    public int getColor(int index) { return colors.get(index % colors.size()); }

    public int getValueTextColor() { return valueTextColor; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public float getValueTextSize() { return valueTextSize; }
    /**
     * The size is stored as given; MPAndroidChart converts it from dp to pixels here.
     */
    public void setValueTextSize(float sizeDp) { valueTextSize = sizeDp; }
    /** Without a formatter of its own the set uses the plain one of ValueFormatter. */
    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) valueFormatter = new ValueFormatter() { };
        return valueFormatter;
    }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public boolean isDrawValuesEnabled() { return drawValues; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    /**
     * The bound is computed on each call; MPAndroidChart caches its bounds and refreshes them
     * through calcMinMax.
     */
    public float getYMin() {
        float m = Float.MAX_VALUE;
        for (E e : entries) m = Math.min(m, e.getY());
        return m;
    }

    public float getYMax() {
        float m = -Float.MAX_VALUE;
        for (E e : entries) m = Math.max(m, e.getY());
        return m;
    }

    public float getXMin() {
        float m = Float.MAX_VALUE;
        for (E e : entries) m = Math.min(m, e.getX());
        return m;
    }

    public float getXMax() {
        float m = -Float.MAX_VALUE;
        for (E e : entries) m = Math.max(m, e.getX());
        return m;
    }
}
