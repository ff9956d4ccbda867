// Stand-in for MPAndroidChart (not served here): the data sets of a bar chart, their bounds and bar width.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the sets and their x and y bounds, which notifyDataChanged recomputes.
 */
public class BarData {
    private final List<IBarDataSet> dataSets;
    private float barWidth = 0.85f;
    private float valueTextSize = 9f;
    private float xMin, xMax, yMin, yMax;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<>() : dataSets;
        notifyDataChanged();
    }

    public List<IBarDataSet> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }
    public IBarDataSet getDataSetByIndex(int index) { return index < 0 || index >= dataSets.size() ? null : dataSets.get(index); }
    public float getBarWidth() { return barWidth; }
    public void setBarWidth(float width) { barWidth = width; }
    public float getValueTextSize() { return valueTextSize; }
    /**
     * Kept once for all sets; MPAndroidChart instead sets the size on each data set.
     */
    public void setValueTextSize(float size) { valueTextSize = size; }
    public float getXMin() { return xMin; }
    public float getXMax() { return xMax; }
    public float getYMin() { return yMin; }
    public float getYMax() { return yMax; }

    public int getEntryCount() {
        int n = 0;
        for (IBarDataSet set : dataSets) n += set.getEntryCount();
        return n;
    }

    /** Recomputes the bounds after entries changed. */
    public void notifyDataChanged() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (IBarDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                float low = 0f, high = 0f;
                if (e.isStacked()) {
                    for (float v : e.getYVals()) if (v < 0) low += v; else high += v;
                } else {
                    low = high = e.getY();
                }
                yMin = Math.min(yMin, low);
                yMax = Math.max(yMax, high);
            }
        }
        if (xMin > xMax) xMin = xMax = yMin = yMax = 0f;
    }
}
