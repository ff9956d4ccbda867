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

class BrightFragment2 : BaseFragment() {
    //游泳总时长
    private var timeSwim: Long = 0

    //总时长
    private var timeAll: Long = 0

    //休息时长
    private  var time4: Long = 0

    //自由泳
    private  var time1: Long = 0

    //仰泳
    private  var time2: Long = 0

    //混合泳
    private  var time3: Long = 0

    //训练
    private  var time5: Long = 0

    //蛙泳
    private  var time6: Long = 0

    //蝶泳
    private  var time7: Long = 0

    //在图表数组中的key
    private  var order: Float = 0F

    /**
     * Filled only in onBB, in step with values. Both are cleared at each event, with the totals and
     * the per-type lists, so each event shows only its own record.
     */
    private val TYPE_COLORS: MutableList<Int> = ArrayList()

    override fun getLayoutResource(): Int {
        return R.layout.fragment_bright_2
    }

    override fun onInitView(savedInstanceState: Bundle?) {
    }

    override fun onInitData() {

    }

    private fun initChart() {
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setDoubleTapToZoomEnabled(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setDrawBarShadow(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setDrawValueAboveBar(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).getDescription().setEnabled(false)
        // The limit equals the row count. Values are hidden for the data set anyway by
        // setDrawValues(false).
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setMaxVisibleValueCount(values.size)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setPinchZoom(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setDrawGridBackground(false)
        val xAxis: XAxis = requireView().findViewById<HorizontalBarChart>(R.id.chart).getXAxis()
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
        xAxis.setGranularity(1f)
        //左侧的Y轴
        val axisLeft = requireView().findViewById<HorizontalBarChart>(R.id.chart).getAxisLeft()

        axisLeft.setDrawAxisLine(false) //不绘制y轴竖线
        axisLeft.setDrawGridLines(false)
        // The left axis is disabled, but its minimum of 0 still anchors the bars at zero duration.
        axisLeft.setEnabled(false) //不绘制Y轴
        axisLeft.setAxisMinimum(0f)
        axisLeft.setLabelCount(2, true)

        requireView().findViewById<HorizontalBarChart>(R.id.chart).getAxisRight().setDrawGridLines(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).getAxisRight().setDrawAxisLine(true)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).getAxisRight().setDrawLabels(false)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).getLegend().setEnabled(false)
        val xAxisValue2: MineChartXAxisValue2 = MineChartXAxisValue2(
            requireView().findViewById<BarLineChartBase<*>>(R.id.chart),
            orderMap,
            mContext
        )
        requireView().findViewById<HorizontalBarChart>(R.id.chart).getXAxis().setValueFormatter(xAxisValue2)
        val l = requireView().findViewById<HorizontalBarChart>(R.id.chart).getLegend()
        //设置显示在左下方
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT)
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL)
        l.setDrawInside(false)
        l.setFormSize(8f)
        l.setXEntrySpace(4f)
        val set = BarDataSet(values, "Data Time")
        set.setColors(TYPE_COLORS)
        set.setDrawValues(false)
        val dataSets: MutableList<IBarDataSet> = ArrayList()
        dataSets.add(set)
        val data = BarData(dataSets)


        // Bar width grows by 0.1 per row, up to 0.6 for six rows. With seven rows no case matches,
        // and BarData keeps its own default width.
        when (values.size) {
            1 -> data.setBarWidth(0.1f) //柱宽
            2 -> data.setBarWidth(0.2f) //柱宽
            3 -> data.setBarWidth(0.3f) //柱宽
            4 -> data.setBarWidth(0.4f) //柱宽
            5 -> data.setBarWidth(0.5f) //柱宽
            6 -> data.setBarWidth(0.6f) //柱宽
        }

