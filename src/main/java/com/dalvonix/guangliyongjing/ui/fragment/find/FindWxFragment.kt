/*
 * Fragment that only inflates R.layout.fragment_find_wx; it loads no data and sets up no views of
 * its own.
 */
package com.dalvonix.guangliyongjing.ui.fragment.find

import android.os.Bundle
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseFragment

class FindWxFragment : BaseFragment() {
    override fun getLayoutResource(): Int = R.layout.fragment_find_wx

    override fun onInitData() {

    }

    override fun onInitView(savedInstanceState: Bundle?) {

    }
}
