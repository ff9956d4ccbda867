/*
 * Watches phone-state broadcasts and relays incoming calls to a connected BLE device. When a call
 * rings, it starts a repeating timer, reports the phone value to the server through UserMapper,
 * and can post a notification. When the call goes idle, it cancels the timer. On each tick the
 * timer writes an incoming-call command to the device through EasyBLE, split into MTU-sized
 * packages. The context from the latest onReceive is stored for the timer thread and setPhone, so
 * onReceive must run before either of them.
 */
package com.dalvonix.guangliyongjing.receiver

import android.app.NotificationManager
import android.bluetooth.BluetoothGattCharacteristic
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.telephony.TelephonyManager
import android.util.Log

import androidx.core.app.NotificationCompat

import cn.wandersnail.ble.BleSppGattAttributes
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteOptions

import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.data.sendPhone
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.utils.HexUtil
import com.google.gson.Gson
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class PhoneStateReceiver: BroadcastReceiver() {

    private var manager: NotificationManager? = null
    /**
     * The single repeating send task. It is replaced on each ringing and cancelled on idle, so at
     * most one runs per receiver instance.
     */
    private var timer: Timer?=null
    /**
     * Kept because the timer task and setPhone run after onReceive and dereference it with !!.
     */
    private var context: Context?=null

    override fun onReceive(context: Context?, intent: Intent?) {
        this.context = context
        // The intent is forced non-null, so a null intent throws here.
        val action = intent!!.getAction()
        Log.e("Tag", "PhoneStateReceiver action: $action")
        Log.e("Tag", "PhoneStateReceiver getResultData: $resultData")

        // Outgoing-call broadcasts are only logged. Every other action is read as a phone-state
        // change through the "state" extra.
        if (action == Intent.ACTION_NEW_OUTGOING_CALL) {
            Log.e("Tag", "PhoneStateReceiver EXTRA_PHONE_NUMBER:")
        } else {
            val state = intent.getStringExtra("state")
            Log.e("Tag", "PhoneStateReceiver onReceive state: $state")

            // This is the nullable equals with ignoreCase, so a missing state gives false instead
            // of throwing.
            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE, true)) {
                //挂断
                Log.e("Tag", "PhoneStateReceiver onReceive : 挂断")
                if (timer != null){
                    timer!!.cancel()
                    timer = null
                }
            }

            // The order on ringing is: start the timer first, then report to the server, then
            // notify.
            if (state != null && state.equals(TelephonyManager.EXTRA_STATE_RINGING, true)) {
                //响铃
                sendTimer()
                setPhone("")
                Log.e("Tag", "PhoneStateReceiver onReceive :>>>>>> ${MyApplication.phoneNotify}")
                // The notification is shown only when phoneNotify is true. The fixed id 5 makes
                // each new ring replace the previous notification instead of stacking.
                if (MyApplication.phoneNotify){
                    manager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // On Android 8 and later, the notification appears only if a channel with this
                    // ID exists.
                    val channelId = "subscribe" //通知渠道 ID
                    val notification = NotificationCompat.Builder(context, channelId)
                        .setAutoCancel(true) //设置当Notification被点击后是否关闭
                        .setContentTitle("来电提醒") //设置标题
                        .setContentText("请注意，有新的来电提醒") //设置内容
                        .setWhen(System.currentTimeMillis()) //设置通知被创建的时间
                        .setSmallIcon(R.mipmap.logo) //设置Notification的小icon
                        .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.logo))
                        .build() //创建Notification对象

                    manager!!.notify(5, notification) //显示通知
                }
            }
        }
    }

    private fun sendTimer(){
        // Cancelling any earlier timer first keeps a second ring from running two send loops.
        if (timer != null){
            timer!!.cancel()
            timer = null
        }
        timer = Timer()
        // The first run comes 1000 ms after ringing and then every 5000 ms until cancelled, e.g.
        // at 1 s, 6 s, 11 s.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                if (MyApplication.connectMac.isEmpty()) return

                // A tick is skipped when no device MAC is stored or when the phone-call setting
                // reads "关".
                if (MyApplication.getPhoneCall(context!!) == "关") return

                var command: String = sendPhone("phone")
                var sendBytes = HexUtil.hexStringToBytes(command)
                var connection = EasyBLE.getInstance().getConnection(MyApplication.connectMac)
                // The write happens only once services are discovered. Otherwise the tick does
                // nothing and the next one tries again.
                if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                    sendData(sendBytes, connection)
                    // After a send, the stored phone state becomes "false", whereas setPhone sets
                    // it to "true".
                    MyApplication.setPhoneState(context, false.toString())
                    android.util.Log.e("TAG", "PhoneStateReceiver onReceive:>>>>>> 来电指令发送了$command")
                }
            }
        }, 1000, 5000)
    }

    @Synchronized
    private fun sendData(data: ByteArray, connection: Connection?) {
        if (connection == null) {
            return
        }
        Log.d("EasyBLE", "开始写入")
        val builder = RequestBuilderFactory().getWriteCharacteristicBuilder(
            UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
            UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
            data)
        val offset = 3
        // The write uses no-response when the characteristic supports it and the acknowledged
        // default type otherwise.
        var writeType =if (connection.hasProperty(
                UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
                UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        // The package size is the MTU minus 3, e.g. an MTU of 23 gives 20-byte packages, with 5 ms
        // between packages and 10 ms between requests.
        val writeOptions = WriteOptions.Builder()
            .setPackageSize(connection.mtu - offset) //设置包大小
            .setPackageWriteDelayMillis(5) //设置每个包之间的间隔时间
            .setRequestWriteDelayMillis(10) //设置每个请求之间的间隔时间
            .setWaitWriteResult(true) //设置是否等待
            .setWriteType(writeType) //设置写类型
            .build()
        builder.setWriteOptions(writeOptions)
        builder.build().execute(connection)
    }

    /**
     * Sends {"phone": phone} as JSON, e.g. "123" becomes {"phone":"123"}.
     */
    private fun setPhone(phone: String){
        val param: MutableMap<String, String> = HashMap()
        param["phone"] = phone
        val json = Gson().toJson(param).toString()
        // The state is marked "true" before the request. onSuccess2Bean is empty, so the response
        // is ignored.
        MyApplication.setPhoneState(context, "true")
        UserMapper.setPhone(json, object: OkGoStringCallBack<BaseBean>(context!!, BaseBean::class.java, false) {
            override fun onSuccess2Bean(bean: BaseBean) {
            }
        })
    }
}
