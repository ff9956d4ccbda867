/*
 * Screen for finding friends, with three pages in a ViewPager under a TabLayout and a search box
 * above them. Titles and pages are built in the same order, so position i of fragmentList goes
 * with tabList[i]. Searching by the button or by the keyboard's search action posts one EventBus
 * string: "search|" followed by the trimmed keyword. The pages are never called directly, so a
 * page reacts only if it is registered for that string.
 */
package com.dalvonix.guangliyongjing.ui.activity.circle

import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.ui.fragment.find.FindLxrFragment
import com.dalvonix.guangliyongjing.ui.fragment.find.FindTjFragment
import com.dalvonix.guangliyongjing.ui.fragment.find.FindWxFragment
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_find_friend.*
import org.greenrobot.eventbus.EventBus

/**
 * Finding friends, opened from the circle tab: recommended users, phone contacts and WeChat, with
 * one search box whose keyword goes to the lists as "search|<keyword>".
 */
class FindFriendActivity : BaseActivity() {

    /**
     * Lazy, because getString can only run once the activity is attached and its resources are
     * available.
     */
    private val tabList by lazy { listOf(R.string.label_recommended, R.string.label_contacts, R.string.label_wechat_friends).map { getString(it) } }
    private val fragmentList = mutableListOf<Fragment>()

    override fun bindLayout(): Int = R.layout.activity_find_friend

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.white))
        topBar.updateBottomDivider(0, 0, 0, R.color.white)
        topBar.setTitle(getString(R.string.label_find_friends)).setTextColor(ColorUtils.getColor(R.color.text_color1))
        topBar.addLeftImageButton(R.mipmap.back, 0).setOnClickListener { finish() }

        // Cleared first so that a second startAction call does not append another set of pages.
        fragmentList.clear()
        fragmentList.add(FindTjFragment())
        fragmentList.add(FindLxrFragment())
        fragmentList.add(FindWxFragment())
        // Both searchable lists stay created, so both hear every search.
        viewpager.offscreenPageLimit = fragmentList.size
        viewpager.adapter = (object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = fragmentList.size
            override fun getItem(position: Int) = fragmentList[position]
            override fun getPageTitle(position: Int) = tabList[position]
        })
        tab.setupWithViewPager(viewpager)

        tvSearch.setOnClickListener { search() }
        // Returning true only for the search action consumes it; any other action keeps the
        // editor's default handling.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search()
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
    }

    private fun search() {
        // An empty box still posts the message, as "search|" with an empty keyword.
        EventBus.getDefault().post("search|" + etSearch.text.toString().trim())
    }
}
