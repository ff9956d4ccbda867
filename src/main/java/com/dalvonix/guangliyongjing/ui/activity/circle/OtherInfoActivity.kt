/*
 * Shows another user's profile page and lets the viewer follow, unfollow, block or report that
 * user. startAction reads the "id" extra into userId, requests the profile and wires up the top
 * bar, the distance/time tabs, the follow button and the two cards that open the statistics and
 * swim-history screens. When the profile arrives, getUserInfo fills the header and counters, sets
 * isFollow and the button style, and copies the weekly series into timeList and distanceList
 * before building chart2 and chart1 from them. isFollow is written by the profile response and by
 * a successful follow; the follow button reads it to choose between following directly and asking
 * for confirmation before unfollowing.
 */
package com.dalvonix.guangliyongjing.ui.activity.circle

import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.blankj.utilcode.util.ColorUtils
import com.bumptech.glide.Glide
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.UserInfoBean
import com.dalvonix.guangliyongjing.chart.MineChartXAxisValue
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.ui.activity.mine.MySwimHistoryActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.StatisticsActivity
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.shehuan.nicedialog.BaseNiceDialog
import com.shehuan.nicedialog.NiceDialog
import com.shehuan.nicedialog.ViewConvertListener
import com.shehuan.nicedialog.ViewHolder
import kotlinx.android.synthetic.main.activity_other_info.*
import org.greenrobot.eventbus.EventBus

class OtherInfoActivity : BaseActivity(){

    /**
     * True when the viewer already follows this user; btnSubmit reads it to choose between
     * following and the unfollow confirmation.
     */
    var isFollow = false
    /**
     * Bar colour for zero values; 0 as an ARGB int is fully transparent, so empty days leave no
     * visible bar.
     */
    private var whiteColor = 0
    private val distanceColors: MutableList<Int> = java.util.ArrayList()
    private val timeColors: MutableList<Int> = ArrayList()
    private var greenColor: Int = Color.rgb(72, 211, 151)
    private var blueColor: Int = Color.rgb(100, 149, 237)

    private var userId = ""

    override fun bindLayout(): Int {
        return R.layout.activity_other_info
    }

