/*
 * Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting), which no registry here
 * serves: the x labels, one data set and the formatter of the value labels. Written from the app's
 * calls only.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.LargeValueFormatter;

import java.util.List;

public class BarData {

    private final List<String> xVals;
    private final BarDataSet dataSet;
    private LargeValueFormatter valueFormatter;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    /**
     * Only stored here, while MPAndroidChart's version hands the formatter to each data set
     * instead.
     */
    public void setValueFormatter(LargeValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /** The formatter set for the value labels, or null. */
    public LargeValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
