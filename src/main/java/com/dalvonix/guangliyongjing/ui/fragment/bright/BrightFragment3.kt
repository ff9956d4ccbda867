/*
 * Listens for a swim-detail JSON string on the main thread, parses it with Gson and adds up
 * segment lengths into six per-stroke totals, keeping the largest of them in distanceMax. The
 * totals and unit are then shown as two text labels and, through initChart, as a horizontal bar
 * chart with one bar per nonzero total. Each bar gets an x position from the running counter
 * order, a color from barColors at the same index and a name in orderMap under that same position,
 * which MineChartXAxisValue2 is given as the x-axis formatter. The handler calls requireView, so
 * it needs the fragment's view to exist when an event arrives.
 */
package com.dalvonix.guangliyongjing.ui.fragment.bright

import android.graphics.Color
import android.graphics.RectF
import android.os.Bundle
import android.widget.TextView
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.SwimDetailBean
import com.dalvonix.guangliyongjing.chart.MineChartXAxisValue2
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.gson.Gson
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BrightFragment3 : BaseFragment() {

    /**
     * Per-stroke totals: the post labels FR, BK, MX, DR, BR and BT feed distance1 to distance6 in
     * that order, and initChart pairs each with chartColor1 to chartColor6 of the same number.
     */
    private var distance1 = 0
    private var distance2 = 0
    private var distance3 = 0
    private var distance4 = 0
    private var distance5 = 0
    private var distance6 = 0
    /**
     * Largest of the six totals, shown in tvMax; stays 0 when every total is 0.
     */
    private var distanceMax = 0
    /**
     * x position of the next bar, raised by 1 before each bar is added, so the first bar of a new
     * fragment sits at x = 1, the next at x = 2, and so on.
     */
    private var order = 0f
    /**
     * Parallel to values: barColors[i] colors the bar values[i], so the two are always filled and
     * cleared together.
     */
    private var barColors: MutableList<Int> = ArrayList<Int>()

    private var chartColor1 = Color.rgb(72, 211, 151)
    private var chartColor2 = Color.rgb(60, 129, 207)
    private var chartColor3 = Color.rgb(145, 93, 198)
    private var chartColor4 = Color.rgb(101, 195, 214)
    private var chartColor5 = Color.rgb(62, 217, 221)
    private var chartColor6 = Color.rgb(250, 82, 82)
    private val mOnValueSelectedRectF = RectF()
    /**
     * Suffix for both distance labels; it starts as "m" and is kept when an event has no segments.
     */
    private var unit = "m"


    /**
     * Bar entries rebuilt by initChart and handed to the chart's single data set.
     */
    private var values: ArrayList<BarEntry> = ArrayList()
    /**
     * Maps a bar's x position to the stroke name shown beside it on the x axis.
     */
    private var orderMap: MutableMap<Float, String> = mutableMapOf()

    // Sums the swum distance per stroke type and shows the largest total
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwimDetail(json: String) {
        // The totals and distanceMax are fields, reset here so each event shows only its own record.
        if (json.isNotEmpty()) {
            distance1 = 0; distance2 = 0; distance3 = 0; distance4 = 0; distance5 = 0; distance6 = 0
            distanceMax = 0
            val bean: SwimDetailBean = Gson().fromJson(json, SwimDetailBean::class.java)
            val segments = bean.data.info.data_arrs
            // Unit comes from the first row only; an empty data_arrs keeps the last unit.
            unit = segments.firstOrNull()?.unit ?: unit
            for (segment in segments) {
                val post = segment.post
                val length = segment.length.toInt()
                // A post that matches none of the six labels, such as a rest row, falls through
                // the when and adds nothing to any total.
                when (post.toString()) {
                    "BK仰泳" -> distance2 += length
                    "BR蛙泳" -> distance5 += length
                    "BT蝶泳" -> distance6 += length
                    "DR训练" -> distance4 += length
                    "FR自由泳" -> distance1 += length
                    "MX混合泳" -> distance3 += length
                }
            }
            // Pairwise maximum over the six totals: with totals 300, 0, 150, 0, 100 and 0, only
            // the first check changes distanceMax, leaving it at 300.
            if (distanceMax < distance1) {
                distanceMax = distance1
            }
            if (distanceMax < distance2) {
                distanceMax = distance2
            }
            if (distanceMax < distance3) {
                distanceMax = distance3
            }
            if (distanceMax < distance4) {
                distanceMax = distance4
            }
            if (distanceMax < distance5) {
                distanceMax = distance5
            }
            if (distanceMax < distance6) {
                distanceMax = distance6
            }

            // The left label is always "0" plus the unit and the right one is the maximum, e.g.
            // "300m", so together they give the range the bars cover.
            requireView().findViewById<TextView>(R.id.tvMix).setText("0" + unit)
            requireView().findViewById<TextView>(R.id.tvMax).setText(distanceMax.toString() + unit)

            // Must run after the totals above are set, since initChart reads distance1 to
            // distance6 to decide which bars to draw.
            initChart()
        }
    }


    /**
     * Bars are added in the fixed order FR, BK, MX, DR, BR, BT and zero totals are skipped; e.g.
     * FR 200 and BR 100 give two entries, FR first and BR second. Clearing values and barColors
     * first keeps a repeated event from stacking old bars onto the new ones.
     */
    private fun initChart() {
        values.clear()
        barColors.clear()
        if (distance1 != 0) {
            order += (1F)
            orderMap[order] = "自由泳"
            // Every entry carries an icon drawable, but setDrawIcons(false) below keeps the icons
            // from being drawn.
            val entry = BarEntry(order, distance1.toFloat(), resources.getDrawable(R.mipmap.sc_icon))
            values.add(entry)
            barColors.add(chartColor1)
        }

        if (distance2 != 0) {
            order += (1F)
            orderMap[order] = "仰泳"
            val entry = BarEntry(order, distance2.toFloat(), resources.getDrawable(R.mipmap.sc_icon))
            values.add(entry)
            barColors.add(chartColor2)
        }

        if (distance3 != 0) {
            order += (1F)
            orderMap[order] = "混合泳"
            val entry = BarEntry(order, distance3.toFloat(), resources.getDrawable(R.mipmap.sc_icon))
            values.add(entry)
            barColors.add(chartColor3)
        }

        if (distance4 != 0) {
            order += (1F)
            orderMap[order] = "训练"
            val entry = BarEntry(order, distance4.toFloat(), resources.getDrawable(R.mipmap.sc_icon))
            values.add(entry)
            barColors.add(chartColor4)
        }

        if (distance5 != 0) {
            order += (1F)
            orderMap[order] = "蛙泳"
            val entry = BarEntry(order, distance5.toFloat(), resources.getDrawable(R.mipmap.sc_icon))
            values.add(entry)
            barColors.add(chartColor5)
        }

        if (distance6 != 0) {
            order += (1F)
            orderMap[order] = "蝶泳"
            val entry = BarEntry(order, distance6.toFloat(), resources.getDrawable(R.mipmap.sc_icon))
            values.add(entry)
            barColors.add(chartColor6)
        }


        requireView().findViewById<HorizontalBarChart>(R.id.chart).setDoubleTapToZoomEnabled(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setDrawBarShadow(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setDrawValueAboveBar(true)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).getDescription().setEnabled(false)
        // if more than 5 entries are displayed in the chart, no values will be
        // drawn
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setMaxVisibleValueCount(5)
        // scaling can now only be done on x- and y-axis separately
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setPinchZoom(false)

         requireView().findViewById<HorizontalBarChart>(R.id.chart).setDrawGridBackground(false)

        requireView().findViewById<HorizontalBarChart>(R.id.chart).animateY(2500)

        val xAxis =
            requireView().findViewById<HorizontalBarChart>(R.id.chart).getXAxis()
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // A granularity of 1 matches the step of order, so the axis gives at most one label per
        // bar position.
        xAxis.setGranularity(1f);

        val leftAxis =
            requireView().findViewById<HorizontalBarChart>(R.id.chart).getAxisLeft()
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(false);
        // Value axis starts at 0 so every bar grows from zero; the axis itself is hidden.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setLabelCount(2, true);


        val rightAxis =
            requireView().findViewById<HorizontalBarChart>(R.id.chart).getAxisRight()
        rightAxis.setDrawGridLines(false)
        rightAxis.setDrawAxisLine(true)
        rightAxis.setDrawLabels(false);

        requireView().findViewById<HorizontalBarChart>(R.id.chart).getLegend().setEnabled(false)


        // Gets orderMap so that each numeric x position on the axis is shown as its stroke name.
        val strokeNameFormatter = MineChartXAxisValue2(
            requireView().findViewById<BarLineChartBase<*>>(R.id.chart),
            orderMap,
            mContext
        )
        requireView().findViewById<HorizontalBarChart>(R.id.chart).getXAxis().setValueFormatter(strokeNameFormatter);




        val legend =
            requireView().findViewById<HorizontalBarChart>(R.id.chart).getLegend()
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT)
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL)
        legend.setDrawInside(false)
        legend.setFormSize(8f)
        legend.setXEntrySpace(4f)

        val set = BarDataSet(values, "Data Time")

        set.setColors(barColors)
        set.setDrawIcons(false)


        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(set)

        val barData = BarData(dataSets)
        // Width grows with the bar count, 0.1 per bar: 3 bars give 0.3. No branch matches zero
        // bars, so the chart's default width stays.
        when (values.size) {
            1 -> barData.setBarWidth(0.1f)
            2 -> barData.setBarWidth(0.2f)
            3 -> barData.setBarWidth(0.3f)
            4 -> barData.setBarWidth(0.4f)
            5 -> barData.setBarWidth(0.5f)
            6 -> barData.setBarWidth(0.6f)
        }
        barData.setValueTextSize(10f)

        requireView().findViewById<HorizontalBarChart>(R.id.chart).setData(barData)


        // Pads the x range by half a bar width so the first and last bars are not clipped.
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setFitBars(true)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setTouchEnabled(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).invalidate()
        // Sets the same list on the data set again and notifies both the data and the chart, so
        // the chart recomputes its bounds from the current entries.
        val dataSet = requireView().findViewById<HorizontalBarChart>(R.id.chart)
            .getData()
            .getDataSetByIndex(0) as BarDataSet
        dataSet.setValues(values)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).getData()
            .notifyDataChanged()
        requireView().findViewById<HorizontalBarChart>(R.id.chart).notifyDataSetChanged()
    }

    override fun isNeedInitEventBus(): Boolean {
        return true
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_bright_3
    }

    override fun onInitView(savedInstanceState: Bundle?) {
    }

    override fun onInitData() {
    }
}