    override fun startAction() {
        intent?.apply {
            // If the extra is absent, Kotlin's toString on null gives the text "null", and that
            // text becomes the user id sent to the server.
            userId = getStringExtra("id").toString()
            // The request starts before the views below are set up; its callback fills those views
            // later.
            getUserInfo()
        }

        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.white))

        // A zero divider thickness hides the line under the top bar.
        topBar.updateBottomDivider(0, 0, 0, R.color.white)
        topBar.addLeftImageButton(
            R.mipmap.back,
            0
        ).setOnClickListener {
            finish()
        }

        topBar.addRightImageButton(
            R.mipmap.other_more,
            0
        ).setOnClickListener {
            showMoreDialog()
        }

        // Distance tab: highlights its label and underline, greys the time tab and shows only the
        // distance chart container; llTime below is the mirror case.
        llDis.setOnClickListener {
            tvDis.setTextColor(ColorUtils.getColor(R.color.purple_200))
            tvTime.setTextColor(ColorUtils.getColor(R.color.text_color2))

            viewDis.setBackgroundResource(R.color.purple_200)
            viewTime.setBackgroundResource(R.color.transform)

            rlDisShow.visibility = View.VISIBLE
            rlTimeShow.visibility = View.GONE
        }

        llTime.setOnClickListener {
            tvDis.setTextColor(ColorUtils.getColor(R.color.text_color2))
            tvTime.setTextColor(ColorUtils.getColor(R.color.purple_200))

            viewDis.setBackgroundResource(R.color.transform)
            viewTime.setBackgroundResource(R.color.purple_200)

            rlDisShow.visibility = View.GONE
            rlTimeShow.visibility = View.VISIBLE
        }

        // Branches on the last known follow state, so the button must be restyled and isFollow
        // updated whenever that state changes.
        btnSubmit.setOnClickListener {
            if (isFollow) {
                showSureDeleteDialog()
            } else {
                attentionTo()
            }
        }

        // Both cards pass type "other" plus this user's id, so the target screens load this user's
        // data instead of the viewer's own.
        cvTj.setOnClickListener {
            val intent = Intent(mContext, StatisticsActivity::class.java)
            intent.putExtra("type","other")
            intent.putExtra("id",userId)
            startActivity(intent)
        }

        cvYy.setOnClickListener {
            val intent = Intent(mContext, MySwimHistoryActivity::class.java)
            intent.putExtra("type","other")
            intent.putExtra("id",userId)
            startActivity(intent)
        }

        cvZhu.setRadiusAndShadow(14, QMUIDisplayHelper.dp2px(this, 14), 0.25f)
        cvTj.setRadiusAndShadow(14, QMUIDisplayHelper.dp2px(this, 14), 0.25f)
        cvYy.setRadiusAndShadow(14, QMUIDisplayHelper.dp2px(this, 14), 0.25f)
    }

    /**
     * Filled only from a profile response with a non-empty series; initChart1 and initChart2 build
     * their bars from these lists.
     */
    var distanceList: MutableList<UserInfoBean.DataBean.DistanceDataBean> = java.util.ArrayList()
    var timeList: MutableList<Int> = java.util.ArrayList()

    /**
     * Builds the distance bar chart from distanceList, one bar per element at x = index + 1. For
     * values [0, 1200, 800] the entries are (1, 0), (2, 1200), (3, 800) and the colours are
     * [whiteColor, blueColor, blueColor]. distanceColors is cleared first so its size matches the
     * entries; the data set takes colour i for entry i, so a leftover colour would shift every
     * bar.
     */
    fun initChart1() {
        distanceColors.clear()
        val values1: MutableList<BarEntry> = java.util.ArrayList()
        for (i in 0 until distanceList.size) {
            val value = distanceList[i].value
            if (value == 0) {
                distanceColors.add(whiteColor)
            } else {
                distanceColors.add(blueColor)
            }
            values1.add(
                BarEntry(
                    (i + 1).toFloat(),
                    value.toFloat(),
                    resources.getDrawable(R.mipmap.sc_icon)
                )
            )
        }

        //这个是设置这个表格的一系列格式
        chart1.setDrawBarShadow(false)
        // Values are drawn above the bars, but only while fewer than 60 entries are visible, a
        // limit set two lines below.
        chart1.setDrawValueAboveBar(true)
        chart1.getDescription().setEnabled(false)
        chart1.setMaxVisibleValueCount(60)
        chart1.setPinchZoom(false)
        chart1.setDrawGridBackground(false)
        val xAxis = chart1.getXAxis()
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(false)
        // A granularity of 1 keeps the x labels on whole entry positions, one per bar.
        xAxis.setGranularity(1f)
        xAxis.setLabelCount(7)
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter = MineChartXAxisValue(chart1, mContext)

        val leftAxis = chart1.getAxisLeft()
        // The left axis has no labels but sets the scale: it starts at 0 and leaves 15% headroom
        // above the tallest bar.
        leftAxis.setDrawLabels(false)
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxis.setDrawGridLines(false)
        leftAxis.setSpaceTop(15f)
        leftAxis.setAxisMinimum(0f)

        val rightAxis = chart1.getAxisRight()
        // Only the left axis scales the bars; the right axis is turned off.
        rightAxis.setEnabled(false)
        rightAxis.setDrawGridLines(false)
        rightAxis.setLabelCount(8, false)
        rightAxis.setSpaceTop(15f)
        rightAxis.setAxisMinimum(0f)

        val legend = chart1.getLegend()
        // The legend is disabled, so the layout settings that follow have no visible effect.
        legend.setEnabled(false)
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.setDrawInside(false)
        legend.form = Legend.LegendForm.SQUARE
        legend.formSize = 9f
        legend.textSize = 11f
        legend.xEntrySpace = 4f

        //豁达出图标中的数据表格
        val set1 = BarDataSet(values1, "The year 2017")
        // Each entry gets a drawable, but icon drawing is switched off here, so only the bars
        // show.
        set1.setDrawIcons(false)
        set1.setColors(distanceColors)

        val dataSets = java.util.ArrayList<IBarDataSet>()
        dataSets.add(set1)

        val data = BarData(dataSets)
        data.setValueTextSize(10f)
        // A width of 0.5 on a spacing of 1 leaves a gap of half a bar between neighbours.
        data.setBarWidth(0.5f)

        chart1.setData(data)
        // invalidate redraws the chart with the new data; without it the previous state can stay
        // on screen.
        chart1.invalidate()
    }


    /**
     * Builds the time chart from timeList with the same steps and settings as initChart1. Here
     * each element is an Int rather than a bean, e.g. [30, 0, 45] gives entries (1, 30), (2, 0),
     * (3, 45) with the middle bar transparent.
     */
    fun initChart2() {
        timeColors.clear()
        val values1: MutableList<BarEntry> = java.util.ArrayList()
        for (i in 0 until timeList.size) {
            val value = timeList[i]
            if (value == 0) {
                timeColors.add(whiteColor)
            } else {
                timeColors.add(blueColor)
            }
            values1.add(
                BarEntry(
                    (i + 1).toFloat(),
                    value.toFloat(),
                    resources.getDrawable(R.mipmap.sc_icon)
                )
            )
        }

        //这个是设置这个表格的一系列格式
        chart2.setDrawBarShadow(false)
        chart2.setDrawValueAboveBar(true)
        chart2.getDescription().setEnabled(false)
        chart2.setMaxVisibleValueCount(60)
        chart2.setPinchZoom(false)
        chart2.setDrawGridBackground(false)
        val xAxis = chart2.getXAxis()
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(false)
        xAxis.setGranularity(1f)
        xAxis.setLabelCount(7)
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter = MineChartXAxisValue(chart2, mContext)

        val leftAxis = chart2.getAxisLeft()
        leftAxis.setDrawLabels(false)
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxis.setDrawGridLines(false)
        leftAxis.setSpaceTop(15f)
        leftAxis.setAxisMinimum(0f)

        val rightAxis = chart2.getAxisRight()
        rightAxis.setEnabled(false)
        rightAxis.setDrawGridLines(false)
        rightAxis.setLabelCount(8, false)
        rightAxis.setSpaceTop(15f)
        rightAxis.setAxisMinimum(0f)

        val legend = chart2.getLegend()
        legend.setEnabled(false)
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.setDrawInside(false)
        legend.form = Legend.LegendForm.SQUARE
        legend.formSize = 9f
        legend.textSize = 11f
        legend.xEntrySpace = 4f

        //豁达出图标中的数据表格
        val set1 = BarDataSet(values1, "The year 2017")
        set1.setDrawIcons(false)
        set1.setColors(timeColors)

        val dataSets = java.util.ArrayList<IBarDataSet>()
        dataSets.add(set1)

        val data = BarData(dataSets)
        data.setValueTextSize(10f)
        data.setBarWidth(0.5f)

        chart2.setData(data)
        chart2.invalidate()
    }

    /**
     * Shows a bottom sheet with block, report and cancel actions; tapping outside also closes it.
     */
    private fun showMoreDialog() {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_report_dialog_1)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.tvBlack).setOnClickListener {
                        // Blocking closes the sheet at once; the activity itself finishes only
                        // after the server confirms.
                        setBackList()
                        dialog.dismiss()
                    }

                    holder.getView<View>(R.id.tvReport).setOnClickListener {
                        // The report screen receives only the user id.
                        val intent = Intent(this@OtherInfoActivity, ReportActivity::class.java)
                        intent.putExtra("id",userId)
                        startActivity(intent)

                        dialog.dismiss()
                    }

                    holder.getView<View>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
                }
            })

            .setDimAmount(0.3f)
            .setGravity(Gravity.BOTTOM)
            .setOutCancel(true)
            .show(supportFragmentManager)
    }

    /**
     * Sends {"user_id": userId} as JSON and fills the page from the response. Charts are rebuilt
     * only for non-empty series; a null or empty series keeps the chart's current state and leaves
     * its list unchanged.
     */
    private fun getUserInfo(){
        val map = HashMap<String, String>()
        map["user_id"] = userId

        val params = Gson().toJson(map).toString()

        UserMapper.getUserInfo(params, object : OkGoStringCallBack<UserInfoBean>(this, UserInfoBean::class.java, true){
            override fun onSuccess2Bean(bean: UserInfoBean) {
                var headImg = ""
                // A null head_img leaves the string empty, and the following check then skips
                // Glide, so the layout's default image stays.
                if (bean.data.head_img != null){
                    headImg = bean.data.head_img.toString()
                }
                if (headImg.isNotEmpty()){
                    Glide.with(this@OtherInfoActivity).load(headImg).into(ivHead)
                }

                val nickName = bean.data.user_nickname.toString()

                tvName.text = nickName

                tvGzNum.text = bean.data.attention_number.toString()

                tvFsNum.text = bean.data.fans_number.toString()

                tvTj.text = bean.data.week_swimming_number.toString()

                tvYy.text = bean.data.swimming_time.toString()

                tvWeekLength.text = bean.data.week_distance_complete.toString() + "m"

                tvThisTime.text = bean.data.week_time_complete.toString() + "min"

                // is_follow 0 means not followed; any other value is treated as followed.
                if (bean.data.is_follow == 0){
                    isFollow = false
                    btnSubmit.setBackgroundResource(R.drawable.btn_connect_style)
                    btnSubmit.text = getString(R.string.en_tips_55)
                    btnSubmit.setTextColor(ColorUtils.getColor(R.color.white))
                }else{
                    isFollow = true
                    btnSubmit.setBackgroundResource(R.drawable.btn_connect_style_1)
                    btnSubmit.text = getString(R.string.en_tips_289)
                    btnSubmit.setTextColor(ColorUtils.getColor(R.color.purple_200))
                }

                // timeList is cleared before the copy so that repeated responses replace the
                // series instead of appending to it.
                if (bean.data.time_data != null && bean.data.time_data.size > 0){
                    timeList.clear()
                    timeList.addAll(bean.data.time_data)
                    initChart2()
                }

                if (bean.data.distance_data != null && bean.data.distance_data.size > 0){
                    distanceList.clear()
                    distanceList.addAll(bean.data.distance_data)
                    initChart1()
                }
            }
        })
    }

    /**
     * Follows the user. On success it shows the server message, raises the application-wide
     * isRefreshTj flag and switches the button to the followed style, so the next tap opens the
     * unfollow confirmation.
     */
    private fun attentionTo(){
        val map = HashMap<String, String>()
        map["user_id"] = userId

        val params = Gson().toJson(map).toString()

        UserMapper.attentionTo(params, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, false){
            override fun onSuccess2Bean(bean: BaseBean) {

                Toast.makeText(this@OtherInfoActivity, bean.msg, Toast.LENGTH_SHORT).show()

                MyApplication.isRefreshTj = true
                isFollow = true
                btnSubmit.setBackgroundResource(R.drawable.btn_connect_style_1)
                btnSubmit.text = getString(R.string.en_tips_289)
                btnSubmit.setTextColor(ColorUtils.getColor(R.color.purple_200))
            }
        })
    }

    /**
     * Blocks the user. On success it shows the server message, raises isRefreshTj and closes this
     * screen; on failure the screen stays open.
     */
    private fun setBackList(){
        val map = HashMap<String, String>()
        map["user_id"] = userId

        val params = Gson().toJson(map).toString()

        UserMapper.setBacklist(params, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, false){
            override fun onSuccess2Bean(bean: BaseBean) {

                Toast.makeText(this@OtherInfoActivity, bean.msg, Toast.LENGTH_SHORT).show()

                MyApplication.isRefreshTj = true
                finish()
            }
        })
    }

    /**
     * Asks for confirmation before unfollowing. Confirm starts the request and closes the dialog
     * without waiting for the reply.
     */
    private fun showSureDeleteDialog() {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_cancel_attention)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.tvConfirm).setOnClickListener {
                        cancelAttention()
                        dialog.dismiss()
                    }

                    holder.getView<View>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
                }
            })
            .setDimAmount(0.3f)
            .setGravity(Gravity.CENTER)
            .setOutCancel(true)
            .show(supportFragmentManager)
    }

    /**
     * Sends {"user_id": userId} through UserMapper.attentionTo. On success it shows the server
     * message, posts the string event "isRefreshCircle" on the default EventBus and closes this
     * screen instead of restyling the button.
     */
    private fun cancelAttention(){
        val map = HashMap<String, String>()
        map["user_id"] = userId

        val params = Gson().toJson(map).toString()

        UserMapper.attentionTo(params, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, false){
            override fun onSuccess2Bean(bean: BaseBean) {

                Toast.makeText(this@OtherInfoActivity, bean.msg, Toast.LENGTH_SHORT).show()

                EventBus.getDefault().post("isRefreshCircle")
                finish()
            }
        })
    }

}
