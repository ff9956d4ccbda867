/*
 * A dialog whose whole content is an indeterminate ProgressBar on a transparent window. As it is
 * not cancelable, neither back nor an outside tap closes it; only dismiss does.
 */
package com.dalvonix.guangliyongjing.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ProgressBar

/** The loading dialog shown while a request runs. */
class OffLoads(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
    }
}
