/*
 * The top-level mOffLoads holds the current OffLoads dialog. showOffDialog dismisses any held
 * dialog before creating and showing a new one for the given context, and dissMissOffDialog clears
 * the reference after dismissing.
 */
package com.dalvonix.guangliyongjing.utils

import android.content.Context
import android.util.Log
import com.dalvonix.guangliyongjing.view.OffLoads

inline fun L(log: Any, tag: String = "asd") {
    Log.e(tag, log.toString())
}

inline fun E(log: Any, tag: String) {
    Log.e(tag, log.toString())
}

var mOffLoads: OffLoads? = null




inline fun showOffDialog(context: Context) {
    dissMissOffDialog()
    mOffLoads = OffLoads(context)
    mOffLoads!!.show()
}

inline fun dissMissOffDialog() {
    if (mOffLoads != null) {
        mOffLoads!!.dismiss()
        mOffLoads = null
    }
}
