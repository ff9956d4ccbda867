/*
 * Shows each view of the list as one page: instantiateItem adds that view itself to the container
 * and returns it as the page key, isViewFromObject matches by identity, and destroyItem removes it
 * again.
 */
package com.dalvonix.guangliyongjing.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** Pages that are ready-made views, one page per view of [viewList]. */
class MyPagerAdapter(private val viewList: List<View>) : PagerAdapter() {
    override fun getCount(): Int = viewList.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = viewList[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
