/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting), which no registry here
 * serves: the app turns the legend off, and the chart draws none. Written from the app's calls only.
 */
package com.github.mikephil.charting.components;

public class Legend {

    /**
     * Stores nothing, unlike MPAndroidChart.
     */
    public void setEnabled(boolean enabled) {
    }
}
