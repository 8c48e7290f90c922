/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
 * Written from the app's calls (ui/profile, ui/statistics); not the library's code.
 */
package com.github.mikephil.charting.data;

/** One value on a radar axis (kept as y); the axis is the entry's index in its set. */
public class RadarEntry extends Entry {
    public RadarEntry(float value) {
        super(0f, value);
    }

    public float getValue() { return getY(); }
}
