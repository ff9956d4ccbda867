/*
 * Shows the user's profile page: it fetches the user record through UserMapper.getUserInfo, then
 * fills the header, follow counts, weekly goal block and two bar charts from the reply. onInitData
 * wires the click handlers and makes the first fetch; onHiddenChanged and the EventBus subscriber
 * refetch later. The reply handler stores weekly goal values and counts in the fragment's fields,
 * and the click handlers read those fields when tapped, so intents carry whatever the last reply
 * held. The charts read distanceList and timeList, which the reply handler fills right before
 * calling initChart1 and initChart2.
 */
package com.dalvonix.guangliyongjing.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.UserInfoBean
import com.dalvonix.guangliyongjing.chart.MineChartXAxisValue
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.ui.activity.mine.FansAndAttentionActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.MySwimHistoryActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.SetTargetActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.SettingActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.StatisticsActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.UserInfoActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.WeekTargetCalActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.WeekTargetDisActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.WeekTargetTimeActivity
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIDeviceHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.DecimalFormat

/**
 * Fragment whose visible state is rebuilt on each getUserInfo reply; the fields below hold that
 * reply's values for the click handlers and charts.
 */
class MineFragment : BaseFragment() {

    override fun getLayoutResource(): Int {
        return R.layout.fragment_mine
    }

    override fun isNeedInitEventBus(): Boolean {
        return true
    }

