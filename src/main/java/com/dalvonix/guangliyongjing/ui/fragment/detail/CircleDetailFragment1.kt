/*
 * Shows a per-stroke breakdown of one swim session in a RecyclerView, built from a JSON event.
 * onSwimDetail receives the JSON over EventBus on the main thread, parses it with Gson and, for
 * one of two type_name values, hands the entries to countDataDr or countDataJx. Each count method
 * sorts entries into six lists by their post value, calls the matching setCountData method once
 * per non-empty list to append a section marker and its rows, then puts a title marker and four
 * summary rows at the front. All of them share list and a calorie total, so a count must clear
 * both before it starts. The view setup in onInitView has to run before an event arrives, since
 * the handler uses the adapter it creates.
 */
package com.dalvonix.guangliyongjing.ui.fragment.detail

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.CircleDetailListAdapter
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.SwimDetailBean
import com.dalvonix.guangliyongjing.bean.SwimDetailBean.DataBean.InfoBean.DataArrsBean
import com.dalvonix.guangliyongjing.utils.Arith
import com.google.gson.Gson
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleDetailFragment1 : BaseFragment() {

    private var adapter: CircleDetailListAdapter? = null
    /**
     * Entries are either Int section markers or strings of the form "label#value". This list and
     * the per-stroke lists are cleared at the start of each count, so a later event replaces the
     * rows of an earlier one.
     */
    private var list: MutableList<Any> = mutableListOf()
    /**
     * Each of these six lists holds the entries of the current event whose post equals one exact
     * string; a post outside the six cases, or null, lands in none of them.
     */
    private var listBT: MutableList<DataArrsBean> = mutableListOf()
    private var listFr: MutableList<DataArrsBean> = mutableListOf()
    private var listBk: MutableList<DataArrsBean> = mutableListOf()
    private var listMx: MutableList<DataArrsBean> = mutableListOf()
    private var listDr: MutableList<DataArrsBean> = mutableListOf()
    private var listBr: MutableList<DataArrsBean> = mutableListOf()

    /**
     * Sum of the calorie rows written by setCountDataDr for the current event, read by countDataDr
     * for its summary row.
     */
    var totalCalories = 0
    /**
     * The same sum for setCountDataJx and countDataJx; the two totals are never mixed.
     */
    var totalJxCalories = 0

    override fun onInitData() {

    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_circle_detail_1
    }

    override fun isNeedInitEventBus(): Boolean {
        return true
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        createAdapter()
    }

    /**
     * Builds the adapter over list and attaches it, with a vertical linear layout, to the
     * RecyclerView in this fragment's layout. view!! throws if the fragment has no view yet.
     */
    private fun createAdapter() {
        adapter = CircleDetailListAdapter(
            list,
            mContext
        )
        view!!.findViewById<RecyclerView>(R.id.recycleAll).layoutManager = LinearLayoutManager(
            mContext
        )
        view!!.findViewById<RecyclerView>(R.id.recycleAll).adapter = adapter
    }

    /**
     * Runs on the main thread because it changes list and notifies the adapter. json is a JSON
     * string for SwimDetailBean. An empty string is ignored, and so is any type_name other than
     * the two below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(IllegalAccessException::class)
    fun onSwimDetail(json: String) {
        // A non-empty string is parsed into a fresh SwimDetailBean each time, so nothing from a
        // previous event carries over except through list and the calorie totals, which the count
        // methods reset.
        if (json.isNotEmpty()) {
            val bean: SwimDetailBean = Gson().fromJson(json, SwimDetailBean::class.java)
            val dataArrs: List<DataArrsBean> = bean.data.info.data_arrs
            val type = bean.data.type_name
            // Only these two exact type_name values produce rows; each count method rebuilds list
            // fully before notifyDataSetChanged tells the adapter to redraw all of it.
            if (type == "叠绕模式") {
                countDataDr(dataArrs)
                adapter!!.notifyDataSetChanged()
            } else if (type == "间歇模式") {
                countDataJx(dataArrs)
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    @Throws(IllegalAccessException::class)
    private fun countDataDr(dataList: List<DataArrsBean>) {
        // Reset first because each setCountDataDr call adds its section's calories to this field,
        // and the summary row read after those calls would otherwise include the previous event's
        // total.
        totalCalories = 0
        list.clear()
        // Clearing all six lists, not only list, keeps entries of an earlier event out of the
        // sections.
        listOf(listBT, listFr, listBk, listMx, listDr, listBr).forEach { it.clear() }
        var zmValue = 0
        var zjlValue = 0
        // dataList must not be empty, as the unit for the total distance row is taken from the
        // first entry only.
        val unit = dataList[0].unit
        var zsjValue = 0L
        // For entries with one of the six post values, the count goes up by one and length is
        // added; length must parse with toInt, so a value such as "25.5" throws.
        for (bean in dataList) {
            val post = bean.post
            if (post != null) {
                when (post) {
                    "BK仰泳" -> {
                        listBk.add(bean)
                        zmValue += 1
                        zjlValue += bean.length.toInt()
                    }
                    "BR蛙泳" -> {
                        listBr.add(bean)
                        zmValue += 1
                        zjlValue += bean.length.toInt()
                    }
                    "BT蝶泳" -> {
                        listBT.add(bean)
                        zmValue += 1
                        zjlValue += bean.length.toInt()
                    }
                    "DR训练" -> {
                        listDr.add(bean)
                        zmValue += 1
                        zjlValue += bean.length.toInt()
                    }
                    "FR自由泳" -> {
                        listFr.add(bean)
                        zmValue += 1
                        zjlValue += bean.length.toInt()
                    }
                    "MX混合泳" -> {
                        listMx.add(bean)
                        zmValue += 1
                        zjlValue += bean.length.toInt()
                    }
                }
            }
            // Time is added for every entry, including those with a null or unmatched post, so the
            // total time can cover entries that the count and distance leave out. A time like
            // "1:05:30" adds 65300 ms; other formats add 0.
            zsjValue += countTimeMs(bean.time)
        }

        // Sections are appended in this fixed order with markers 1, 2, 3, 4, 6 and 7, and only for
        // strokes that had entries. The summary rows below are then inserted at index 0 in
        // reverse, so the final order is marker 5, total time, total distance, count, total
        // calories, then the sections; the calorie row must be built after the sections since it
        // reads their sum.
        if (listFr.size != 0) setCountDataDr(1, listFr)
        if (listBk.size != 0) setCountDataDr(2, listBk)
        if (listMx.size != 0) setCountDataDr(3, listMx)
        if (listDr.size != 0) setCountDataDr(4, listDr)
        if (listBr.size != 0) setCountDataDr(6, listBr)
        if (listBT.size != 0) setCountDataDr(7, listBT)


        //总消耗
        list.add(0, getString(R.string.en_tips_171)+"#${totalCalories}cal")
        //总组数
        list.add(0, getString(R.string.en_tips_172)+"#$zmValue")
        //总距离
        list.add(0,getString(R.string.en_tips_173)+"#$zjlValue$unit")
        //总时间
        val zsjStr: String = changeTime(zsjValue)
        // changeTime drops the hour field when it is zero, so 65300 ms shows as 01:05 and 3725000
        // ms as 01:02:05.
        list.add(0, getString(R.string.en_tips_174)+"#$zsjStr")
        //标题
        list.add(0, 5)


    }

    /**
     * Appends one section to list: the type marker, then label#value rows for the entries of one
     * stroke. beanList is never empty here, which the divisions by beanList.size rely on. Marker 4
     * gets only the time, distance, entry count and calorie rows, because the block of per-stroke
     * rows is skipped for it. The calories are both shown in the section and added to
     * totalCalories.
     */
    @Throws(IllegalAccessException::class)
    private fun setCountDataDr(type: Int, beanList: List<DataArrsBean>) {

        list.add(type)

        var zsjValue: Long = 0
        var unit = ""
        var zjlValue = 0
        var dcValue = 0
        var zycxValue = 0
        var d50mValue = 0
        var d100mValue = 0
        var avg100ValueTmp = 0
        var zyxlValue = 0
        var dcVerValue = 0
        // Each pass adds time, length and strokeNum to the section totals and updates the best and
        // summed split values.
        for (bean in beanList) {
            zsjValue += countTimeMs(bean.time)
            zjlValue += bean.length.toInt()
            dcValue += bean.strokeNum.toInt()

            // Scales this entry's time to 50 units of its own length; with time "1:05:30" and
            // length "25" that is 65300 × 2.0 = 130600 ms, shown by changeTime as 02:10.
            val countLongFor50m = count50And100(bean.time, bean.length, 50)
            // Keeps the smallest value seen, treating 0 as unset, so a 0 from a time without three
            // fields is replaced by the next entry; if it comes from the last entry, 0 stays.
            if (d50mValue <= 0 || d50mValue > countLongFor50m) {
                d50mValue = countLongFor50m
            }

            val countLongFor100m = count50And100(bean.time, bean.length, 100)
            if (d100mValue <= 0 || d100mValue > countLongFor100m) {
                d100mValue = countLongFor100m
            }

            // The 100-unit times are summed so the average row can divide by the number of entries
            // later.
            avg100ValueTmp += countLongFor100m
            unit = bean.unit
            // From a time with three fields, this takes the first field × 60 plus the second and
            // adds strokeNum: "1:05:30" with strokeNum 40 gives 60 + 5 + 40 = 105. Other formats
            // leave 0, and such entries still count in the division by beanList.size below.
            val split: List<String> = bean.time.split(":")
            var zsjTmp2 = 0
            if (split.size == 3) {
                val zsjTmp1 = split[0].toInt() * 60 + split[1].toInt()
                // the third field is only parsed, not used
                split[2].toInt()
                zsjTmp2 = zsjTmp1 + bean.strokeNum.toInt()
                zyxlValue += zsjTmp2
            }
            // Same smallest-value rule as the split times, applied to the value just computed.
            if (zycxValue <= 0 || zycxValue > zsjTmp2) {
                zycxValue = zsjTmp2
            }
            dcVerValue += 1
        }


        // The section time is formatted once here; its raw milliseconds also feed totalMinutes,
        // 720000 ms giving 12.0, which the strokes-per-minute row and most calorie rows use.
        val zsjStr: String = changeTime(zsjValue)
        //指定泳姿总时间
        list.add(getString(R.string.en_tips_159)+"#$zsjStr")
        //指定泳姿总距离
        list.add(getString( R.string.en_tips_160)+"#" + zjlValue + unit)
        //指定泳姿总分钟数
        val totalMinutes: Double =
            Arith.div(zsjValue.toDouble(), 60000.0, 4)
        //平均每划距离
        if (type != 4) {
            // With no strokes recorded, the distance itself is shown in place of a per-stroke
            // figure, which also avoids dividing by zero.
            if (dcValue == 0) {
                list.add(getString( R.string.en_tips_161)+"#" + zjlValue + unit)
            } else {
                var avg1: String = Arith.div(zjlValue.toDouble(), dcValue.toDouble(), 4).toString()
                // The printed Double is cut to four characters, not rounded: 2.7778 becomes 2.77,
                // while 2.5 stays as it is.
                if (avg1.length > 4) {
                    avg1 = avg1.substring(0, 4)
                }
                list.add(getString( R.string.en_tips_161)+"#" + avg1 + unit)
            }
            val d50mStr: String = changeTime(d50mValue.toLong())
            list.add(getString( R.string.en_tips_162)+"#$d50mStr")
            val d100mStr: String = changeTime(d100mValue.toLong())
            list.add(getString( R.string.en_tips_163)+"#$d100mStr")
            // Integer division, so the average drops any remainder in milliseconds: 130600 and
            // 131001 average to 130800.
            val avg100mStr: String = changeTime((avg100ValueTmp / beanList.size).toLong())
            list.add(getString( R.string.en_tips_164)+"#$avg100mStr")
            // Also integer division: values of 105 and 110 over two entries give 107.
            list.add(getString( R.string.en_tips_165)+"#" + zyxlValue / beanList.size)
            list.add(getString( R.string.en_tips_166)+"#$zycxValue")
            // Gives strokes per minute, computed as total strokes divided by total minutes from
            // totalMinutes. For example, 360 strokes over 12.0 minutes gives 30.
            val strokesPerMinute: String = Arith.div(dcValue.toDouble(), totalMinutes, 4).toInt().toString()
            list.add(getString( R.string.en_tips_167)+"#$strokesPerMinute/" + getString(R.string.en_tips_168))
            list.add(getString( R.string.en_tips_382)+"#$dcValue")
        }
        // dcVerValue equals beanList.size, since it goes up once per entry.
        list.add(getString( R.string.en_tips_169)+"#$dcVerValue")
        //耗能计算
        val sex: String? = MyApplication.getSex(mContext)
        // Markers 1, 2 and 3 share one rate pair, 6 and 7 have higher rates, and 4 uses distance
        // instead of time. The rate depends on whether getSex returns exactly "男"; null or any
        // other value takes the second rate. Each result is truncated to an Int, for example 12.0
        // minutes at 8.8 gives 105.
        when (type) {
            1 -> {
                totalCalories += if (sex == "男") {
                    val tmp: Int = (totalMinutes * 8.8).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    tmp
                } else {
                    val tmp: Int = (totalMinutes * 7.5).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    tmp
                }
            }
            2 -> {
                totalCalories += if (sex == "男") {
                    val tmp: Int = (totalMinutes * 8.8).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    tmp
                } else {
                    val tmp: Int = (totalMinutes * 7.5).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    tmp
                }
            }
            3 -> {
                totalCalories += if (sex == "男") {
                    val tmp: Int = (totalMinutes * 8.8).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    tmp
                } else {
                    val tmp: Int = (totalMinutes * 7.5).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    tmp
                }
            }
            4 -> {
                // Calories here are 0.3 per unit of the section's distance, independent of sex and
                // time, truncated to an Int.
                val tmp: Int = Arith.mul(0.3, zjlValue.toDouble()).toInt()
                list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                totalCalories += tmp
            }
            6 -> {
                totalCalories += if (sex == "男") {
                    val tmp: Int = (totalMinutes * 11.0).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    tmp
                } else {
                    val tmp: Int = (totalMinutes * 9.3).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    tmp
                }
            }
            7 -> {
                totalCalories += if (sex == "男") {
                    val tmp: Int = (totalMinutes * 12.1).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    tmp
                } else {
                    val tmp: Int = (totalMinutes * 10.3).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    tmp
                }
            }
        }
    }


    /**
     * Same flow as countDataDr, including the non-empty dataList requirement, but its sections
     * come from setCountDataJx and its summary calories from totalJxCalories.
     */
    @Throws(IllegalAccessException::class)
    private fun countDataJx(dataList: List<DataArrsBean>) {
        // Reset before the setCountDataJx calls for the same reason as totalCalories. Only this
        // total is used in this mode's summary row.
        totalJxCalories = 0
        list.clear()
        listOf(listBT, listFr, listBk, listMx, listDr, listBr).forEach { it.clear() }
        var zmValue = 0
        var zjlValue = 0
        val unit = dataList[0].unit
        var zsjValue = 0L
        for (bean in dataList) {
            val post = bean.post
            if (post != null) {
                when (post) {
                    "BK仰泳" -> {
                        listBk.add(bean)
                        zmValue += 1
                        zjlValue += bean.length.toInt()
                    }
                    "BR蛙泳" -> {
                        listBr.add(bean)
                        zmValue += 1
                        zjlValue += bean.length.toInt()
                    }
                    "BT蝶泳" -> {
                        listBT.add(bean)
                        zmValue += 1
                        zjlValue += bean.length.toInt()
                    }
                    "DR训练" -> {
                        listDr.add(bean)
                        zmValue += 1
                        zjlValue += bean.length.toInt()
                    }
                    "FR自由泳" -> {
                        listFr.add(bean)
                        zmValue += 1
                        zjlValue += bean.length.toInt()
                    }
                    "MX混合泳" -> {
                        listMx.add(bean)
                        zmValue += 1
                        zjlValue += bean.length.toInt()
                    }
                }
            }
            zsjValue += countTimeMs(bean.time)
        }

        // The same marker order and prepend order as in countDataDr apply, so both modes put the
        // title and summary rows first and the sections after them.
        if (listFr.size != 0) setCountDataJx(1, listFr)
        if (listBk.size != 0) setCountDataJx(2, listBk)
        if (listMx.size != 0) setCountDataJx(3, listMx)
        if (listDr.size != 0) setCountDataJx(4, listDr)
        if (listBr.size != 0) setCountDataJx(6, listBr)
        if (listBT.size != 0) setCountDataJx(7, listBT)

        //总消耗
        list.add(0, getString(R.string.en_tips_171)+"#${totalJxCalories}cal")
        //总组数
        list.add(0, getString(R.string.en_tips_172)+"#$zmValue")
        //总距离
        list.add(0, getString(R.string.en_tips_173)+"#$zjlValue$unit")
        //总时间
        val zsjStr: String = changeTime(zsjValue)
        list.add(0, getString(R.string.en_tips_174)+"#$zsjStr")
        //标题
        list.add(0, 5)
    }

    /**
     * Builds a section like setCountDataDr with three differences: the en_tips_167 row holds
     * strokes per entry instead of strokes per minute, which moves to an en_tips_189 row without a
     * unit suffix, and the entry count row at the end uses the en_tips_172 label. Calories use the
     * same rates but add to totalJxCalories.
     */
    @Throws(IllegalAccessException::class)
    private fun setCountDataJx(type: Int, beanList: List<DataArrsBean>) {
        list.add(type)

        var zsjValue: Long = 0
        var unit = ""
        var zjlValue = 0
        var dcValue = 0
        var zycxValue = 0
        var d50mValue = 0
        var d100mValue = 0
        var avg100ValueTmp = 0
        var zyxlValue = 0
        var dcVerValue = 0
        for (bean in beanList) {
            zsjValue += countTimeMs(bean.time)
            zjlValue += bean.length.toInt()
            dcValue += bean.strokeNum.toInt()

            val countLongFor50m = count50And100(bean.time, bean.length, 50)
            if (d50mValue <= 0 || d50mValue > countLongFor50m) {
                d50mValue = countLongFor50m
            }
            val countLongFor100m = count50And100(bean.time, bean.length, 100)
            if (d100mValue <= 0 || d100mValue > countLongFor100m) {
                d100mValue = countLongFor100m
            }

            avg100ValueTmp += countLongFor100m
            unit = bean.unit

            val split: List<String> = bean.time.split(":")
            var zsjTmp2 = 0
            if (split.size == 3) {
                val zsjTmp1 = split[0].toInt() * 60 + split[1].toInt()
                // the third field is only parsed, not used
                split[2].toInt()
                zsjTmp2 = zsjTmp1 + bean.strokeNum.toInt()
                zyxlValue += zsjTmp2
            }

            if (zycxValue <= 0 || zycxValue > zsjTmp2) {
                zycxValue = zsjTmp2
            }
            dcVerValue += 1
        }


        val zsjStr: String = changeTime(zsjValue)
        //指定泳姿总时间
        list.add(getString( R.string.en_tips_159)+"#$zsjStr")
        //指定泳姿总距离
        list.add(getString( R.string.en_tips_160)+"#" + zjlValue + unit)
        //指定泳姿总分钟数
        val totalMinutes: Double =
            Arith.div(zsjValue.toDouble(), 60000.0, 4)
        //平均每划距离
        if (type != 4) {
            if (dcValue == 0) {
                list.add(getString( R.string.en_tips_161)+"#" + zjlValue + unit)
            } else {
                var avg1: String =
                    Arith.div(zjlValue.toDouble(), dcValue.toDouble(), 4).toString()
                if (avg1.length > 4) {
                    avg1 = avg1.substring(0, 4)
                }
                list.add(getString( R.string.en_tips_161)+"#" + avg1 + unit)
            }
            val d50mStr: String = changeTime(d50mValue.toLong())
            list.add(getString( R.string.en_tips_162)+"#$d50mStr")
            val d100mStr: String = changeTime(d100mValue.toLong())
            list.add(getString( R.string.en_tips_163)+"#$d100mStr")
            val avg100mStr: String =
                changeTime((avg100ValueTmp / beanList.size).toLong())
            list.add(getString( R.string.en_tips_164)+"#$avg100mStr")
            list.add(getString( R.string.en_tips_165)+"#" + zyxlValue / beanList.size)
            list.add(getString( R.string.en_tips_166)+"#$zycxValue")
            // dcVerValue is at least 1 here because the caller passes only non-empty lists; 360
            // strokes over 12 entries gives 30, with any remainder dropped.
            val avgCount: Int = dcValue / dcVerValue
            list.add(getString( R.string.en_tips_167)+"#$avgCount")
            // Strokes per minute, the same as strokesPerMinute in setCountDataDr.
            val strokesPerMinute = Arith.div(dcValue.toDouble(), totalMinutes, 4).toInt()
            list.add(getString( R.string.en_tips_189)+"#$strokesPerMinute")
            list.add(getString( R.string.en_tips_382)+"#$dcValue")

        }
        // Shows the number of entries in this section, as dcVerValue is incremented once per
        // entry.
        list.add(getString( R.string.en_tips_172)+"#$dcVerValue")
        //耗能计算
        val sex: String? = MyApplication.getSex(mContext)
        when (type) {
            1 -> {
                // Unlike the Dr version, the sum is updated inside each branch; the rates and
                // truncation are the same.
                if (sex == "男") {
                    val tmp: Int = (totalMinutes * 8.8).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    totalJxCalories += tmp
                } else {
                    val tmp: Int = (totalMinutes * 7.5).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    totalJxCalories += tmp
                }
            }
            2 -> {
                if (sex == "男") {
                    val tmp: Int = (totalMinutes * 8.8).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    totalJxCalories += tmp
                } else {
                    val tmp: Int = (totalMinutes * 7.5).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    totalJxCalories += tmp
                }
            }
            3 -> {
                if (sex == "男") {
                    val tmp: Int = (totalMinutes * 8.8).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    totalJxCalories += tmp
                } else {
                    val tmp: Int = (totalMinutes * 7.5).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    totalJxCalories += tmp
                }
            }
            4 -> {
                val tmp: Int = Arith.mul(0.3, zjlValue.toDouble()).toInt()
                list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                totalJxCalories += tmp
            }
            6 -> {
                if (sex == "男") {
                    val tmp: Int = (totalMinutes * 11.0).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    totalJxCalories += tmp
                } else {
                    val tmp: Int = (totalMinutes * 9.3).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    totalJxCalories += tmp
                }
            }
            7 -> {
                if (sex == "男") {
                    val tmp: Int = (totalMinutes * 12.1).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    totalJxCalories += tmp
                } else {
                    val tmp: Int = (totalMinutes * 10.3).toInt()
                    list.add(getString( R.string.en_tips_170)+"#" + tmp + "cal")
                    totalJxCalories += tmp
                }
            }
        }
    }

    /**
     * Converts a time of three colon-separated fields to milliseconds as first × 60000 + second ×
     * 1000 + third × 10. Any other field count yields 0, and a field that is not an integer makes
     * toInt throw NumberFormatException.
     */
    private fun countTimeMs(time: String): Long {
        /**
         * time 时间字符串
         */
        val split: List<String> = time.split(":")
        return if (split.size == 3) {
            (split[0].toInt() * 60 * 1000 + split[1].toInt() * 1000 + split[2].toInt() * 10).toLong()
        } else 0
    }

    /**
     * Formats milliseconds by splitting off whole hours, minutes and seconds, padding each part
     * below 10 with a leading zero; the leftover under one second is dropped.
     */
    private fun changeTime(num: Long): String {
        /**
         * MS毫秒转化成时间
         */
        val allSeconds = num / 1000
        val hours = allSeconds / 60 / 60
        // Minutes and seconds come from what is left after removing the whole hours, so 3725000 ms
        // gives 1 hour, then 125000 ms left, 2 minutes and 5 seconds.
        val minutes = (num - (hours * 60 * 60) * 1000) / 1000 / 60
        val seconds = (num - (hours * 60 * 60) * 1000 - (minutes * 60 * 1000)) / 1000
        var hoursStr = ""
        hoursStr = if (hours < 10) {
            "0$hours"
        } else {
            hours.toString()
        }
        var minutesStr = ""
        minutesStr = if (minutes < 10) {
            "0$minutes"
        } else {
            minutes.toString()
        }
        var secondsStr = ""
        secondsStr = if (seconds < 10) {
            "0$seconds"
        } else {
            seconds.toString()
        }

        // Zero hours are left out entirely, so the output has two fields below one hour and three
        // at or above it.
        return if(hoursStr.equals("00")){
            "$minutesStr:$secondsStr"
        }else{
            "$hoursStr:$minutesStr:$secondsStr"
        }
    }

    /**
     * Scales the lap time to distance metres as time × distance / length. For "1:05:30" over
     * length "50" with distance 100, that is 65300 × 2.0 = 130600 ms. It returns 0 when the time
     * is not three fields.
     */
    @Throws(IllegalAccessException::class)
    private fun count50And100(time: String, length: String, distance: Int): Int {

        /**
         * time 时间
         * length 距离
         * distance 泳距
         */
        val scale: Double =
            Arith.div(distance.toDouble(), length.toDouble(), 4)
        // The time is converted to milliseconds the same way as in countTimeMs, then multiplied by
        // scale and truncated to an Int.
        val split: List<String> = time.split(":")
        return if (split.size == 3) {
            (Arith.mul(
                (split[0].toInt() * 60 * 1000 + split[1].toInt() * 1000 + split[2].toInt() * 10).toDouble(),
                scale
            )).toInt()
        } else 0
    }
}
