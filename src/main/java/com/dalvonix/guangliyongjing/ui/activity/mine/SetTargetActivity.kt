/*
 * Lets the user pick a weekly exercise target as a distance, a time or a calorie amount, each on
 * its own pager tab, and send it to the server. startAction clears the shared companion fields and
 * fills at most one of them from the "data" and "type" extras, builds the pager, then jumps to the
 * tab that type names. chooseType follows the visible tab and goes into the request. The Save
 * button reads all three values from the fragments' static members, checks only the chosen kind,
 * and calls setWeekTarget, which posts "isRefresh" and closes the screen on success.
 */
package com.dalvonix.guangliyongjing.ui.activity.mine

import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.ui.fragment.target.CalorieTargetFragment
import com.dalvonix.guangliyongjing.ui.fragment.target.DistanceTargetFragment
import com.dalvonix.guangliyongjing.ui.fragment.target.TimeTargetFragment
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_set_target.*
import org.greenrobot.eventbus.EventBus

class SetTargetActivity : BaseActivity() {

    /**
     * These are static, so they outlive the activity. startAction empties all three on every
     * start, so a value from an earlier visit cannot carry over.
     */
    companion object {
        var dataTime = ""
        var dataCal = ""
        var dataDis = ""
    }

    private val tabList = mutableListOf<String>()
    private val fragmentList = mutableListOf<Fragment>()
    /**
     * The code maps tab index to type as 0 to "2", 1 to "3" and 2 to "1". The default "2" matches
     * page 0, which the pager shows when no type is given.
     */
    private var chooseType = "2"  //1热量 2距离  3时间
    private var data = ""
    private var type = ""

    override fun bindLayout(): Int {
        return R.layout.activity_set_target
    }

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.white))
        topBar.updateBottomDivider(0, 0, 0, R.color.white)
        topBar.setTitle(getString(R.string.en_tips_89)).setTextColor(ColorUtils.getColor(R.color.text_color1))
        topBar.addLeftImageButton(R.mipmap.back, 0).setOnClickListener { finish() }
        val rightText = topBar.addRightTextButton(getString(R.string.en_tips_96), 0)
        rightText.setTextColor(ColorUtils.getColor(R.color.purple_200))
        rightText.setOnClickListener {
            val distance = DistanceTargetFragment.getDistance()
            val calNum = CalorieTargetFragment.getCalNum()
            var minutes = 0
            // Hours and minutes are combined, and an empty field counts as zero. For example,
            // timeHour "2" and timeMinute "30" give 120 + 30 = 150.
            if (TimeTargetFragment.timeHour.length > 0) minutes = TimeTargetFragment.timeHour.toInt() * 60
            if (TimeTargetFragment.timeMinute.length > 0) minutes += TimeTargetFragment.timeMinute.toInt()
            // Time target may not exceed one week in minutes
            if (minutes > 10080) {
                Toast.makeText(this, getString(R.string.en_tips_372), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Only the chosen kind must be nonzero. The other two values are still sent as read,
            // even if they are empty. The one-week limit above applies whatever tab is selected.
            if (chooseType == "2") {
                if (distance == "" || distance.toInt() == 0) {
                    Toast.makeText(this, getString(R.string.en_tips_373), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            } else if (chooseType == "3") {
                if (minutes == 0) {
                    Toast.makeText(this, getString(R.string.en_tips_373), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            } else if (chooseType == "1") {
                if (calNum == "" || calNum.toInt() == 0) {
                    Toast.makeText(this, getString(R.string.en_tips_373), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            // The minutes go to the server as text, for example "150".
            setWeekTarget(distance, minutes.toString(), calNum)
        }
        dataTime = ""
        dataDis = ""
        dataCal = ""
        if (intent != null) {
            // A missing extra (the week screens' Reset sends none) becomes the text "null". That is
            // why the check below compares against "null".
            data = intent.getStringExtra("data") ?: "null"
            type = intent.getStringExtra("type") ?: "null"
            // A stored target of "" or "0" is treated as no target, so every companion field stays
            // empty.
            if (data != "null" && data != "" && data != "0") {
                when (type) {
                    "1" -> {
                        dataCal = data
                    }
                    "2" -> {
                        dataDis = data
                    }
                    "3" -> {
                        dataTime = data
                    }
                }
            }
        }
        initLayout()
        // Any type other than "1" to "3", including "null", leaves the pager on page 0 with
        // chooseType "2".
        when (type) {
            "1" -> {
                // Page indices follow the order initLayout adds the fragments in: distance, then
                // time, then calories.
                viewpager.currentItem = 2
                chooseType = "1"
            }
            "2" -> {
                viewpager.currentItem = 0
                chooseType = "2"
            }
            "3" -> {
                viewpager.currentItem = 1
                chooseType = "3"
            }
        }
    }

    private fun initLayout() {
        // Clearing first keeps tabs and pages from piling up if this method runs again.
        tabList.clear()
        fragmentList.clear()
        tabList.add(getString(R.string.en_tips_139))
        tabList.add(getString(R.string.en_tips_359))
        tabList.add(getString(R.string.en_tips_90))

        fragmentList.add(DistanceTargetFragment())
        fragmentList.add(TimeTargetFragment())
        fragmentList.add(CalorieTargetFragment())
        // A limit equal to the page count keeps every page's fragment attached while the user
        // switches tabs.
        viewpager.offscreenPageLimit = fragmentList.size

        // This listener is added before the adapter and before startAction sets currentItem, so
        // both swipes and that first jump update chooseType.
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        chooseType = "2"
                    }
                    1 -> {
                        chooseType = "3"
                    }
                    2 -> {
                        chooseType = "1"
                    }
                }
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageScrollStateChanged(p0: Int) {

            }
        })
        // getPageTitle supplies the labels that setupWithViewPager turns into tabs, so tabList
        // must stay in step with fragmentList.
        viewpager.adapter = (object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = fragmentList.size
            override fun getItem(position: Int) = fragmentList[position]
            override fun getPageTitle(position: Int) = tabList[position]
        })

        tab_1.setupWithViewPager(viewpager)
        tab_1.isTabIndicatorFullWidth = false
    }

    private fun setWeekTarget(disNum: String, timeNum: String, calNum: String) {
        val map = HashMap<String, Any?>()
        // The map is sent as a JSON object through Gson, with all values except user_id given as
        // strings.
        map["user_id"] = MyApplication.getUserId(mContext)
        map["week_distance"] = disNum
        map["week_time"] = timeNum
        map["week_cal"] = calNum
        map["type"] = chooseType

        val jsonString = Gson().toJson(map).toString()
        UserMapper.setWeekTarget(jsonString, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {
            override fun onSuccess2Bean(bean: BaseBean) {
                // The plain string event tells EventBus subscribers to reload. The toast shows the
                // server's message before the activity finishes.
                EventBus.getDefault().post("isRefresh")
                Toast.makeText(this@SetTargetActivity, bean.msg, Toast.LENGTH_SHORT).show()
                finish()
            }
        })
    }
}
