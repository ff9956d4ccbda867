/*
 * Shows a fixed layout only; startAction is empty, so no data is loaded or bound.
 */
package com.dalvonix.guangliyongjing.ui.activity.circle

import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity

class DataDetailJxActivity : BaseActivity() {
    override fun bindLayout(): Int {
       return R.layout.activity_data_detail_jx
    }

    override fun startAction() {
    }
}
