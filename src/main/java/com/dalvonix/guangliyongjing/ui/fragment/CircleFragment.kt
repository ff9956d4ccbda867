package com.dalvonix.guangliyongjing.ui.fragment

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.ui.activity.circle.FindFriendActivity
import com.dalvonix.guangliyongjing.ui.activity.circle.MessageActivity
import com.dalvonix.guangliyongjing.ui.fragment.circle.CircleAttentionFragment
import com.dalvonix.guangliyongjing.ui.fragment.circle.CircleMineFragment
import kotlinx.android.synthetic.main.fragment_circle.*

/**
 * The circle tab: the followed feed and my own swims in two pages, with the entries to messages
 * and to finding friends.
 */
class CircleFragment : BaseFragment() {

    private val tabList by lazy { listOf(R.string.en_tips_55, R.string.label_mine).map { getString(it) } }
    private val fragmentList = mutableListOf<Fragment>()

    override fun getLayoutResource(): Int = R.layout.fragment_circle

    override fun onInitView(savedInstanceState: Bundle?) {
        fragmentList.clear()
        fragmentList.add(CircleAttentionFragment())
        fragmentList.add(CircleMineFragment())
        // The pages are children of this fragment, so they live in its own fragment manager.
        viewpager.adapter = (object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount() = fragmentList.size
            override fun getItem(position: Int) = fragmentList[position]
            override fun getPageTitle(position: Int) = tabList[position]
        })
        tab.setupWithViewPager(viewpager)
    }

    override fun onInitData() {
        ivMsg.setOnClickListener {
            startActivity(Intent(mContext, MessageActivity::class.java))
        }
        ivFind.setOnClickListener {
            startActivity(Intent(mContext, FindFriendActivity::class.java))
        }
    }
}
