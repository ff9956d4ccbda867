package com.dalvonix.guangliyongjing.support

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.R

/** The view of the tab host's page [F]. */
inline fun <reified F : Fragment> FragmentActivity.page(): View =
    supportFragmentManager.fragments.first { it is F }.requireView()

/** The bound rows of the page's list (R.id.recycler). */
fun View.rows(): List<View> {
    val recycler = findViewById<RecyclerView>(R.id.recycler)
    return (0 until recycler.adapter!!.itemCount).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView }
}
