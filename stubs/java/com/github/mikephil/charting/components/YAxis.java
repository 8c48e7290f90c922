/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
 * Written from the app's calls (ui/profile, ui/statistics); not the library's code.
 */
package com.github.mikephil.charting.components;

/** A y axis, on the left or the right of the plot. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public YAxis(AxisDependency side) {
    }
}
