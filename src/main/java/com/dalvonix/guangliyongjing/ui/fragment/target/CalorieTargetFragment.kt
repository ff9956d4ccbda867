/*
 * Edit page for the calorie target. The typed text lives in a companion field rather than in the
 * fragment instance. That lets SetTargetActivity read it through getCalNum without holding the
 * fragment. The field is seeded from SetTargetActivity.dataCal whenever the view is built, and it
 * then follows every edit.
 */
package com.dalvonix.guangliyongjing.ui.fragment.target

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.ui.activity.mine.SetTargetActivity
import kotlinx.android.synthetic.main.fragment_calorie_target.*

/**
 * The weekly calorie page of SetTargetActivity, which reads the typed value through getCalNum.
 */
class CalorieTargetFragment : BaseFragment() {

    companion object {
        /**
         * Shared by every instance and kept for the life of the process; it holds raw text that
         * may be empty or not a number.
         */
        private var calNum = ""

        fun getCalNum(): String = calNum
    }

    override fun getLayoutResource(): Int = R.layout.fragment_calorie_target

    override fun onInitView(savedInstanceState: Bundle?) {
        // Reseeding here means a rebuilt view drops the last edits in favour of dataCal.
        calNum = SetTargetActivity.dataCal
        // The text is set before the watcher is attached, so the seeding does not pass through
        // afterTextChanged.
        etCal.setText(calNum)
        etCal.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                calNum = s.toString()
            }
        })
    }

    override fun onInitData() {}
}
