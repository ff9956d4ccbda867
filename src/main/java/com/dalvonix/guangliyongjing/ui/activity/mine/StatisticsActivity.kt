/*
 * Shows swimming statistics for the signed-in user or for another user, in three rows: week, year
 * and the lj_ totals. startAction styles the top bar, reads the "type" and "id" extras from the
 * launching intent, and then starts one request through UserMapper. The OkGoStringCallBack parses
 * the reply into a StatisticsBean. On success it fills each row with a count, a stroke label, a
 * distance and a time. The two fields must be set from the intent before the request is made,
 * because the request uses them.
 */
package com.dalvonix.guangliyongjing.ui.activity.mine

import android.view.View
import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.bean.StatisticsBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_statistics.*

class StatisticsActivity : BaseActivity() {
    // Only the value "other" changes behaviour. Any other value, including a missing extra, loads
    // statistics with an empty user id.
    private var type:String = ""
    private var userId:String = ""
    override fun bindLayout(): Int {
        return R.layout.activity_statistics
    }

    // The top bar is set up before the request is sent, and the back button simply finishes the
    // activity.
    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0,0,0, R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_39)).setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener(View.OnClickListener {
            finish()
        })
        if(intent!=null){
            // getStringExtra returns null when the extra is absent, and toString() on null gives
            // the text "null". A missing extra therefore never equals "other".
            type = intent.getStringExtra("type").toString()
            userId = intent.getStringExtra("id").toString()
        }

        // For example, type "other" with id "42" sends user_id "42". Any other type sends user_id
        // "" and ignores the id extra.
        if(type == "other"){
            getStatisticsData(userId)
        }else{
            getStatisticsData("")
        }

    }

    /**
     * 获取个人统计数据
     */
    private fun getStatisticsData(userId:String) {
        // The request body holds this single key and nothing else.
        val map = hashMapOf(
            "user_id" to userId
        )
        // The JSON body, for example {"user_id":"42"} when userId is "42".
        val json = Gson().toJson(map).toString()
        UserMapper.getStatisticsData(json, object : OkGoStringCallBack<StatisticsBean>(
            this@StatisticsActivity,
            StatisticsBean::class.java,
            true
        ) {
            // Runs with the parsed bean once the request succeeds. Each of the three blocks below
            // follows the same order: count, stroke label, distance, time.
            override fun onSuccess2Bean(bean: StatisticsBean) {
                tvWeekData.text = bean.data.week_number_format
                // The server sends the stroke as a Chinese label, and each known label maps to a
                // string resource. A value that matches none of the eight cases leaves
                // tvWeekType's existing text unchanged.
                when (bean.data.week_post) {
                    "未定义泳姿" -> {
                        tvWeekType.text = getString(R.string.en_tips_230)
                    }
                    "休息" -> {
                        tvWeekType.text = getString(R.string.en_tips_147)
                    }
                    "仰泳" -> {
                        tvWeekType.text = getString(R.string.en_tips_149)
                    }
                    "蛙泳" -> {
                        tvWeekType.text = getString(R.string.en_tips_355)
                    }
                    "蝶泳" -> {
                        tvWeekType.text = getString(R.string.en_tips_374)
                    }
                    "训练" -> {
                        tvWeekType.text = getString(R.string.en_tips_151)
                    }
                    "混合泳" -> {
                        tvWeekType.text = getString(R.string.en_tips_150)
                    }
                    "自由泳" -> {
                        tvWeekType.text = getString(R.string.en_tips_148)
                    }
                }
                // The distance and time are shown exactly as the server formatted them. No
                // conversion happens here.
                tvWeekDis.text = bean.data.week_distance_format
                tvWeekTime.text = bean.data.week_time_format

                tvYearData.text = bean.data.year_number_format
                // Uses the same label-to-resource mapping as the week row. An unmatched year_post
                // likewise leaves tvYearType untouched.
                when (bean.data.year_post) {
                    "未定义泳姿" -> {
                        tvYearType.text = getString(R.string.en_tips_230)
                    }
                    "休息" -> {
                        tvYearType.text = getString(R.string.en_tips_147)
                    }
                    "仰泳" -> {
                        tvYearType.text = getString(R.string.en_tips_149)
                    }
                    "蛙泳" -> {
                        tvYearType.text = getString(R.string.en_tips_355)
                    }
                    "蝶泳" -> {
                        tvYearType.text = getString(R.string.en_tips_374)
                    }
                    "训练" -> {
                        tvYearType.text = getString(R.string.en_tips_151)
                    }
                    "混合泳" -> {
                        tvYearType.text = getString(R.string.en_tips_150)
                    }
                    "自由泳" -> {
                        tvYearType.text = getString(R.string.en_tips_148)
                    }
                }
                tvYearDis.text = bean.data.year_distance_format
                tvYearTime.text = bean.data.year_time_format

                tvAllData.text = bean.data.lj_number_format
                // This is the same mapping for the lj_ fields. An unmatched lj_post leaves
                // tvAllType as it was.
                when (bean.data.lj_post) {
                    "未定义泳姿" -> {
                        tvAllType.text = getString(R.string.en_tips_230)
                    }
                    "休息" -> {
                        tvAllType.text = getString(R.string.en_tips_147)
                    }
                    "仰泳" -> {
                        tvAllType.text = getString(R.string.en_tips_149)
                    }
                    "蛙泳" -> {
                        tvAllType.text = getString(R.string.en_tips_355)
                    }
                    "蝶泳" -> {
                        tvAllType.text = getString(R.string.en_tips_374)
                    }
                    "训练" -> {
                        tvAllType.text = getString(R.string.en_tips_151)
                    }
                    "混合泳" -> {
                        tvAllType.text = getString(R.string.en_tips_150)
                    }
                    "自由泳" -> {
                        tvAllType.text = getString(R.string.en_tips_148)
                    }
                }
                // These are the last two fields set, so a complete success fills every view in all
                // three rows.
                tvAllDis.text = bean.data.lj_distance_format
                tvAllTime.text = bean.data.lj_time_format
            }
        })
    }
}
