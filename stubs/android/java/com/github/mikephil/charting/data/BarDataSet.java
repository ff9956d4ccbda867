// Stand-in for MPAndroidChart (not served here): a labelled list of bars with their colours.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private List<BarEntry> values;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true, drawIcons = true;

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values == null ? new ArrayList<>() : values;
        this.label = label;
        colors.add(0xFF8CEAFF);
    }

    public void setValues(List<BarEntry> values) { this.values = values == null ? new ArrayList<>() : values; }
    public List<BarEntry> getValues() { return values; }
    public List<Integer> getColors() { return colors; }
    public void setColors(List<Integer> colors) { this.colors = colors == null ? new ArrayList<>() : colors; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    /**
     * The chart here never draws entry icons, so this flag has no visible effect, unlike in
     * MPAndroidChart.
     */
    public void setDrawIcons(boolean enabled) { drawIcons = enabled; }

    @Override public String getLabel() { return label; }
    @Override public int getEntryCount() { return values.size(); }
    @Override public BarEntry getEntryForIndex(int index) { return values.get(index); }
    @Override public boolean isDrawValuesEnabled() { return drawValues; }
    @Override public boolean isDrawIconsEnabled() { return drawIcons; }

    @Override
    public int getColor(int index) {
        return colors.isEmpty() ? 0xFF8CEAFF : colors.get(index % colors.size());
    }
}