    /**
     * Wires every click handler first and makes the first fetch last; the handlers read fields
     * such as week_type when tapped, not when wired, so they always see the latest reply.
     */
    override fun onInitData() {

        // Both the info row and the avatar open UserInfoActivity through the hosting activity, so
        // the result for request code 2021 goes to the activity's onActivityResult rather than
        // this fragment's.
        rlInfo.setOnClickListener {
            // Assigning to requireActivity().intent replaces the hosting activity's own intent, so
            // later getIntent() calls on that activity return this launch intent.
            requireActivity().intent = Intent(mContext, UserInfoActivity::class.java)
            requireActivity().startActivityForResult(requireActivity().intent, 2021)
        }
        ivHead.setOnClickListener {
            requireActivity().intent = Intent(mContext, UserInfoActivity::class.java)
            requireActivity().startActivityForResult(requireActivity().intent, 2021)
        }
        rlSetting.setOnClickListener {
            requireActivity().intent = Intent(mContext, SettingActivity::class.java)
            requireActivity().startActivity(requireActivity().intent)
        }
        // The same corner radius, shadow elevation and shadow alpha are given to all four cards.
        cvTj.setRadiusAndShadow(14, QMUIDisplayHelper.dp2px(context, 14), 0.25f)
        cvTj.setOnClickListener {
            requireActivity().intent = Intent(mContext, StatisticsActivity::class.java)
            // The statistics screen and the history screen below both receive type "mine" and the
            // id from MyApplication.getUserId.
            requireActivity().intent.putExtra("type", "mine")
            requireActivity().intent.putExtra("id", MyApplication.getUserId(mContext))
            requireActivity().startActivity(requireActivity().intent)
        }

        cvYy.setRadiusAndShadow(14, QMUIDisplayHelper.dp2px(context, 14), 0.25f)
        cvYy.setOnClickListener {
            requireActivity().intent = Intent(mContext, MySwimHistoryActivity::class.java)
            requireActivity().intent.putExtra("type", "mine")
            requireActivity().intent.putExtra("id", MyApplication.getUserId(mContext))
            requireActivity().startActivity(requireActivity().intent)
        }

        cvTarget.setRadiusAndShadow(14, QMUIDisplayHelper.dp2px(context, 14), 0.25f)
        // week_type picks which stored target goes out as "data": "1" sends week_cal, "2" sends
        // week_dis, "3" sends week_time. Any other value, including the starting value before a
        // reply with week_is_set non-zero, sends empty type and data.
        tvSetTarget.setOnClickListener {
            when (week_type) {
                "1" -> {
                    LogUtils.e(week_cal)
                    activity!!.intent = Intent(mContext, SetTargetActivity::class.java)
                    activity!!.intent.putExtra("data", week_cal)
                    activity!!.intent.putExtra("type", week_type)
                    activity!!.startActivity(activity!!.intent)
                }
                "2" -> {
                    LogUtils.e(week_dis)
                    activity!!.intent = Intent(mContext, SetTargetActivity::class.java)
                    activity!!.intent.putExtra("data", week_dis)
                    activity!!.intent.putExtra("type", week_type)
                    activity!!.startActivity(activity!!.intent)
                }
                "3" -> {
                    LogUtils.e(week_time)
                    activity!!.intent = Intent(mContext, SetTargetActivity::class.java)
                    activity!!.intent.putExtra("data", week_time)
                    activity!!.intent.putExtra("type", week_type)
                    activity!!.startActivity(activity!!.intent)
                }
                else -> {
                    activity!!.intent = Intent(mContext, SetTargetActivity::class.java)
                    activity!!.intent.putExtra("type", "")
                    activity!!.intent.putExtra("data", "")
                    activity!!.startActivity(activity!!.intent)
                }
            }
        }
        cvZhu.setRadiusAndShadow(14, QMUIDisplayHelper.dp2px(context, 14), 0.25f)
        // The counts are the strings stored by the last reply, so they match the numbers shown in
        // tvGzNum and tvFsNum.
        llFans.setOnClickListener {
            requireActivity().intent = Intent(mContext, FansAndAttentionActivity::class.java)
            requireActivity().intent.putExtra("attention", attentionStr)
            requireActivity().intent.putExtra("fans", fansStr)
            requireActivity().startActivity(requireActivity().intent)
        }
        // Each week_type opens its own detail screen with the matching target and completed
        // amount; distance and swim count are sent in all three. An unrecognised type makes the
        // tap do nothing, and while week_is_set is 0 the row is INVISIBLE and gets no taps.
        llTargetData.setOnClickListener {
            when (week_type) {
                "1" -> {
                    requireActivity().intent = Intent(mContext, WeekTargetCalActivity::class.java)
                    requireActivity().intent.putExtra("target", week_cal)
                    requireActivity().intent.putExtra("complete", week_cal_complete)
                    requireActivity().intent.putExtra("distance", week_distance_complete)
                    requireActivity().intent.putExtra("swimming_number", week_swimming_number)
                    requireActivity().startActivity(requireActivity().intent)
                }
                "2" -> {
                    requireActivity().intent = Intent(mContext, WeekTargetDisActivity::class.java)
                    requireActivity().intent.putExtra("target", week_dis)
                    // For type "2" the completed amount is the distance, so "complete" and
                    // "distance" carry the same value.
                    requireActivity().intent.putExtra("complete", week_distance_complete)
                    requireActivity().intent.putExtra("distance", week_distance_complete)
                    requireActivity().intent.putExtra("swimming_number", week_swimming_number)
                    requireActivity().startActivity(requireActivity().intent)
                }
                "3" -> {
                    requireActivity().intent = Intent(mContext, WeekTargetTimeActivity::class.java)
                    requireActivity().intent.putExtra("target", week_time)
                    requireActivity().intent.putExtra("complete", week_time_complete)
                    requireActivity().intent.putExtra("distance", week_distance_complete)
                    requireActivity().intent.putExtra("swimming_number", week_swimming_number)
                    requireActivity().startActivity(requireActivity().intent)

                }
            }

        }
        // The two tabs exclude each other: the tapped tab's label and underline turn purple_200,
        // the other's go to text_color2 and transform, and only the matching chart container stays
        // visible.
        llDis.setOnClickListener {
            tvDis.setTextColor(ColorUtils.getColor(R.color.purple_200))
            tvTime.setTextColor(ColorUtils.getColor(R.color.text_color2))
            viewDis.setBackgroundResource(R.color.purple_200)
            viewTime.setBackgroundResource(R.color.transform)
            rlDisShow.visibility = View.VISIBLE
            rlTimeShow.visibility = View.GONE

        }
        // Mirror of the distance tab handler with the roles swapped.
        llTime.setOnClickListener {

            tvDis.setTextColor(ColorUtils.getColor(R.color.text_color2))
            tvTime.setTextColor(ColorUtils.getColor(R.color.purple_200))
            viewDis.setBackgroundResource(R.color.transform)
            viewTime.setBackgroundResource(R.color.purple_200)
            rlDisShow.visibility = View.GONE
            rlTimeShow.visibility = View.VISIBLE

        }


        // The first fetch also loads the avatar; refreshes from onHiddenChanged pass false and
        // leave it as is.
        getUserInfo(true)

    }

