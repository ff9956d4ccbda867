/*
 * Hosts five child panes in one container and switches between them when the user taps one of five
 * cards. The first select creates all five panes and adds them to R.id.frameLayout in a single
 * transaction. Every later select reuses the same instances, hiding all of them and showing one,
 * so a hidden pane keeps its state. onInitView must run before any card tap, because select relies
 * on fManager. A tap goes through refreshCvStyle, which repaints every card, highlights the tapped
 * one and then calls select with the same index.
 */
package com.dalvonix.guangliyongjing.ui.fragment.detail

import android.os.Bundle
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.ui.fragment.bright.BrightFragment1
import com.dalvonix.guangliyongjing.ui.fragment.bright.BrightFragment2
import com.dalvonix.guangliyongjing.ui.fragment.bright.BrightFragment3
import com.dalvonix.guangliyongjing.ui.fragment.bright.BrightFragment4
import com.dalvonix.guangliyongjing.ui.fragment.bright.BrightFragment5

class CircleDetailFragment3 : BaseFragment() {

    /**
     * Set in onInitView, and the !! in select relies on that order.
     */
    private var fManager: FragmentManager? = null
    /**
     * A committed FragmentTransaction can't be reused, so select begins a new one each time and
     * this field only holds the latest.
     */
    private var transaction: FragmentTransaction? = null

    /**
     * These stay null until the first hideFragments call fills them. Nothing here resets them, so
     * the same five instances serve every switch.
     */
    private var brightFragment1: BrightFragment1? = null
    private var brightFragment2: BrightFragment2? = null
    private var brightFragment3: BrightFragment3? = null
    private var brightFragment4: BrightFragment4? = null
    private var brightFragment5: BrightFragment5? = null

    override fun onInitView(savedInstanceState: Bundle?) {

        // Panes go into this fragment's child manager, so they live and are restored with its view.
        // select(1) shows pane 1 without restyling any card, so the cards' starting look comes from
        // the layout.
        fManager = childFragmentManager
        select(1)

    }

