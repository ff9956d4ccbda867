/*
 * Handles the device-list reply for the device fragment. An empty or missing list hides the
 * connected panel, shows the empty panel and stores bind status "f". Otherwise it stores "t",
 * shows the connected panel, keeps the first device's MAC and asks for location and network
 * permissions with request code 201.
 */
package com.dalvonix.guangliyongjing.ui.fragment

import android.Manifest
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.bean.DeviceListBean
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack

class GetDeviceListCallback(private val fragment: DeviceFragment, context: Context, clazz: Class<DeviceListBean>) :
    OkGoStringCallBack<DeviceListBean>(context, clazz, true) {
    override fun onSuccess2Bean(bean: DeviceListBean) {
        // A reply that comes after the fragment's view is gone changes nothing.
        if (fragment.view == null) return
        // A null list and a zero-length list are treated alike, as no bound device.
        if (bean.data == null || bean.data.size == 0) {
            fragment.view!!.findViewById<RelativeLayout>(R.id.rlConnected).visibility = View.GONE
            fragment.view!!.findViewById<LinearLayout>(R.id.llEmpty).visibility = View.VISIBLE
            MyApplication.setBindStatus(fragment.mContext, "f")
        } else {
            MyApplication.setBindStatus(fragment.mContext, "t")
            fragment.view!!.findViewById<RelativeLayout>(R.id.rlConnected).visibility = View.VISIBLE
            fragment.view!!.findViewById<LinearLayout>(R.id.llEmpty).visibility = View.GONE
            // Only the first entry is used when the list holds several; its MAC becomes the
            // app-wide device address.
            MyApplication.deviceAddress = bean.data[0].deviceMac
            // These four are added to the fragment's permissions collection without clearing it
            // first, so each successful reply adds them again.
            fragment.permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            fragment.permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            fragment.permissions.add(Manifest.permission.ACCESS_NETWORK_STATE)
            fragment.permissions.add(Manifest.permission.ACCESS_WIFI_STATE)
            fragment.getPermissions(201, fragment.permissions)
        }
    }
}