        requireView().findViewById<HorizontalBarChart>(R.id.chart).data = data
        // setFitBars pads the axis so the first and last bars are not cut in half at the edges.
        requireView().findViewById<HorizontalBarChart>(R.id.chart).setFitBars(true)
        requireView().findViewById<HorizontalBarChart>(R.id.chart).invalidate()
    }


    private val chartColor1 = Color.rgb(72, 211, 151)
    private val chartColor2 = Color.rgb(60, 129, 207)
    private val chartColor3 = Color.rgb(145, 93, 198)
    private val chartColor4 = Color.rgb(229, 183, 100)
    private val chartColor5 = Color.rgb(101, 195, 214)

    //空段的颜色
    private val chartColor6 = 0
    private val chartColor7 = Color.rgb(62, 217, 221)
    private val chartColor8 = Color.rgb(250, 82, 82)

    private val listAll: MutableList<MutableMap<String, String>> = mutableListOf()
    private val list1: MutableList<MutableMap<String, String>> = mutableListOf()
    private val list2: MutableList<MutableMap<String, String>> = mutableListOf()
    private val list3: MutableList<MutableMap<String, String>> = mutableListOf()
    private val list4: MutableList<MutableMap<String, String>> = mutableListOf()
    private val list5: MutableList<MutableMap<String, String>> = mutableListOf()
    private val list6: MutableList<MutableMap<String, String>> = mutableListOf()
    private val list7: MutableList<MutableMap<String, String>> = mutableListOf()

    private val values: ArrayList<BarEntry> = ArrayList()

    private val orderMap: MutableMap<Float, String> = HashMap()

    /**
     * Runs on the main thread because it writes to views and the chart. requireView() throws if
     * this fragment's view doesn't exist when the event arrives. An empty string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBB(pos: String) {
        if (pos.isNotEmpty()) {
            timeAll = 0; time1 = 0; time2 = 0; time3 = 0; time4 = 0; time5 = 0; time6 = 0; time7 = 0
            listOf(list1, list2, list3, list4, list5, list6, list7).forEach { it.clear() }
            values.clear()
            TYPE_COLORS.clear()
            val bean = Gson().fromJson(pos, SwimDetailBean::class.java)
            for (beanTime in bean.data.info.data_arrs) {
                val type = beanTime.post.toString()
                val time1 = beanTime.time.toString()
                val time = time1.split(":")
                // Zero-length segments and times without exactly three parts are skipped before
                // any list is touched, so every list stays aligned.
                if (time1.equals("00:00:00")) {
                    continue
                }
                if (time.size != 3) {
                    continue
                }
                // Every kept segment adds one stack slot to all seven type rows, with the real
                // duration each time. Only the matching row marks it "f". Because every row then
                // stacks the same durations in the same order, segments line up across rows like a
                // timeline. Example: FR 60000 then BK 30000 gives the FR row [60000 shown, 30000
                // blank] and the BK row [60000 blank, 30000 shown].
                val isEmpty: MutableMap<String, String> = HashMap()
                isEmpty["data"] = countMs(time).toString()
                isEmpty["isEmpty"] = "f"

                val isEmptyEd: MutableMap<String, String> = HashMap()
                isEmptyEd["data"] = countMs(time).toString()
                isEmptyEd["isEmpty"] = "t"

                // The same isEmptyEd map instance goes into six lists, so it must not be changed
                // after this point. A type matching no branch adds to no list, which keeps all
                // seven lists the same length.
                when  {
                      type == "FR自由泳" -> {
                          this.time1 += countMs(time)
                          timeAll += countMs(time)
                          list1.add(isEmpty)
                          list2.add(isEmptyEd)
                          list3.add(isEmptyEd)
                          list4.add(isEmptyEd)
                          list5.add(isEmptyEd)
                          list6.add(isEmptyEd)
                          list7.add(isEmptyEd)
                      }
                      type == "BK仰泳" ->{
                          time2 += countMs(time)
                          timeAll += countMs(time)
                          list1.add(isEmptyEd)
                          list2.add(isEmpty)
                          list3.add(isEmptyEd)
                          list4.add(isEmptyEd)
                          list5.add(isEmptyEd)
                          list6.add(isEmptyEd)
                          list7.add(isEmptyEd)
                      }
                      type == "MX混合泳" ->{
                         time3 += countMs(time)
                          timeAll += countMs(time)
                          list1.add(isEmptyEd)
                          list2.add(isEmptyEd)
                          list3.add(isEmpty)
                          list4.add(isEmptyEd)
                          list5.add(isEmptyEd)
                          list6.add(isEmptyEd)
                          list7.add(isEmptyEd)
                      }
                     type == "REST休息"  ->{
                         time4 += countMs(time)
                         timeAll += countMs(time)
                         list1.add(isEmptyEd)
                         list2.add(isEmptyEd)
                         list3.add(isEmptyEd)
                         list4.add(isEmpty)
                         list5.add(isEmptyEd)
                         list6.add(isEmptyEd)
                         list7.add(isEmptyEd)
                     }
                    type == "DR训练"  ->{
                        time5 += countMs(time)
                        timeAll += countMs(time)
                        list1.add(isEmptyEd)
                        list2.add(isEmptyEd)
                        list3.add(isEmptyEd)
                        list4.add(isEmptyEd)
                        list5.add(isEmpty)
                        list6.add(isEmptyEd)
                        list7.add(isEmptyEd)
                    }
                    type == "BR蛙泳"  ->{
                        time6 += countMs(time)
                        timeAll += countMs(time)
                        list1.add(isEmptyEd)
                        list2.add(isEmptyEd)
                        list3.add(isEmptyEd)
                        list4.add(isEmptyEd)
                        list5.add(isEmptyEd)
                        list6.add(isEmpty)
                        list7.add(isEmptyEd)
                    }
                    type == "BT蝶泳"  ->{
                        time7 += countMs(time)
                        timeAll += countMs(time)
                        list1.add(isEmptyEd)
                        list2.add(isEmptyEd)
                        list3.add(isEmptyEd)
                        list4.add(isEmptyEd)
                        list5.add(isEmptyEd)
                        list6.add(isEmptyEd)
                        list7.add(isEmpty)
                    }
                }
            }


            //自由泳数组
            if (!getDataEmpty(list1)){
                val arrayList1 = FloatArray(list1.size)
                val size1 = list1.size
                if (size1 > 0) {
                    var i1 = 0
                    do {
                        val map = list1[i1++]
                        if (map["isEmpty"].equals("t")) {
                            // chartColor6 is 0, a fully transparent ARGB value, so other types'
                            // slots take up space but don't show.
                            TYPE_COLORS.add(chartColor6)
                        } else {
                            TYPE_COLORS.add(chartColor1)
                        }
                        arrayList1[i1 - 1] = map["data"]!!.toFloat()
                    } while (i1 < size1)
                }
                // order is bumped before use, so the first row that is drawn gets key 1f. orderMap
                // gives MineChartXAxisValue2 the label for each key.
                order++
                orderMap[order] = "自由泳"
                values.add(BarEntry(order, arrayList1))
            }

            //仰泳数组
            if (!getDataEmpty(list2)){
                val arrayList2 = FloatArray(list2.size)
                val size2 = list2.size
                if (size2 > 0) {
                    var i2 = 0
                    do {
                        val map = list2[i2++]
                        if (map["isEmpty"].equals("t")) {
                            TYPE_COLORS.add(chartColor6)
                        } else {
                            TYPE_COLORS.add(chartColor2)
                        }
                        arrayList2[i2 - 1] = map["data"]!!.toFloat()
                    } while (i2 < size2)
                }
                order++
                orderMap[order] = "仰泳"
                values.add(BarEntry(order, arrayList2))
            }

            //混合泳数组
            if (!getDataEmpty(list3)){
                val arrayList3 = FloatArray(list3.size)
                val size3 = list3.size
                if (size3 > 0) {
                    var i3 = 0
                    do {
                        val map = list3[i3++]
                        if (map["isEmpty"].equals("t")) {
                            TYPE_COLORS.add(chartColor6)
                        } else {
                            TYPE_COLORS.add(chartColor3)
                        }
                        arrayList3[i3 - 1] = map["data"]!!.toFloat()
                    } while (i3 < size3)
                }
                order++
                orderMap[order] = "混合泳"
                values.add(BarEntry(order, arrayList3))
            }

            //训练泳数组
            if (!getDataEmpty(list5)){
                val arrayList5 = FloatArray(list5.size)
                val size5 = list5.size
                if (size5 > 0) {
                    var i4 = 0
                    do {
                        val map = list5[i4++]
                        if (map["isEmpty"].equals("t")) {
                            TYPE_COLORS.add(chartColor6)
                        } else {
                            TYPE_COLORS.add(chartColor5)
                        }
                        arrayList5[i4 - 1] = map["data"]!!.toFloat()
                    } while (i4 < size5)
                }

                order++
                orderMap[order] = "训练"
                values.add(BarEntry(order, arrayList5))
            }

            //休息数组
            if (!getDataEmpty(list4)){
                val arrayList4 = FloatArray(list4.size)
                val size4 = list4.size
                if (size4 > 0) {
                    var i5 = 0
                    do {
                        val map = list4[i5++]
                        if (map["isEmpty"].equals("t")) {
                            TYPE_COLORS.add(chartColor6)
                        } else {
                            TYPE_COLORS.add(chartColor4)
                        }
                        arrayList4[i5 - 1] = map["data"]!!.toFloat()
                    } while (i5 < size4)
                }

                order++
                orderMap[order] = "休息"
                values.add(BarEntry(order, arrayList4))
            }

            //蛙泳数组
            if (!getDataEmpty(list6)){
                val arrayList6 = FloatArray(list6.size)
                val size6 = list6.size
                if (size6 > 0) {
                    var i5 = 0
                    do {
                        val map = list6[i5++]
                        if (map["isEmpty"].equals("t")) {
                            TYPE_COLORS.add(chartColor6)
                        } else {
                            TYPE_COLORS.add(chartColor7)
                        }
                        arrayList6[i5 - 1] = map["data"]!!.toFloat()
                    } while (i5 < size6)
                }

                order++
                orderMap[order] = "蛙泳"
                values.add(BarEntry(order, arrayList6))
            }

            //蝶泳数组
            if (!getDataEmpty(list7)){
                val arrayList7 = FloatArray(list7.size)
                val size7 = list7.size
                if (size7 > 0) {
                    var i5 = 0
                    do {
                        val map = list7[i5++]
                        if (map["isEmpty"].equals("t")) {
                            TYPE_COLORS.add(chartColor6)
                        } else {
                            TYPE_COLORS.add(chartColor8)
                        }
                        arrayList7[i5 - 1] = map["data"]!!.toFloat()
                    } while (i5 < size7)
                }

                order++
                orderMap[order] = "蝶泳"
                values.add(BarEntry(order, arrayList7))
            }


            // Swim time is the total of all kept segments minus the rest total.
            timeSwim = timeAll - time4
            requireView().findViewById<TextView>(R.id.tvAllTime).setText("${changeTime(timeAll)}")
            requireView().findViewById<TextView>(R.id.tvMaxTime).setText("${changeTime(timeAll)+"("+getString(R.string.en_tips_155)+")"}")
            requireView().findViewById<TextView>(R.id.tvSwimTime).setText("${changeTime(timeSwim)}")
            requireView().findViewById<TextView>(R.id.tvRestTime).setText("${changeTime(time4)}")
            // The chart is built only after values, TYPE_COLORS and orderMap are filled, since
            // initChart reads all three.
            initChart()
        }
    }


    /**
     * 转换为毫秒
     */
    private fun countMs(d: List<String>): Long {
        // The parts are read as minutes, seconds and hundredths, e.g. "01:02:03" -> 60000 + 2000 +
        // 30 = 62030 ms. The sum is computed in Int and widened afterwards, so more than 35791
        // minutes overflows. A non-integer part throws NumberFormatException.
        return (d[0].toInt() * 60 * 1000 + d[1].toInt() * 1000 + d[2].toInt() * 10).toLong()
    }

    /**
     * 转换为时间
     */
    private fun changeTime(num: Long): String {
        // Splits milliseconds into hours, minutes and whole seconds, dropping the leftover
        // milliseconds. Example: 3723500 -> 01:02:03. Each field is zero-padded to two digits.
        // Hours of 100 or more print in full.
        val hour: Long = num / 1000 / 60 / 60
        val num_min = num - hour * 60 * 60 * 1000
        val min: Long = num_min / 1000 / 60
        val num_s = num_min - min * 1000 * 60
        val s: Long = num_s / 1000
        var j: String = hour.toString()
        var f: String = min.toString()
        var m: String = s.toString()

        if (hour < 10) {
            j = "0" + hour.toString()
        }
        if (min < 10) {
            f = "0" + min.toString()
        }
        if (s < 10) {
            m = "0" + s.toString()
        }

        return if (hour.toString() == "00"){
            j + ":" + f + ":" + m
        }else{
             j + ":" + f + ":" + m
        }
    }

    /**
     * Returns true when no entry is "f", and also for an empty list. A type with no segments of
     * its own therefore gets no row, no colors and no order key.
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
     * Returns true so that onBB can receive posted strings.
     */
    override fun isNeedInitEventBus(): Boolean {
        return true
    }
}
