package com.dalvonix.guangliyongjing.ui.activity.circle

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.bean.SwimDetailBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.ui.fragment.detail.CircleDetailFragment1
import com.dalvonix.guangliyongjing.ui.fragment.detail.CircleDetailFragment2
import com.dalvonix.guangliyongjing.ui.fragment.detail.CircleDetailFragment3
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_data_detail_dr.*
import org.greenrobot.eventbus.EventBus

/**
 * The data of one swim (extras "id", "type_name", "type") in three pages. The detail is fetched
 * once and handed to the pages as its JSON string over EventBus; "type" "mine" may export it.
 */
class DataDetailDrActivity : BaseActivity() {

    private var id = ""
    private var infoStr = ""
    private val fragmentList = mutableListOf<Fragment>()
    private val tabList = mutableListOf<TextView>()

    override fun bindLayout(): Int = R.layout.activity_data_detail_dr

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.white))
        topBar.updateBottomDivider(0, 0, 0, R.color.white)
        topBar.setTitle(getString(R.string.en_tips_125)).setTextColor(ColorUtils.getColor(R.color.text_color1))
        topBar.addLeftImageButton(R.mipmap.back, 0).setOnClickListener { finish() }
        id = "${intent.getStringExtra("id")}"
        // Only one's own swims are exported, once the detail has arrived.
        if (intent.getStringExtra("type") == "mine") {
            val rightText = topBar.addRightTextButton(getString(R.string.en_tips_342), 0)
            rightText.setTextColor(ColorUtils.getColor(R.color.purple_200))
            rightText.setOnClickListener {
                if (infoStr.isNotEmpty()) {
                    val intent = Intent(this, ExportDataActivity::class.java)
                    intent.putExtra("info_str", infoStr)
                    startActivity(intent)
                }
            }
        }

        // All pages are added now, so their views exist and are registered on EventBus before
        // the detail arrives. flDetail is not named frameLayout: that id is CircleDetailFragment3's.
        // Pages restored from before a recreation are removed, as fresh ones replace them.
        fragmentList.add(CircleDetailFragment1())
        fragmentList.add(CircleDetailFragment2())
        fragmentList.add(CircleDetailFragment3())
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.forEach { transaction.remove(it) }
        fragmentList.forEach { transaction.add(R.id.flDetail, it) }
        transaction.commit()
        tabList.add(tvTab1)
        tabList.add(tvTab2)
        tabList.add(tvTab3)
        tabList.forEachIndexed { index, tv -> tv.setOnClickListener { select(index) } }
        select(0)
        getDetail()
    }

    /** Shows page index and marks its tab. */
    private fun select(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        fragmentList.forEachIndexed { i, fragment ->
            if (i == index) transaction.show(fragment) else transaction.hide(fragment)
            tabList[i].setTextColor(ColorUtils.getColor(if (i == index) R.color.purple_200 else R.color.text_color1))
        }
        transaction.commit()
    }

    private fun getDetail() {
        val map = HashMap<String, String>()
        map["id"] = id
        val json = Gson().toJson(map).toString()
        UserMapper.getMySwimDetail(json, object : OkGoStringCallBack<SwimDetailBean>(this, SwimDetailBean::class.java, true) {
            override fun onSuccess2Bean(bean: SwimDetailBean) {
                infoStr = Gson().toJson(bean).toString()
                EventBus.getDefault().post(infoStr)
            }
        })
    }
}
