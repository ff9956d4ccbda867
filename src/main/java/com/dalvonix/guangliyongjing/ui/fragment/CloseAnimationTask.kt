/*
 * Timer task that updates the device fragment's right button on the UI thread: type 1 stops its
 * animation, shows the ok icon and calls closeAnimation(2, 2000); any other type restores the
 * refresh icon and makes it clickable.
 */
package com.dalvonix.guangliyongjing.ui.fragment

import com.dalvonix.guangliyongjing.R
import com.lzy.okgo.utils.HttpUtils
import java.util.TimerTask

class CloseAnimationTask(val type:Int,val fragment: DeviceFragment):TimerTask() {
    override fun run() {
        HttpUtils.runOnUiThread {
            if (type==1){
                fragment.rightBtn!!.clearAnimation()
                fragment.rightBtn!!.setImageResource(R.mipmap.ok_icon)

                fragment.closeAnimation(2,2000)
            }else{
                fragment.rightBtn!!.setImageResource(R.mipmap.refresh_icon)
                fragment.rightBtn!!.isClickable=true
            }
        }
    }

}