    /**
     * Each card passes a fixed index to refreshCvStyle, and that index is also the pane number in
     * select. A new card needs a matching branch in both whens and in hideFragments.
     */
    override fun onInitData() {
        requireView().findViewById<CardView>(R.id.cvTs).setOnClickListener {
            refreshCvStyle(1)
        }
        requireView().findViewById<CardView>(R.id.cvSc).setOnClickListener {
            refreshCvStyle(2)
        }
        requireView().findViewById<CardView>(R.id.cvJl).setOnClickListener {
            refreshCvStyle(3)
        }
        requireView().findViewById<CardView>(R.id.cvDf).setOnClickListener {
            refreshCvStyle(4)
        }
        requireView().findViewById<CardView>(R.id.cvXh).setOnClickListener {
            refreshCvStyle(5)
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_circle_detail_3
    }

    /**
     * An index outside 1..5 still commits a transaction that hides every pane, leaving the
     * container showing none.
     */
    private fun select(index: Int) {

        // 获取事务
        transaction = fManager!!.beginTransaction()

        // 先隐藏所有Fragment
        hideFragments(transaction!!)

        // For example, select(3) hides panes 1 to 5 and shows 3 in one commit, so no moment with
        // two panes or none is drawn.
        when (index) {
            1 -> {
                transaction!!.show(brightFragment1!!)
            }
            2 -> {
                transaction!!.show(brightFragment2!!)
            }
            3 -> {
                transaction!!.show(brightFragment3!!)
            }
            4 -> {
                transaction!!.show(brightFragment4!!)
            }
            5 -> {
                transaction!!.show(brightFragment5!!)
            }
        }

        // 提交事务
        transaction!!.commit()
    }

    /**
     * Besides hiding, this creates and adds any pane still null. The adds are queued before the
     * hides in the same transaction, so on the first commit each pane is added and hidden in one
     * step, and only the one select shows becomes visible.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (brightFragment1 == null) {
            brightFragment1 = BrightFragment1()
            transaction.add(R.id.frameLayout, brightFragment1!!)
        }
        if (brightFragment2 == null) {
            brightFragment2 = BrightFragment2()
            transaction.add(R.id.frameLayout, brightFragment2!!)
        }
        if (brightFragment3 == null) {
            brightFragment3 = BrightFragment3()
            transaction.add(R.id.frameLayout, brightFragment3!!)
        }
        if (brightFragment4 == null) {
            brightFragment4 = BrightFragment4()
            transaction.add(R.id.frameLayout, brightFragment4!!)
        }
        if (brightFragment5 == null) {
            brightFragment5 = BrightFragment5()
            transaction.add(R.id.frameLayout, brightFragment5!!)
        }
        // Every field is non-null here, because the checks above fill any null one.
        transaction.hide(brightFragment1!!)
        transaction.hide(brightFragment2!!)
        transaction.hide(brightFragment3!!)
        transaction.hide(brightFragment4!!)
        transaction.hide(brightFragment5!!)
    }


    /**
     * First resets all five cards to white with text_color2 text. Then it highlights the chosen
     * card in purple_200 with white text and switches to its pane. A type outside 1..5 leaves
     * every card plain and doesn't call select, so the current pane stays.
     */
    private fun refreshCvStyle(type:Int){
        requireView().findViewById<CardView>(R.id.cvTs).setCardBackgroundColor(resources.getColor(R.color.white))
        requireView().findViewById<TextView>(R.id.tvTs).setTextColor(resources.getColor(R.color.text_color2))
        requireView().findViewById<CardView>(R.id.cvSc).setCardBackgroundColor(resources.getColor(R.color.white))
        requireView().findViewById<TextView>(R.id.tvSc).setTextColor(resources.getColor(R.color.text_color2))
        requireView().findViewById<CardView>(R.id.cvJl).setCardBackgroundColor(resources.getColor(R.color.white))
        requireView().findViewById<TextView>(R.id.tvJl).setTextColor(resources.getColor(R.color.text_color2))
        requireView().findViewById<CardView>(R.id.cvDf).setCardBackgroundColor(resources.getColor(R.color.white))
        requireView().findViewById<TextView>(R.id.tvDf).setTextColor(resources.getColor(R.color.text_color2))
        requireView().findViewById<CardView>(R.id.cvXh).setCardBackgroundColor(resources.getColor(R.color.white))
        requireView().findViewById<TextView>(R.id.tvXh).setTextColor(resources.getColor(R.color.text_color2))

        // For example, type 4 colours cvDf and tvDf, then shows pane 4.
        when(type){
            1 -> {
                requireView().findViewById<CardView>(R.id.cvTs).setCardBackgroundColor(resources.getColor(R.color.purple_200))
                requireView().findViewById<TextView>(R.id.tvTs).setTextColor(resources.getColor(R.color.white))
                select(1)
            }
            2 ->{
                requireView().findViewById<CardView>(R.id.cvSc).setCardBackgroundColor(resources.getColor(R.color.purple_200))
                requireView().findViewById<TextView>(R.id.tvSc).setTextColor(resources.getColor(R.color.white))
                select(2)
            }
            3 ->{
                requireView().findViewById<CardView>(R.id.cvJl).setCardBackgroundColor(resources.getColor(R.color.purple_200))
                requireView().findViewById<TextView>(R.id.tvJl).setTextColor(resources.getColor(R.color.white))
                select(3)
            }
            4 ->{
                requireView().findViewById<CardView>(R.id.cvDf).setCardBackgroundColor(resources.getColor(R.color.purple_200))
                requireView().findViewById<TextView>(R.id.tvDf).setTextColor(resources.getColor(R.color.white))
                select(4)
            }
            5 ->{
                requireView().findViewById<CardView>(R.id.cvXh).setCardBackgroundColor(resources.getColor(R.color.purple_200))
                requireView().findViewById<TextView>(R.id.tvXh).setTextColor(resources.getColor(R.color.white))
                select(5)
            }
        }
    }
}
