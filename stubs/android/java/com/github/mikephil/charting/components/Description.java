// Stand-in for MPAndroidChart (not served here): the chart's description (drawn by nobody here; the app disables it).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