    /**
     * Set from each reply and sent with every target-detail launch.
     */
    var week_swimming_number=0

    /**
     * Pushes llTop below the status bar. On Huawei devices a reported height under 60 gets 60
     * added, e.g. 40 gives a top margin of 100, while 60 or more is used as is; other devices use
     * the height directly.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        val statusBarHeight: Int = QMUIDisplayHelper.getStatusBarHeight(mContext)
        val params = llTop.layoutParams as LinearLayout.LayoutParams
        if (QMUIDeviceHelper.isHuawei()) {
            if (statusBarHeight < 60) {
                params.topMargin = statusBarHeight + 60
            } else {
                params.topMargin = statusBarHeight
            }
        } else {
            params.topMargin = statusBarHeight
        }
        // Setting layoutParams again makes the view lay out with the new margin.
        llTop.layoutParams = params
    }

    /**
     * A refetch happens only when the fragment becomes visible with MyApplication.refreshMine set.
     * Passing false keeps the current avatar.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (MyApplication.refreshMine) {
                getUserInfo(false)
                // The flag is cleared as soon as the request is sent, not when a reply arrives, so
                // the next show does not fetch again whatever the outcome.
                MyApplication.refreshMine = false
            }
        }
    }

    /**
     * Receives every String posted on EventBus, on the main thread so views can be touched. Only
     * "isRefresh" triggers a full refetch including the avatar, and it clears refreshMine so the
     * refresh is not repeated when the fragment is next shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: String) {
        if (event == "isRefresh") {
            getUserInfo(true)
            MyApplication.refreshMine = false
        }
    }

    /**
     * Bar color for entries whose value is 0; as an ARGB int, 0 is fully transparent.
     */
    private var whiteColor = 0
    /**
     * Per-bar colors, rebuilt in entry order by initChart1 and initChart2, so index i colors the
     * bar at x = i + 1.
     */
    private val DISTANCE_COLORS: MutableList<Int> = ArrayList()
    private val TIME_COLORS: MutableList<Int> = ArrayList()
    private var greenColor = Color.rgb(72, 211, 151)
    /**
     * Color for every non-zero bar in both charts.
     */
    private var blueColor = Color.rgb(100, 149, 237)

    /**
     * Chart data copied from the latest reply; getUserInfo replaces the contents only when the
     * reply's list is non-empty.
     */
    var distanceList = mutableListOf<UserInfoBean.DataBean.DistanceDataBean>()

    var timeList = mutableListOf<Int>()

    /**
     * Weekly figures kept as text through toString(); a null field in the reply becomes the text
     * "null". The target click handlers send these values in their intents.
     */
    var week_cal_complete = ""
    var week_distance_complete = ""
    var week_time_complete = ""

    var week_cal = ""
    var week_dis = ""
    var week_time = ""
    /**
     * Assigned only when the reply has week_is_set non-zero, so otherwise it keeps its earlier
     * value. It decides which screen the two goal click handlers open.
     */
    var week_type = ""


