/*
 * Two-page screen listing the users followed and the fans. Each tab title is built once from its
 * label plus the count extra. A count that changes while the screen is open is therefore not
 * shown, and a missing extra leaves only the label. Titles and pages are paired by position.
 */
package com.dalvonix.guangliyongjing.ui.activity.mine

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.ui.fragment.fans.AttentionFragment
import com.dalvonix.guangliyongjing.ui.fragment.fans.FansFragment
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_fans_and_attention.*

/**
 * The users I follow and my fans in two pages; the extras "attention" and "fans" are the counts
 * shown in the tabs.
 */
class FansAndAttentionActivity : BaseActivity() {

    private val tabList = mutableListOf<String>()
    private val fragmentList = mutableListOf<Fragment>()

    override fun bindLayout(): Int = R.layout.activity_fans_and_attention

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.white))
        topBar.updateBottomDivider(0, 0, 0, R.color.white)
        topBar.addLeftImageButton(R.mipmap.back, 0).setOnClickListener { finish() }

        // The count is appended with no separator; for example, the following label plus "12" ends
        // in "12".
        tabList.add(getString(R.string.label_following) + (intent.getStringExtra("attention") ?: ""))
        tabList.add(getString(R.string.label_fans) + (intent.getStringExtra("fans") ?: ""))
        fragmentList.add(AttentionFragment())
        fragmentList.add(FansFragment())
        // No offscreenPageLimit is set here, but with two pages ViewPager's default limit of one
        // keeps both of them created.
        viewpager.adapter = (object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = fragmentList.size
            override fun getItem(position: Int) = fragmentList[position]
            override fun getPageTitle(position: Int) = tabList[position]
        })
        tab.setupWithViewPager(viewpager)
    }
}
