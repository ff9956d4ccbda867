/*
 * Sends, in order, the device serial, the given time bytes and the user's phone number to a BLE
 * device on the IO dispatcher. It waits one second before each of the first two sends, and it also
 * shows the synced time on screen and stores it.
 */
package com.dalvonix.guangliyongjing.ui.fragment

import android.util.Log
import android.widget.TextView
import android.widget.Toast
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionState
import com.blankj.utilcode.util.LogUtils
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.data.sendDeviceSn
import com.dalvonix.guangliyongjing.utils.HexUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date

//同步时间到设备 以及id号，手机号
suspend fun syncDeviceTime(
    fragment: DeviceFragment,
    connection: Connection?,
    timeBytes: ByteArray,
    sdf: SimpleDateFormat,
    currentDate: Date,
) = withContext(Dispatchers.IO) {
    //同步设备id号
    delay(1000)
    val deviceIdStr = sendDeviceSn()
    val byteDeviceId = HexUtil.hexStringToBytes(deviceIdStr)
    LogUtils.e(deviceIdStr, byteDeviceId)
    // The serial is written only once services are discovered; otherwise a toast is shown on the
    // main thread and the serial step is skipped.
    if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
        fragment.sendData(byteDeviceId, connection)
    } else {
        withContext(Dispatchers.Main) {
            Toast.makeText(MyApplication.INSTANCE, fragment.getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
        }
    }
    //同步设备时间
    delay(1000)
    Log.e("TAG", "onNotificationChanged:>>>>>>开始同步时间")
    // Unlike the serial, the time bytes are passed on without checking the connection state, even
    // when connection is null.
    fragment.sendData(timeBytes, connection)
    // UI work goes through the activity; if the fragment is detached, activity is null and both
    // the date label and the stored device time are skipped.
    fragment.activity?.runOnUiThread {
        fragment.view?.findViewById<TextView>(R.id.tvDate)?.text = sdf.format(currentDate)
        MyApplication.setDeviceTime(fragment.mContext, sdf.format(currentDate))
    }
    //同步用户手机号
    fragment.sendPhone()
}
