/*
 * Stand-in for MPAndroidChart's LargeValueFormatter (com.github.mikephil.charting), which no
 * registry here serves: names a value with at most three significant digits and a suffix for
 * thousands, millions, billions and trillions, e.g. 1500 as "1.5k" and 2000000 as "2m". Written
 * from the app's calls only.
 */
package com.github.mikephil.charting.formatter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LargeValueFormatter {

    private static final String[] SUFFIX = {"", "k", "m", "b", "t"};

    /**
     * Takes only the value, while MPAndroidChart's version also takes the entry, data set index
     * and view port handler.
     */
    public String getFormattedValue(float value) {
        double v = value;
        int group = 0;
        while (Math.abs(v) >= 1000 && group < SUFFIX.length - 1) {
            v /= 1000;
            group++;
        }
        String text = format(v);
        // Rounding can reach the next group, e.g. 999999 gives "1000k"
        if (Math.abs(Double.parseDouble(text)) >= 1000 && group < SUFFIX.length - 1) {
            v /= 1000;
            group++;
            text = format(v);
        }
        return text + SUFFIX[group];
    }

    private static String format(double v) {
        double abs = Math.abs(v);
        DecimalFormat format = new DecimalFormat(abs >= 100 ? "0" : abs >= 10 ? "0.#" : "0.##",
                DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(v);
    }
}
