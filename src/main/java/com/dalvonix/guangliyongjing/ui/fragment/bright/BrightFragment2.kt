/*
 * Shows one swim session's detail as a horizontal stacked bar chart, with one bar per stroke type,
 * and fills text views with the total, swim and rest times. JSON strings arrive through EventBus
 * in onSwimDetail. It resets the totals and per-type slot lists, parses the records with Gson, and
 * files each record's duration into seven parallel slot lists. It then turns each list that has a
 * real segment into a stacked BarEntry, with matching colors and an x-axis name, and writes the
 * time texts. initChart runs last because it reads values, barColors and orderMap, and both steps
 * need the fragment's view to exist.
 */
package com.dalvonix.guangliyongjing.ui.fragment.bright

import android.graphics.Color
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

/**
 * isNeedInitEventBus returns true, so the base class can register the fragment for EventBus; all
 * chart and text updates happen inside the onSwimDetail subscriber rather than in onInitView or
 * onInitData.
 */
class BrightFragment2 : BaseFragment() {
    //游泳总时长
    private var timeSwim: Long = 0

    //总时长
    private var timeAll: Long = 0

    //休息时长
    private  var restTime: Long = 0

    //自由泳
    private  var freeTime: Long = 0

    //仰泳
    private  var backTime: Long = 0

    //混合泳
    private  var medleyTime: Long = 0

    //训练
    private  var drillTime: Long = 0

    //蛙泳
    private  var breastTime: Long = 0

    //蝶泳
    private  var butterflyTime: Long = 0

    //在图表数组中的key
    private  var order: Float = 0F

    /**
     * Filled only in onSwimDetail, in step with values. Both are cleared at each event, with the totals and
     * the per-type lists, so each event shows only its own record.
     */
    private val barColors: MutableList<Int> = ArrayList()

    /**
     * Layout inflated by BaseFragment; it must contain the chart with id chart and the four
     * TextViews that onSwimDetail writes.
     */
    override fun getLayoutResource(): Int {
        return R.layout.fragment_bright_2
    }

    override fun onInitView(savedInstanceState: Bundle?) {
    }

    override fun onInitData() {

    }

