// Stand-in for MPAndroidChart (not served here): a View that keeps the chart settings and draws bars, values and x labels.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws everything from onDraw on a plain View: the legend, x labels and axis line, then the bars
 * and value labels scaled into the padded area, with animateY rescaling bar heights through
 * phaseY. Unlike MPAndroidChart, it draws no y axes, grid lines or description and handles no
 * touch, so the zoom and touch settings are only stored.
 */
public abstract class BarLineChartBase<T extends BarData> extends View {
    private static final ValueFormatter VALUES = new ValueFormatter() { };
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private T data;
    private int maxVisibleCount = 100;
    private boolean drawGridBackground, pinchZoom, doubleTapToZoom = true, touchEnabled = true;
    private float phaseY = 1f;
    protected boolean drawBarShadow, drawValueAboveBar = true, fitBars;

    public BarLineChartBase(Context context) { this(context, null); }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public T getData() { return data; }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Recomputes the data's bounds and redraws. */
    public void notifyDataSetChanged() {
        if (data != null) data.notifyDataChanged();
        invalidate();
    }

    /** Value labels are drawn only while the chart holds fewer entries than this. */
    public void setMaxVisibleValueCount(int count) { maxVisibleCount = count; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public boolean isTouchEnabled() { return touchEnabled; }

    /** Grows the bars from the base to their values over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** True where the bars run from left to right and the x axis is vertical. */
    protected boolean isHorizontal() { return false; }

    private float px(float dp) { return dp * density; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + px(8), top = getPaddingTop() + px(8);
        float right = getWidth() - getPaddingRight() - px(8), bottom = getHeight() - getPaddingBottom() - px(8);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (data == null || data.getEntryCount() == 0) return;
        boolean horizontal = isHorizontal();
        paint.setTextSize(px(xAxis.getTextSize()));
        float labelHeight = paint.getFontSpacing();
        if (legend.isEnabled()) {
            // Only TOP is told apart from the rest, so CENTER acts as BOTTOM, and the legend
            // always starts at the left edge; MPAndroidChart also honours CENTER, the horizontal
            // alignment, the orientation and drawInside.
            float legendY = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? top + labelHeight : bottom;
            drawLegend(canvas, left, legendY);
            if (legendY == bottom) bottom -= labelHeight + px(4); else top += labelHeight + px(4);
        }

        // x range: one slot per whole x, or just the bars' width when fitting bars.
        float pad = fitBars ? data.getBarWidth() / 2f : 0.5f;
        float xMin = data.getXMin() - pad, xMax = data.getXMax() + pad;
        // y range: the left axis' minimum (or the data's, down to 0), and spaceTop percent above the top.
        float yMin = axisLeft.hasAxisMinimum() ? axisLeft.getAxisMinimum() : Math.min(0f, data.getYMin());
        float yMax = Math.max(data.getYMax(), yMin);
        yMax += (yMax - yMin) * axisLeft.getSpaceTop() / 100f;
        if (yMax <= yMin) yMax = yMin + 1f;

        // x labels: below the plot (vertical bars) or left of it (horizontal bars).
        float step = Math.max(xAxis.getGranularity(), 1e-3f);
        int most = Math.max(xAxis.getLabelCount(), data.getDataSetByIndex(0).getEntryCount());
        if ((xMax - xMin) / step > most) step *= (float) Math.ceil((xMax - xMin) / step / most);
        boolean labels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        if (labels) {
            if (horizontal) {
                float widest = 0f;
                for (float x = first(xMin, step); x <= xMax; x += step) widest = Math.max(widest, paint.measureText(label(x)));
                left += widest + px(4);
            } else {
                // The labels always go below the plot here, whatever XAxis.setPosition says;
                // MPAndroidChart places them by that position, on top by default.
                bottom -= labelHeight + px(2);
            }
        }
        float w = right - left, h = bottom - top;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(px(1));
        if (labels) {
            paint.setTextAlign(horizontal ? Paint.Align.RIGHT : Paint.Align.CENTER);
            for (float x = first(xMin, step); x <= xMax; x += step) {
                float pos = (x - xMin) / (xMax - xMin);
                if (horizontal) canvas.drawText(label(x), left - px(4), bottom - pos * h + labelHeight / 3f, paint);
                else canvas.drawText(label(x), left + pos * w, bottom + labelHeight, paint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            if (horizontal) canvas.drawLine(left, top, left, bottom, paint);
            else canvas.drawLine(left, bottom, right, bottom, paint);
        }

        // Bars: colour i goes to the i-th bar or stack segment drawn from the set.
        paint.setTextSize(px(data.getValueTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        boolean values = data.getEntryCount() < maxVisibleCount;
        float half = data.getBarWidth() / 2f;
        for (IBarDataSet set : data.getDataSets()) {
            int colorIndex = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                // Entry icons are never drawn here, even with isDrawIconsEnabled on, unlike
                // MPAndroidChart.
                float[] parts = e.isStacked() ? e.getYVals() : new float[]{e.getY()};
                float base = Math.max(yMin, 0f);
                if (drawBarShadow) {
                    paint.setColor(Color.argb(40, 0, 0, 0));
                    bar(canvas, e.getX() - half, e.getX() + half, yMin, yMax, xMin, xMax, yMin, yMax, left, bottom, w, h);
                }
                // Each segment starts where the previous one ended, so a negative segment is drawn
                // back over the running total; MPAndroidChart stacks negative segments downward
                // from zero.
                for (float part : parts) {
                    float end = base + part * phaseY;
                    paint.setColor(set.getColor(colorIndex++));
                    bar(canvas, e.getX() - half, e.getX() + half, base, end, xMin, xMax, yMin, yMax, left, bottom, w, h);
                    base = end;
                }
                if (values && set.isDrawValuesEnabled()) {
                    String text = VALUES.getFormattedValue(e.getY());
                    float xPos = (e.getX() - xMin) / (xMax - xMin), yPos = (base - yMin) / (yMax - yMin);
                    float gap = drawValueAboveBar ? px(4) : -px(4);
                    paint.setColor(drawValueAboveBar ? Color.DKGRAY : Color.WHITE);
                    if (horizontal) {
                        paint.setTextAlign(drawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
                        canvas.drawText(text, left + yPos * w + gap, bottom - xPos * h + labelHeight / 3f, paint);
                    } else {
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(text, left + xPos * w, bottom - yPos * h - (drawValueAboveBar ? gap : gap - labelHeight), paint);
                    }
                }
            }
        }
    }

    private void bar(Canvas canvas, float x0, float x1, float y0, float y1, float xMin, float xMax,
                     float yMin, float yMax, float left, float bottom, float w, float h) {
        float a = (x0 - xMin) / (xMax - xMin), b = (x1 - xMin) / (xMax - xMin);
        float c = (Math.min(y0, y1) - yMin) / (yMax - yMin), d = (Math.max(y0, y1) - yMin) / (yMax - yMin);
        if (isHorizontal()) rect.set(left + c * w, bottom - b * h, left + d * w, bottom - a * h);
        else rect.set(left + a * w, bottom - d * h, left + b * w, bottom - c * h);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    }

    private void drawLegend(Canvas canvas, float x, float baseline) {
        paint.setTextSize(px(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        float form = px(legend.getFormSize());
        for (IBarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor(0));
            canvas.drawRect(x, baseline - form, x + form, baseline, paint);
            x += form + px(4);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(set.getLabel()), x, baseline, paint);
            x += paint.measureText(String.valueOf(set.getLabel())) + px(legend.getXEntrySpace());
        }
        paint.setTextSize(px(xAxis.getTextSize()));
    }

    private static float first(float min, float step) {
        return (float) Math.ceil(min / step) * step;
    }

    private String label(float x) {
        String s = xAxis.getValueFormatter().getAxisLabel(x, xAxis);
        return s == null ? "" : s;
    }
}
