/*
 * Edit page for the distance target, built the same way as the calorie page. The text sits in a
 * companion field that SetTargetActivity reads through getDistance. The field is reseeded from
 * SetTargetActivity.dataDis each time the view is built, and it then tracks every edit as raw text
 * with no number check.
 */
package com.dalvonix.guangliyongjing.ui.fragment.target

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.ui.activity.mine.SetTargetActivity
import kotlinx.android.synthetic.main.fragment_distance_target.*

/**
 * The weekly distance page of SetTargetActivity, which reads the typed value through getDistance.
 */
class DistanceTargetFragment : BaseFragment() {

    companion object {
        /**
         * Process-wide and shared by all instances; it may hold an empty string or text that is
         * not a number, and callers must handle both.
         */
        private var distanceNum = ""

        fun getDistance(): String = distanceNum
    }

    override fun getLayoutResource(): Int = R.layout.fragment_distance_target

    override fun onInitView(savedInstanceState: Bundle?) {
        // Starts from the current target that SetTargetActivity received, or empty.
        distanceNum = SetTargetActivity.dataDis
        // Set before the watcher is added, so setting the start value does not trigger a copy
        // back.
        etDistance.setText(distanceNum)
        etDistance.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Copies the whole text after every change, so the field always equals the box,
                // including when the box is empty.
                distanceNum = s.toString()
            }
        })
    }

    override fun onInitData() {}
}
