/*
 * Turns a swim-detail JSON record received over EventBus into calorie figures per stroke and
 * writes them into this pane's views. Each segment's time is converted to milliseconds by countMs
 * and summed per stroke in the time fields, while drill segments sum their length instead. The
 * totals are then turned into whole calories with per-minute rates that depend on the sex reported
 * by MyApplication, added up into calAll, written to the TextViews, and each stroke's tips row is
 * hidden when its value is zero.
 */
package com.dalvonix.guangliyongjing.ui.fragment.bright

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.SwimDetailBean
import com.dalvonix.guangliyongjing.utils.Arith
import com.google.gson.Gson
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// 消耗（cal）=计算的运动时长（单位：分） * 每分钟消耗热量
class BrightFragment5 : BaseFragment() {

    override fun isNeedInitEventBus(): Boolean {
        return true
    }

    /**
     * Runs on the main thread because it writes views directly. The totals live in fields and are
     * reset at each event, so each shows only its own record.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwimDetail(json: String) {
        // EventBus matches subscribers by parameter type, so every String posted on the bus
        // arrives here. An empty one is ignored, and any other is parsed as SwimDetailBean JSON.
        if (json.isNotEmpty()) {
            time1 = 0; time2 = 0; time3 = 0; time5 = 0; time6 = 0; length4 = 0
            val bean = Gson().fromJson(json, SwimDetailBean::class.java)
            for (segment in bean.data.info.data_arrs) {
                val post = segment.post.toString() // 泳姿

                val time = segment.time.toString().split(":") //60:32:11

                // This check runs before the stroke is looked at, so a drill segment with such a
                // time adds no length either.
                if(time.size != 3){
                    continue
                }

                when (post) {
                    "FR自由泳" -> {
                        time1 += countMs(time)
                    }
                    "BK仰泳" -> {
                        time2 += countMs(time)
                    }
                    "MX混合泳" -> {
                        time3 += countMs(time)
                    }
                    "DR训练" -> {
                        // Integer.parseInt throws NumberFormatException on a non-integer length,
                        // which ends the handler before any view is updated.
                        length4 += Integer.parseInt(segment.length)
                    }
                    "BR蛙泳" -> {
                        time5 += countMs(time)
                    }
                    "BT蝶泳" -> {
                        time6 += countMs(time)
                    }
                }
            }

            // 计算:每分钟消耗热量：男8.8，女7.5
            var cal = 8.8
            // Breaststroke and butterfly use their own higher rates, while freestyle, backstroke
            // and medley share cal.
            var cal5Rate = 11.0
            var cal6Rate = 12.1
            // Any value other than exactly "男" selects the lower set of rates.
            if(MyApplication.getSex(mContext) != "男"){
                cal = 7.5
                cal5Rate = 9.3
                cal6Rate = 10.3
            }

            // time1 / 1000 is Long division, so the time is cut to whole seconds before the rate
            // is applied, and the result is truncated to Int. For example, 90500 ms gives 90 s,
            // and 90 * 8.8 / 60 = 13.2, which is shown as 13.
            cal1 = (time1 / 1000 * cal / 60).toInt()
            cal2 = (time2 / 1000 * cal / 60).toInt()
            cal3 = (time3 / 1000 * cal / 60).toInt()
            // Drill calories come from the summed length and 0.3 through Arith.mul, not from time.
            cal4 = Arith.mul(length4, 0.3).toInt()
            cal5 = (time5 / 1000 * cal5Rate / 60).toInt()
            cal6 = (time6 / 1000 * cal6Rate / 60).toInt()

            calAll = cal1+cal2+cal3+cal4+cal5+cal6

            // 更新数据
            requireView().findViewById<TextView>(R.id.tvCalAll).text = "${calAll}cal"
            requireView().findViewById<TextView>(R.id.tvCal1).text= "$cal1"
            requireView().findViewById<TextView>(R.id.tvCal2).text= "$cal2"
            requireView().findViewById<TextView>(R.id.tvCal3).text= "$cal3"
            requireView().findViewById<TextView>(R.id.tvCal4).text = "$cal4"
            requireView().findViewById<TextView>(R.id.tvCal5).text = "$cal5"
            requireView().findViewById<TextView>(R.id.tvCal6).text = "$cal6"

            // Because of truncation, short swims hide their row: 6 s of freestyle gives 0.88,
            // which becomes 0.
            if(cal1==0){
                requireView().findViewById<LinearLayout>(R.id.llTips1).visibility = View.GONE
            }else{
                requireView().findViewById<LinearLayout>(R.id.llTips1).visibility = View.VISIBLE
            }
            if(cal2==0){
                requireView().findViewById<LinearLayout>(R.id.llTips2).visibility = View.GONE
            }else{
                requireView().findViewById<LinearLayout>(R.id.llTips2).visibility = View.VISIBLE
            }
            if(cal3==0){
                requireView().findViewById<LinearLayout>(R.id.llTips3).visibility = View.GONE
            }else{
                requireView().findViewById<LinearLayout>(R.id.llTips3).visibility = View.VISIBLE
            }
            if(cal4==0){
                requireView().findViewById<LinearLayout>(R.id.llTips4).visibility = View.GONE
            }else{
                requireView().findViewById<LinearLayout>(R.id.llTips4).visibility = View.VISIBLE
            }
            if(cal5==0){
                requireView().findViewById<LinearLayout>(R.id.llTips5).visibility = View.GONE
            }else{
                requireView().findViewById<LinearLayout>(R.id.llTips5).visibility = View.VISIBLE
            }
            if(cal6==0){
                requireView().findViewById<LinearLayout>(R.id.llTips6).visibility = View.GONE
            }else{
                requireView().findViewById<LinearLayout>(R.id.llTips6).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Numbers 1, 2, 3, 5 and 6 follow FR, BK, MX, BR and BT, and 4 is the drill, which is why
     * length4 takes the place of a time4.
     */
    private var cal1 = 0
    private var cal2 = 0
    private var cal3 = 0
    private var cal4 = 0
    private var cal5 = 0
    private var cal6 = 0
    private var calAll = 0
    private var length4 = 0L
    private var time1 = 0L
    private var time2 = 0L
    private var time3 = 0L
    private var time5 = 0L
    private var time6 = 0L

    /**
     * Reads the parts as minutes, seconds and hundredths, so "1:30:50" gives 60000 + 30000 + 500 =
     * 90500 ms. A part that is not a plain integer makes Integer.parseInt throw.
     */
    private fun countMs(d:List<String>):Long{
        return ((Integer.parseInt(d[0])*60*1000+Integer.parseInt(d[1])*1000+Integer.parseInt(d[2])*10).toLong())
    }

    override fun onInitView(savedInstanceState: Bundle?) {

    }

    override fun onInitData() {

    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_bright_5
    }
}
