/*
 * Keeps one checked id across every RadioButton found, at any depth, in a child as it is added.
 * Each such button shares one listener, which unchecks the button checked before and then tells
 * the outer listener. Only views already inside a child when it is added get hooked.
 */
package com.dalvonix.guangliyongjing.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton

/**
 * A LinearLayout whose RadioButtons, at any depth (for example in rows of their own),
 * form one group: checking one unchecks the one checked before.
 */
class RadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: RadioGroup?, checkedId: Int)
    }

    private var listener: OnCheckedChangeListener? = null

    private var checkedRadioButtonId = View.NO_ID

    private val childListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        if (!isChecked || button.id == checkedRadioButtonId) return@OnCheckedChangeListener
        // The new id is recorded before the old button is unchecked. That uncheck comes back
        // through this listener with isChecked false and returns at once.
        val previous = checkedRadioButtonId
        checkedRadioButtonId = button.id
        if (previous != View.NO_ID) findViewById<RadioButton>(previous)?.isChecked = false
        listener?.onCheckedChanged(this, button.id)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        hook(child)
    }

    private fun hook(view: View) {
        if (view is RadioButton) {
            // A generated id lets findViewById find this button later, when another one is
            // checked.
            if (view.id == View.NO_ID) view.id = View.generateViewId()
            view.setOnCheckedChangeListener(childListener)
            // A button checked from XML becomes the group's choice. If two are checked, the later
            // one unchecks the first.
            if (view.isChecked) childListener.onCheckedChanged(view, true)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) hook(view.getChildAt(i))
        }
    }
}