    /**
     * Builds one bar per distanceList entry, using the entry's value as the height, then
     * configures chart1 and replaces its data. An empty list still configures the chart with an
     * empty data set, though getUserInfo calls this only after filling the list.
     */
    fun initChart1() {
        DISTANCE_COLORS.clear()
        val yVals1: java.util.ArrayList<BarEntry> = java.util.ArrayList()
        val sizes = distanceList.size
        // For values [0, 1200, 800] the entries are (1, 0), (2, 1200), (3, 800), colored
        // whiteColor, blueColor, blueColor.
        if (sizes > 0) {
            for (i in 0 until sizes) {
                val num = distanceList.get(i).value
                if (num == 0) {
                    DISTANCE_COLORS.add(whiteColor)
                } else {
                    DISTANCE_COLORS.add(blueColor)
                }
                yVals1.add(
                    BarEntry(
                        (i + 1).toFloat(),
                        num.toFloat(),
                        resources.getDrawable(R.mipmap.sc_icon)
                    )
                )
            }

        }

        chart1.setDrawBarShadow(false)
        chart1.setDrawValueAboveBar(true)
        chart1.description.isEnabled = false
        chart1.setMaxVisibleValueCount(60)
        chart1.setPinchZoom(false)
        chart1.setDrawGridBackground(false)
        val xAxis = chart1.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        // Granularity 1 keeps labels on whole x values so each one sits under a bar;
        // MineChartXAxisValue produces the label text for those values.
        xAxis.granularity = 1f
        xAxis.labelCount = 7
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter = MineChartXAxisValue(chart1, mContext)
        val leftAxis = chart1.axisLeft
        // The left axis only sets the scale: no labels or grid lines, a floor of 0, and 15% extra
        // space above the tallest bar.
        leftAxis.setDrawLabels(false)
        leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        leftAxis.setDrawGridLines(false)
        leftAxis.spaceTop = 15f
        leftAxis.axisMinimum = 0f
        val rightAxis = chart1.axisRight
        rightAxis.isEnabled = false
        rightAxis.setDrawGridLines(false)
        rightAxis.setLabelCount(8, false)
        rightAxis.spaceTop = 15f
        rightAxis.axisMinimum = 0f

        val l = chart1.legend
        l.isEnabled = false
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(false)
        l.form = Legend.LegendForm.SQUARE
        l.formSize = 9f
        l.textSize = 11f
        l.xEntrySpace = 4f

        val set1 = BarDataSet(yVals1, "The year 2017");
        set1.setDrawIcons(false);
        // Assigning the list gives one color per entry in the same order, which is why it is
        // cleared and rebuilt together with yVals1.
        set1.colors = DISTANCE_COLORS

        val dataSets: java.util.ArrayList<IBarDataSet> = java.util.ArrayList()
        dataSets.add(set1);
        val data = BarData(dataSets)
        data.setValueTextSize(10f);
        // Each bar fills half of its 1-unit x slot, leaving a gap between neighbours.
        data.barWidth = 0.5f
        chart1.data = data;
        // invalidate() makes the chart redraw with the new data.
        chart1.invalidate()

    }

    /**
     * Same layout as initChart1, but bar heights come straight from the integers in timeList,
     * colors go into TIME_COLORS, and the result is drawn on chart2.
     */
    fun initChart2() {
        TIME_COLORS.clear()
        val yVals1: java.util.ArrayList<BarEntry> = java.util.ArrayList()
        val sizes = timeList.size
        if (sizes > 0) {
            for (i in 0 until sizes) {
                val num = timeList.get(i)
                if (num == 0) {
                    TIME_COLORS.add(whiteColor)
                } else {
                    TIME_COLORS.add(blueColor)
                }
                yVals1.add(
                    BarEntry(
                        (i + 1).toFloat(),
                        num.toFloat(),
                        resources.getDrawable(R.mipmap.sc_icon)
                    )
                )
            }
        }
        chart2.setDrawBarShadow(false)
        chart2.setDrawValueAboveBar(true)
        chart2.description.isEnabled = false
        chart2.setMaxVisibleValueCount(60)
        chart2.setPinchZoom(false)
        chart2.setDrawGridBackground(false)
        val xAxis = chart2.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.granularity = 1f
        xAxis.labelCount = 7
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter = MineChartXAxisValue(chart2, mContext)
        val leftAxis = chart2.axisLeft
        leftAxis.setDrawLabels(false)
        leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        leftAxis.setDrawGridLines(false)
        leftAxis.spaceTop = 15f
        leftAxis.axisMinimum = 0f
        val rightAxis = chart2.axisRight
        rightAxis.isEnabled = false
        rightAxis.setDrawGridLines(false)
        rightAxis.setLabelCount(8, false)
        rightAxis.spaceTop = 15f
        rightAxis.axisMinimum = 0f

        val l = chart2.legend
        l.isEnabled = false
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(false)
        l.form = Legend.LegendForm.SQUARE
        l.formSize = 9f
        l.textSize = 11f
        l.xEntrySpace = 4f

        val set1: BarDataSet
        set1 = BarDataSet(yVals1, "The year 2017");
        set1.setDrawIcons(false);
        set1.colors = TIME_COLORS

        val dataSets: java.util.ArrayList<IBarDataSet> = java.util.ArrayList()
        dataSets.add(set1);
        val data = BarData(dataSets)
        data.setValueTextSize(10f);
        data.barWidth = 0.5f
        chart2.data = data;
        chart2.invalidate()

    }

