// Stand-in for MPAndroidChart (not served here): one bar, a single value or a stack of values.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class BarEntry {
    private final float x;
    private final float y;
    private final float[] yVals;
    private final Drawable icon;

    public BarEntry(float x, float y) { this(x, y, null); }

    public BarEntry(float x, float y, Drawable icon) {
        this.x = x;
        this.y = y;
        this.yVals = null;
        this.icon = icon;
    }

    public BarEntry(float x, float[] vals) {
        this.x = x;
        this.yVals = vals;
        this.icon = null;
        float sum = 0f;
        if (vals != null) for (float v : vals) sum += v;
        this.y = sum;
    }

    public float getX() { return x; }
    /** The value, or the stack's sum. */
    public float getY() { return y; }
    /** The stack's values, or null for a single value. */
    public float[] getYVals() { return yVals; }
    public boolean isStacked() { return yVals != null; }
    public Drawable getIcon() { return icon; }
}
