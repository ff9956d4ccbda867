/*
 * Message centre with six pages in a ViewPager under a scrollable TabLayout. Titles and pages are
 * paired by position. The activity never calls the pages; its only link to them is the
 * "refreshAllMsg" string it posts on EventBus after a restart. Receivers of that string do the
 * reloading.
 */
package com.dalvonix.guangliyongjing.ui.activity.circle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.ui.fragment.message.MsgDhFragment
import com.dalvonix.guangliyongjing.ui.fragment.message.MsgGzFragment
import com.dalvonix.guangliyongjing.ui.fragment.message.MsgMbFragment
import com.dalvonix.guangliyongjing.ui.fragment.message.MsgPlFragment
import com.dalvonix.guangliyongjing.ui.fragment.message.MsgXhFragment
import com.dalvonix.guangliyongjing.ui.fragment.message.MsgYyFragment
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_message.*
import org.greenrobot.eventbus.EventBus

/**
 * The six message lists, one page per message type (0 to 5), opened from the circle tab.
 */
class MessageActivity : BaseActivity() {

    /**
     * Keep these six titles in the same order as the fragments added below, because getPageTitle
     * and getItem share one position.
     */
    private val tabList by lazy {
        listOf(R.string.label_comments, R.string.en_tips_55, R.string.label_likes, R.string.label_targets,
            R.string.label_system, R.string.en_tips_213).map { getString(it) }
    }
    private val fragmentList = mutableListOf<Fragment>()

    override fun bindLayout(): Int = R.layout.activity_message

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.white))
        topBar.updateBottomDivider(0, 0, 0, R.color.white)
        topBar.setTitle(getString(R.string.label_messages)).setTextColor(ColorUtils.getColor(R.color.text_color1))
        topBar.addLeftImageButton(R.mipmap.back, 0).setOnClickListener { finish() }

        // Cleared so that a repeated startAction cannot leave twelve pages.
        fragmentList.clear()
        fragmentList.add(MsgPlFragment())
        fragmentList.add(MsgGzFragment())
        fragmentList.add(MsgXhFragment())
        fragmentList.add(MsgMbFragment())
        fragmentList.add(MsgYyFragment())
        fragmentList.add(MsgDhFragment())
        // All lists stay created, so each of them hears "refreshAllMsg".
        viewpager.offscreenPageLimit = fragmentList.size
        viewpager.adapter = (object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = fragmentList.size
            override fun getItem(position: Int) = fragmentList[position]
            override fun getPageTitle(position: Int) = tabList[position]
        })
        tab.setupWithViewPager(viewpager)
        // Scrollable mode lets the six titles keep their natural width instead of squeezing into
        // the screen width.
        tab.tabMode = TabLayout.MODE_SCROLLABLE
    }

    /**
     * onRestart runs only when the stopped activity comes back, never on its first start, so
     * nothing is posted when the screen first opens.
     */
    override fun onRestart() {
        super.onRestart()
        // Back from another screen, every list reloads from its first page.
        EventBus.getDefault().post("refreshAllMsg")
    }
}