    /**
     * Posts the request as JSON and, in the callback, pushes the reply into the header, counts,
     * weekly goal block and both charts. reloadHead decides only whether the avatar reloads; every
     * other view is refreshed on each reply.
     */
    private fun getUserInfo(reloadHead: Boolean) {
        val params: MutableMap<String, String> = HashMap()
        params["user_id"] = ""
        // Gson turns the one-entry map into a JSON object string for the request body.
        val json: String = Gson().toJson(params).toString()
        UserMapper.getUserInfo(json, object :
                OkGoStringCallBack<UserInfoBean>(mContext, UserInfoBean::class.java, false) {
            override fun onSuccess2Bean(bean: UserInfoBean) {
                // A reply that comes after the fragment's view is gone changes nothing.
                if (view == null) return
                val headImg = bean?.data?.head_img ?: ""
                // The avatar loads only when reloadHead is true and the URL is non-empty and does
                // not contain "none.png"; otherwise ivHead keeps its current image.
                if (headImg.length > 0 && reloadHead) {
                    if (headImg.indexOf("none.png") == -1) {
                        if (this@MineFragment != null) {
                            Log.e("TAG", "glide:>>>>>>>>>>>>");
                            // Glide.with(fragment) ties the load to this fragment's lifecycle.
                            Glide.with(this@MineFragment)
                                .load(headImg)
                                .into(ivHead)
                        }
                    }
                }
                tvName.setText(bean?.data?.user_nickname.toString())
                tvGzNum.setText(bean?.data?.attention_number.toString())
                tvFsNum.setText(bean?.data?.fans_number.toString())
                // Stored as text for the llFans intent; a null count becomes "null".
                attentionStr = bean?.data?.attention_number.toString()
                fansStr = bean?.data?.fans_number.toString()

                // Kept as an Int field so it can be put into the target-detail intents.
                week_swimming_number=bean?.data?.week_swimming_number as Int
                tvTj.setText(bean?.data?.week_swimming_number.toString())
                tvYy.setText(bean?.data?.swimming_time.toString())
                tvWeekLength.setText(bean?.data?.week_distance_add.toString() + "m")
                tvLastTime.setText(bean?.data?.last_week_time_add.toString() + "min")
                tvThisTime.setText(bean?.data?.week_time_add.toString() + "min")
                // These strings are updated on every reply, even when no goal is set, and the
                // target click handlers send them.
                week_distance_complete = bean?.data?.week_distance_complete.toString()
                week_cal_complete = bean?.data?.week_cal_complete.toString()
                week_time_complete = bean?.data?.week_time_complete.toString()
                week_cal = bean?.data?.week_cal.toString()
                week_dis = bean?.data?.week_distance.toString()
                week_time = bean?.data?.week_time.toString()

                //        0:没有设置  1:设置了
                if (bean?.data?.week_is_set == 0) {
                    // INVISIBLE, unlike GONE, keeps the goal block's space in the layout.
                    llTargetData.visibility = View.INVISIBLE

                } else {
                    llTargetData.visibility = View.VISIBLE

                    val weekDistance = bean?.data?.week_distance
                    val weekTime = bean?.data?.week_time
                    val weekCal = bean?.data?.week_cal

                    // Completed amounts go through toString().toFloat(), so each must be numeric
                    // text; e.g. 150 becomes 150.0f.
                    val weekDistanceComplete =
                        bean?.data?.week_distance_complete.toString().toFloat()
                    val weekTimeComplete = bean?.data?.week_time_complete.toString().toFloat()
                    val weekCalComplete = bean?.data?.week_cal_complete.toString().toFloat()

                    // Each percentage is completed / target * 100, e.g. 150 done of a 300 target
                    // gives 50.0. The ring gets this raw value, while the tip text below caps what
                    // it shows at 100%.
                    var calPercent = 0f
                    calPercent = weekCalComplete / weekCal.toString().toFloat() * 100f
                    cpvEnergy.percentage = calPercent


                    var disPercent = 0f
                    disPercent = weekDistanceComplete / weekDistance.toString().toFloat() * 100f
                    cpvDistance.percentage = disPercent


                    var timePercent = 0f
                    timePercent = weekTimeComplete / weekTime.toString().toFloat() * 100f
                    cpvTime.percentage = timePercent

                    // These labels show the targets, not the completed amounts.
                    tvEnergyNum.setText(weekCal.toString() + "cal")
                    tvDisNum.setText(weekDistance.toString() + "m")
                    tvTimeNum.setText(weekTime.toString() + "min")



                    // week_type is stored for the click handlers before the type branches below
                    // run.
                    week_type = bean.data.week_type
                    // Two decimal places, e.g. 50.0 becomes "50.00".
                    var df: DecimalFormat = DecimalFormat("0.00");
                    if (bean?.data?.week_type != null && bean?.data?.week_type != "") {
                        // Only the ring for the chosen goal type stays visible. Tip 1 shows the
                        // progress percentage, or 100% once completed is over the target; tip 2
                        // shows what is left, e.g. target 300 and completed 150 gives "150.0cal",
                        // and 0 once the target is met or passed.
                        when (bean?.data?.week_type) {
                            "1" -> {
                                rlEnergy.visibility = View.VISIBLE
                                rlDistance.visibility = View.GONE
                                rlTime.visibility = View.GONE

                                // Equality falls through to the formatted branch, so exactly
                                // meeting the target shows "100.00%" rather than "100%".
                                if (weekCalComplete > weekCal.toString().toFloat()) {
                                    tvTargetTips1.setText(resources.getString(R.string.en_tips_47) + "100%")
                                } else {
                                    tvTargetTips1.setText(resources.getString(R.string.en_tips_47) + df.format(calPercent) + "%")
                                }
                                if (weekCal.toString().toFloat() > weekCalComplete) {
                                    tvTargetTips2.setText(resources.getString(R.string.en_tips_48) + (weekCal.toString().toFloat() - weekCalComplete).toString() + "cal")
                                } else {
                                    tvTargetTips2.setText(resources.getString(R.string.en_tips_48) + 0 + "cal")
                                }

                            }
                            "2" -> {
                                // Same rules as type "1", with metres as the unit.
                                rlEnergy.visibility = View.GONE
                                rlDistance.visibility = View.VISIBLE
                                rlTime.visibility = View.GONE

                                if (weekDistanceComplete > weekDistance.toString().toFloat()) {
                                    tvTargetTips1.setText(resources.getString(R.string.en_tips_47) + "100%")
                                } else {
                                    tvTargetTips1.setText(resources.getString(R.string.en_tips_47) + df.format(disPercent) + "%")
                                }
                                if (weekDistance.toString().toFloat() > weekDistanceComplete) {
                                    tvTargetTips2.setText(resources.getString(R.string.en_tips_48) + (weekDistance.toString().toFloat() - weekDistanceComplete).toString() + "m")
                                } else {
                                    tvTargetTips2.setText(resources.getString(R.string.en_tips_48) + 0 + "m")
                                }

                            }
                            "3" -> {
                                // Same rules as type "1", with minutes as the unit.
                                rlEnergy.visibility = View.GONE
                                rlDistance.visibility = View.GONE
                                rlTime.visibility = View.VISIBLE

                                if (weekTimeComplete > weekTime.toString().toFloat()) {
                                    tvTargetTips1.setText(resources.getString(R.string.en_tips_47) + "100%")
                                } else {
                                    tvTargetTips1.setText(resources.getString(R.string.en_tips_47) + df.format(timePercent) + "%")
                                }
                                if (weekTime.toString().toFloat() > weekTimeComplete) {
                                    tvTargetTips2.setText(resources.getString(R.string.en_tips_48) + (weekTime.toString().toFloat() - weekTimeComplete).toString() + "min")
                                } else {
                                    tvTargetTips2.setText(resources.getString(R.string.en_tips_48) + 0 + "min")
                                }
                            }
                        }
                    }

                }
                // Charts are redrawn only when the reply carries a non-empty list; a missing or
                // empty list leaves the earlier bars and list contents in place.
                if (bean?.data?.time_data != null && bean?.data?.time_data!!.size > 0) {
                    timeList.clear()
                    timeList.addAll(bean?.data?.time_data!!)
                    initChart2()
                }
                // distanceList feeds initChart1 just as timeList feeds initChart2 above.
                if (bean?.data?.distance_data != null && bean?.data?.distance_data!!.size > 0) {
                    distanceList.clear()
                    distanceList.addAll(bean?.data?.distance_data!!)
                    initChart1()
                }

            }
        })
    }

    /**
     * Follow and fan counts as text, written by getUserInfo and read by the llFans handler; they
     * keep their initial value until the first reply arrives.
     */
    var attentionStr: String = ""
    var fansStr: String = ""


}
