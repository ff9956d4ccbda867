// Stand-in for MPAndroidChart (not served here): what the chart reads from a set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    String getLabel();
    int getEntryCount();
    BarEntry getEntryForIndex(int index);
    /** Colour of the index-th drawn bar or stack segment, cycling through the set's colours. */
    int getColor(int index);
    boolean isDrawValuesEnabled();
    boolean isDrawIconsEnabled();
}
