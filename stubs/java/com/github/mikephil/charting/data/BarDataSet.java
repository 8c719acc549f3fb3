/*
 * Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting), which no registry here
 * serves: the bars' entries and the bar colours, which alternate from bar to bar when
 * more than one is given. Written from the app's calls only.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

    private final List<BarEntry> entries;
    private int[] colors = {Color.rgb(140, 234, 255)};

    /**
     * Drops the label, which MPAndroidChart keeps and shows in the legend.
     */
    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<BarEntry>() : entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    /** The colour of the bar at the given position. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
