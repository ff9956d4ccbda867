/*
 * Edit page for the time target as separate hour and minute boxes, both backed by public companion
 * strings that SetTargetActivity reads. When the view is built, the current target in minutes is
 * split into hours and remaining minutes. After that, each box's watcher copies its raw text, so
 * either value may be empty, non-numeric, or a minute count of 60 or more.
 */
package com.dalvonix.guangliyongjing.ui.fragment.target

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.ui.activity.mine.SetTargetActivity
import kotlinx.android.synthetic.main.fragment_time_target.*

/**
 * The weekly time page of SetTargetActivity, which totals timeHour and timeMinute in minutes.
 */
class TimeTargetFragment : BaseFragment() {

    companion object {
        /**
         * Public and process-wide, with no range check; for example, typing 75 in the minute box
         * is kept as "75".
         */
        var timeHour = ""
        var timeMinute = ""
    }

    override fun getLayoutResource(): Int = R.layout.fragment_time_target

    override fun onInitView(savedInstanceState: Bundle?) {
        // The current target comes in minutes, e.g. "150" shows as 2 hours 30 minutes.
        val minutes = SetTargetActivity.dataTime.toIntOrNull()
        timeHour = if (minutes == null) "" else (minutes / 60).toString()
        timeMinute = if (minutes == null) "" else (minutes % 60).toString()
        etHour.setText(timeHour)
        etMinute.setText(timeMinute)
        etHour.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                timeHour = s.toString()
            }
        })
        etMinute.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                timeMinute = s.toString()
            }
        })
    }

    override fun onInitData() {}
}