    /**
     * Builds the chart entirely from the fields filled by onSwimDetail, so calling it earlier
     * would draw an empty or stale chart; requireView throws if the view is not yet created or
     * already destroyed.
     */
    private fun initChart() {
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setDoubleTapToZoomEnabled(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setDrawBarShadow(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setDrawValueAboveBar(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).getDescription().setEnabled(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setMaxVisibleValueCount(values.size)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setPinchZoom(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setDrawGridBackground(false)
        val xAxis: XAxis = requireView().findViewById<HorizontalBarChart>(R.id.chart).getXAxis()
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
        // Granularity 1 keeps x-axis labels on whole numbers, which matches the step of 1 that
        // order takes for each bar.
        xAxis.setGranularity(1f)
        //左侧的Y轴
        val axisLeft = requireView().findViewById<HorizontalBarChart>(R.id.chart).getAxisLeft()

        axisLeft.setDrawAxisLine(false) //不绘制y轴竖线
        axisLeft.setDrawGridLines(false)
        axisLeft.setEnabled(false) //不绘制Y轴
        // The left axis is the value axis here, and a minimum of 0 makes every stack start at zero
        // time, so segment offsets read as elapsed time from the session start.
        axisLeft.setAxisMinimum(0f)
        axisLeft.setLabelCount(2, true)

        requireView().findViewById<HorizontalBarChart>(R.id.chart).getAxisRight().setDrawGridLines(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).getAxisRight().setDrawAxisLine(true)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).getAxisRight().setDrawLabels(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).getLegend().setEnabled(false)
        // The formatter is given orderMap, which maps each bar's x value to its type name, and is
        // set as the x-axis value formatter on the next line.
        val xAxisValue2: MineChartXAxisValue2 = MineChartXAxisValue2(
            requireView().findViewById<BarLineChartBase<*>>(R.id.chart),
            orderMap,
            mContext
        )
        requireView().findViewById<HorizontalBarChart>(R.id.chart).getXAxis().setValueFormatter(xAxisValue2)
        val legend = requireView().findViewById<HorizontalBarChart>(R.id.chart).getLegend()
        //设置显示在左下方
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT)
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL)
        legend.setDrawInside(false)
        legend.setFormSize(8f)
        legend.setXEntrySpace(4f)
        // A single data set holds every bar; each BarEntry carries a float array, so each bar is
        // drawn as a stack of segments.
        val set = BarDataSet(values, "Data Time")
        // barColors has one color per stack segment, appended bar after bar in the same order the
        // entries were added to values, so the colors line up with the segments.
        set.setColors(barColors)
        set.setDrawValues(false)
        val dataSets: MutableList<IBarDataSet> = ArrayList()
        dataSets.add(set)
        val data = BarData(dataSets)


        // Width grows by 0.1 per bar for one to six bars, e.g. three bars give 0.3. With seven
        // bars no branch matches and BarData keeps its default width.
        when (values.size) {
            1 -> data.setBarWidth(0.1f) //柱宽
            2 -> data.setBarWidth(0.2f) //柱宽
            3 -> data.setBarWidth(0.3f) //柱宽
            4 -> data.setBarWidth(0.4f) //柱宽
            5 -> data.setBarWidth(0.5f) //柱宽
            6 -> data.setBarWidth(0.6f) //柱宽
        }

        requireView().findViewById<HorizontalBarChart>(R.id.chart).data = data
        // setFitBars pads the x range by half a bar width so the first and last bars are not
        // clipped.
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setFitBars(true)
        // invalidate redraws the chart with the new data.
        requireView().findViewById<HorizontalBarChart>(R.id.chart).invalidate()
    }


    private val chartColor1 = Color.rgb(72, 211, 151)
    private val chartColor2 = Color.rgb(60, 129, 207)
    private val chartColor3 = Color.rgb(145, 93, 198)
    private val chartColor4 = Color.rgb(229, 183, 100)
    private val chartColor5 = Color.rgb(101, 195, 214)

    //空段的颜色
    private val chartColor6 = 0
    /**
     * Each of the seven types has a fixed color; the blank-segment color chartColor6 is 0, which
     * in ARGB is fully transparent, so padding segments take space but show nothing.
     */
    private val chartColor7 = Color.rgb(62, 217, 221)
    private val chartColor8 = Color.rgb(250, 82, 82)

    private val listAll: MutableList<MutableMap<String, String>> = mutableListOf()
    /**
     * Seven parallel lists, one per type, each holding one slot per accepted record in record
     * order. The record's own type gets a shown slot and every other type gets a blank slot with
     * the same duration.
     */
    private val freeSlots: MutableList<MutableMap<String, String>> = mutableListOf()
    private val backSlots: MutableList<MutableMap<String, String>> = mutableListOf()
    private val medleySlots: MutableList<MutableMap<String, String>> = mutableListOf()
    private val restSlots: MutableList<MutableMap<String, String>> = mutableListOf()
    private val drillSlots: MutableList<MutableMap<String, String>> = mutableListOf()
    private val breastSlots: MutableList<MutableMap<String, String>> = mutableListOf()
    private val butterflySlots: MutableList<MutableMap<String, String>> = mutableListOf()

    /**
     * Stacked entries for the chart, at most one per type, rebuilt on each event.
     */
    private val values: ArrayList<BarEntry> = ArrayList()

    /**
     * Keys are the float x values of the bars and values are the type names shown as x-axis
     * labels.
     */
    private val orderMap: MutableMap<Float, String> = HashMap()

    /**
     * Runs on the main thread for any posted String, so the view updates here need no thread
     * switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwimDetail(json: String) {
        // An empty string changes nothing, and the previous chart and texts stay as they are.
        if (json.isNotEmpty()) {
            // Totals, slot lists, entries and colors are reset first, so a new event replaces the
            // earlier record instead of adding to it.
            timeAll = 0; freeTime = 0; backTime = 0; medleyTime = 0; restTime = 0; drillTime = 0; breastTime = 0; butterflyTime = 0
            listOf(freeSlots, backSlots, medleySlots, restSlots, drillSlots, breastSlots, butterflySlots).forEach { it.clear() }
            values.clear()
            barColors.clear()
            // Records are read from data.info.data_arrs; post gives the type label and time gives
            // a colon-separated duration.
            val bean = Gson().fromJson(json, SwimDetailBean::class.java)
            for (beanTime in bean.data.info.data_arrs) {
                val type = beanTime.post.toString()
                val timeText = beanTime.time.toString()
                val time = timeText.split(":")
                // Zero-length records are dropped, so they add no slot to any list and no segment
                // to any bar.
                if (timeText.equals("00:00:00")) {
                    continue
                }
                // Only three-part times reach countMs; a part that is not an integer still makes
                // toInt throw there.
                if (time.size != 3) {
                    continue
                }
                // Both slots carry the same duration in ms as a string. Only the isEmpty flag, "f"
                // or "t", decides whether the segment is colored or transparent.
                val shownSlot: MutableMap<String, String> = HashMap()
                shownSlot["data"] = countMs(time).toString()
                shownSlot["isEmpty"] = "f"

                val blankSlot: MutableMap<String, String> = HashMap()
                blankSlot["data"] = countMs(time).toString()
                blankSlot["isEmpty"] = "t"

                // The same blankSlot map instance goes into six lists, so it must not be changed
                // after this point. A type matching no branch adds to no list, which keeps all
                // seven lists the same length.
                when  {
                      // Labels must match exactly, including the Chinese suffix. Each branch adds
                      // the duration to its own total and to timeAll, then appends one slot to
                      // every list, keeping the seven lists in step.
                      type == "FR自由泳" -> {
                          freeTime += countMs(time)
                          timeAll += countMs(time)
                          freeSlots.add(shownSlot)
                          backSlots.add(blankSlot)
                          medleySlots.add(blankSlot)
                          restSlots.add(blankSlot)
                          drillSlots.add(blankSlot)
                          breastSlots.add(blankSlot)
                          butterflySlots.add(blankSlot)
                      }
                      type == "BK仰泳" ->{
                          backTime += countMs(time)
                          timeAll += countMs(time)
                          freeSlots.add(blankSlot)
                          backSlots.add(shownSlot)
                          medleySlots.add(blankSlot)
                          restSlots.add(blankSlot)
                          drillSlots.add(blankSlot)
                          breastSlots.add(blankSlot)
                          butterflySlots.add(blankSlot)
                      }
                      type == "MX混合泳" ->{
                         medleyTime += countMs(time)
                          timeAll += countMs(time)
                          freeSlots.add(blankSlot)
                          backSlots.add(blankSlot)
                          medleySlots.add(shownSlot)
                          restSlots.add(blankSlot)
                          drillSlots.add(blankSlot)
                          breastSlots.add(blankSlot)
                          butterflySlots.add(blankSlot)
                      }
                     type == "REST休息"  ->{
                         restTime += countMs(time)
                         timeAll += countMs(time)
                         freeSlots.add(blankSlot)
                         backSlots.add(blankSlot)
                         medleySlots.add(blankSlot)
                         restSlots.add(shownSlot)
                         drillSlots.add(blankSlot)
                         breastSlots.add(blankSlot)
                         butterflySlots.add(blankSlot)
                     }
                    type == "DR训练"  ->{
                        drillTime += countMs(time)
                        timeAll += countMs(time)
                        freeSlots.add(blankSlot)
                        backSlots.add(blankSlot)
                        medleySlots.add(blankSlot)
                        restSlots.add(blankSlot)
                        drillSlots.add(shownSlot)
                        breastSlots.add(blankSlot)
                        butterflySlots.add(blankSlot)
                    }
                    type == "BR蛙泳"  ->{
                        breastTime += countMs(time)
                        timeAll += countMs(time)
                        freeSlots.add(blankSlot)
                        backSlots.add(blankSlot)
                        medleySlots.add(blankSlot)
                        restSlots.add(blankSlot)
                        drillSlots.add(blankSlot)
                        breastSlots.add(shownSlot)
                        butterflySlots.add(blankSlot)
                    }
                    type == "BT蝶泳"  ->{
                        butterflyTime += countMs(time)
                        timeAll += countMs(time)
                        freeSlots.add(blankSlot)
                        backSlots.add(blankSlot)
                        medleySlots.add(blankSlot)
                        restSlots.add(blankSlot)
                        drillSlots.add(blankSlot)
                        breastSlots.add(blankSlot)
                        butterflySlots.add(shownSlot)
                    }
                }
            }


            //自由泳数组
            if (!getDataEmpty(freeSlots)){
                // The float array has one element per accepted record, so every bar has the same
                // number of segments in the same time order. A type's colored segments therefore
                // sit at the same offsets as in the session timeline.
                val arrayList1 = FloatArray(freeSlots.size)
                val size1 = freeSlots.size
                if (size1 > 0) {
                    var i1 = 0
                    do {
                        val map = freeSlots[i1++]
                        if (map["isEmpty"].equals("t")) {
                            barColors.add(chartColor6)
                        } else {
                            barColors.add(chartColor1)
                        }
                        // Segment values come from the stored strings, e.g. "90500" becomes
                        // 90500f, so the value axis is in milliseconds.
                        arrayList1[i1 - 1] = map["data"]!!.toFloat()
                    } while (i1 < size1)
                }
                // order only grows; each added bar takes the next value, and its name is stored
                // under that key in orderMap before the entry is added.
                order++
                orderMap[order] = "自由泳"
                // BarEntry with a float array makes a stacked entry at x = order.
                values.add(BarEntry(order, arrayList1))
            }

            //仰泳数组
            if (!getDataEmpty(backSlots)){
                val arrayList2 = FloatArray(backSlots.size)
                val size2 = backSlots.size
                if (size2 > 0) {
                    var i2 = 0
                    do {
                        val map = backSlots[i2++]
                        if (map["isEmpty"].equals("t")) {
                            barColors.add(chartColor6)
                        } else {
                            barColors.add(chartColor2)
                        }
                        arrayList2[i2 - 1] = map["data"]!!.toFloat()
                    } while (i2 < size2)
                }
                order++
                orderMap[order] = "仰泳"
                values.add(BarEntry(order, arrayList2))
            }

            //混合泳数组
            if (!getDataEmpty(medleySlots)){
                val arrayList3 = FloatArray(medleySlots.size)
                val size3 = medleySlots.size
                if (size3 > 0) {
                    var i3 = 0
                    do {
                        val map = medleySlots[i3++]
                        if (map["isEmpty"].equals("t")) {
                            barColors.add(chartColor6)
                        } else {
                            barColors.add(chartColor3)
                        }
                        arrayList3[i3 - 1] = map["data"]!!.toFloat()
                    } while (i3 < size3)
                }
                order++
                orderMap[order] = "混合泳"
                values.add(BarEntry(order, arrayList3))
            }

            //训练泳数组
            if (!getDataEmpty(drillSlots)){
                // Drill is added before rest, so the bar order is free, back, medley, drill, rest,
                // breast and butterfly, and types without real segments are skipped.
                val arrayList5 = FloatArray(drillSlots.size)
                val size5 = drillSlots.size
                if (size5 > 0) {
                    var i4 = 0
                    do {
                        val map = drillSlots[i4++]
                        if (map["isEmpty"].equals("t")) {
                            barColors.add(chartColor6)
                        } else {
                            barColors.add(chartColor5)
                        }
                        arrayList5[i4 - 1] = map["data"]!!.toFloat()
                    } while (i4 < size5)
                }

                order++
                orderMap[order] = "训练"
                values.add(BarEntry(order, arrayList5))
            }

            //休息数组
            if (!getDataEmpty(restSlots)){
                val arrayList4 = FloatArray(restSlots.size)
                val size4 = restSlots.size
                if (size4 > 0) {
                    var i5 = 0
                    do {
                        val map = restSlots[i5++]
                        if (map["isEmpty"].equals("t")) {
                            barColors.add(chartColor6)
                        } else {
                            barColors.add(chartColor4)
                        }
                        arrayList4[i5 - 1] = map["data"]!!.toFloat()
                    } while (i5 < size4)
                }

                order++
                orderMap[order] = "休息"
                values.add(BarEntry(order, arrayList4))
            }

            //蛙泳数组
            if (!getDataEmpty(breastSlots)){
                val arrayList6 = FloatArray(breastSlots.size)
                val size6 = breastSlots.size
                if (size6 > 0) {
                    var i5 = 0
                    do {
                        val map = breastSlots[i5++]
                        if (map["isEmpty"].equals("t")) {
                            barColors.add(chartColor6)
                        } else {
                            barColors.add(chartColor7)
                        }
                        arrayList6[i5 - 1] = map["data"]!!.toFloat()
                    } while (i5 < size6)
                }

                order++
                orderMap[order] = "蛙泳"
                values.add(BarEntry(order, arrayList6))
            }

            //蝶泳数组
            if (!getDataEmpty(butterflySlots)){
                val arrayList7 = FloatArray(butterflySlots.size)
                val size7 = butterflySlots.size
                if (size7 > 0) {
                    var i5 = 0
                    do {
                        val map = butterflySlots[i5++]
                        if (map["isEmpty"].equals("t")) {
                            barColors.add(chartColor6)
                        } else {
                            barColors.add(chartColor8)
                        }
                        arrayList7[i5 - 1] = map["data"]!!.toFloat()
                    } while (i5 < size7)
                }

                order++
                orderMap[order] = "蝶泳"
                values.add(BarEntry(order, arrayList7))
            }


            // Swim time is every accepted record except rest, so drill time counts as swim time.
            // For example, 90500 total and 30000 rest give 60500.
            timeSwim = timeAll - restTime
            requireView().findViewById<TextView>(R.id.tvAllTime).setText(changeTime(timeAll))
            // The max-time text shows the same value as the total, followed by a string resource
            // in parentheses.
            requireView().findViewById<TextView>(R.id.tvMaxTime).setText(changeTime(timeAll)+"("+getString(R.string.en_tips_155)+")")
            requireView().findViewById<TextView>(R.id.tvSwimTime).setText(changeTime(timeSwim))
            requireView().findViewById<TextView>(R.id.tvRestTime).setText(changeTime(restTime))
            // The chart is built only after values, barColors and orderMap are filled, since
            // initChart reads all three.
            initChart()
        }
    }


    /**
     * 转换为毫秒
     */
    private fun countMs(parts: List<String>): Long {
        // The first part counts as minutes, the second as seconds and the third as hundredths. For
        // example, "01:30:50" gives 60000 + 30000 + 500 = 90500 ms. The sum is computed in Int
        // before widening to Long.
        return (parts[0].toInt() * 60 * 1000 + parts[1].toInt() * 1000 + parts[2].toInt() * 10).toLong()
    }

    /**
     * 转换为时间
     */
    private fun changeTime(num: Long): String {
        // Splits milliseconds into hours, minutes and whole seconds by peeling off each unit in
        // turn. For example, 90500 gives 0 h, then 90500 left, 1 min, 30500 left, 30 s, so
        // "00:01:30"; leftover milliseconds are dropped.
        val hour: Long = num / 1000 / 60 / 60
        val afterHours = num - hour * 60 * 60 * 1000
        val min: Long = afterHours / 1000 / 60
        val afterMinutes = afterHours - min * 1000 * 60
        val s: Long = afterMinutes / 1000
        var hourStr: String = hour.toString()
        var minStr: String = min.toString()
        var secStr: String = s.toString()

        // Values under 10 get a leading zero so each field has at least two digits; hours of 100
        // or more print with more digits.
        if (hour < 10) {
            hourStr = "0" + hour.toString()
        }
        if (min < 10) {
            minStr = "0" + min.toString()
        }
        if (s < 10) {
            secStr = "0" + s.toString()
        }

        // Both branches build the same hh:mm:ss string.
        return if (hour.toString() == "00"){
            hourStr + ":" + minStr + ":" + secStr
        }else{
             hourStr + ":" + minStr + ":" + secStr
        }
    }

    /**
     * Returns true when no slot has an isEmpty flag other than "t". An empty list also returns
     * true, so a type with no records gets no bar.
     */
    private fun getDataEmpty(list: MutableList<MutableMap<String, String>>): Boolean{
        var isEmpty = true
        for (item in list){
            if (!item["isEmpty"].equals("t")){
                isEmpty = false
                break
            }
        }
        return isEmpty
    }

    /**
     * Returns true so that onSwimDetail can receive posted strings.
     */
    override fun isNeedInitEventBus(): Boolean {
        // Returning true makes BaseFragment's EventBus setup apply to this fragment, which
        // onSwimDetail needs in order to receive events.
        return true
    }
}
