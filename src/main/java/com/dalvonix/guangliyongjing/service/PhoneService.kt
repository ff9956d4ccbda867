/*
 * Watches the phone's call state while the service lives and, on each ringing call, sends one
 * command to the connected BLE device. onCreate builds and registers the listener and onDestroy
 * unregisters it, so both share the listener and telephony-manager fields. A ring passes three
 * gates before anything is written: a non-empty MyApplication.connectMac, an EasyBLE connection
 * for that address, and the SERVICE_DISCOVERED state. sendData then writes the bytes to the SPP
 * write characteristic.
 */
package com.dalvonix.guangliyongjing.service

import android.app.Service
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import cn.wandersnail.ble.BleSppGattAttributes
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteOptions
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.data.sendPhone
import com.dalvonix.guangliyongjing.utils.HexUtil
import java.util.UUID

/**
 * Registers a call-state listener when created and removes it when destroyed; binding is not
 * supported. While a device connection is ready, each ringing call writes a phone command to that
 * device.
 */
class PhoneService : Service() {
    //来电号码
    private var incomingNumber = ""
    private lateinit var telephonyManager: TelephonyManager
    /**
     * Kept so onDestroy can unregister it; it only becomes non-null after startPhoneListener has
     * already set telephonyManager.
     */
    private var listener: PhoneStateListener? = null
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        startPhoneListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The call-state listener goes with the service, so rings no longer send commands.
        listener?.let { telephonyManager.listen(it, PhoneStateListener.LISTEN_NONE) }
    }

    private fun startPhoneListener() {
        telephonyManager = getSystemService(Service.TELEPHONY_SERVICE) as TelephonyManager
        //电话状态监听
        val listener: PhoneStateListener = object : PhoneStateListener() {
            // Every call-state change arrives here; only CALL_STATE_RINGING leads to a write, and
            // other states only reach the super call.
            override fun onCallStateChanged(state: Int, number: String) {
                Log.e("TAG", "onCallStateChanged:>>>>>> 不知道什么进来了")
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    Log.e("TAG", "onCallStateChanged:>>>>>> 电话进来了")
                    this@PhoneService.incomingNumber = number
                    // The command is the hex string from sendPhone("phone") turned into bytes; it
                    // does not depend on the caller's number.
                    val command = HexUtil.hexStringToBytes(sendPhone("phone"))
                    if (MyApplication.connectMac.isEmpty()) {
                        return
                    }
                    val connection = EasyBLE.getInstance().getConnection(MyApplication.connectMac)
                    if (connection != null) {
                        // Writes need discovered GATT services; in any other state the ring is
                        // dropped and not retried later.
                        if (connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                            sendData(command, connection)
                            Log.e("TAG", "onCallStateChanged:>>>>>> 指令发送了")
                        }
                    }
                }
                // The super call receives the stored number, which for non-ringing states is the
                // one saved at the last ring, or empty if none has rung yet.
                super.onCallStateChanged(state, this@PhoneService.incomingNumber)
            }
        }
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
        // The local listener shadows the field, so it is copied into the field only after
        // registration.
        this.listener = listener
    }

    /**
     * 发送数据
     *
     * @param bytes
     * @param connection
     */
    @Synchronized
    private fun sendData(bytes: ByteArray?, connection: Connection?) {
        if (connection == null) return
        Log.d("EasyBLE", "开始写入")
        // Defaults to acknowledged writes and switches to write-without-response only when the
        // characteristic advertises that property.
        var type: Int = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        if (connection.hasProperty(
                UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
                UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
            )
        ) {
            type = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        }
        val requestFactory: RequestBuilderFactory = RequestBuilderFactory()
        // Each write is split into packages of mtu minus 3 bytes, leaving room for the ATT header;
        // with an MTU of 23 that is 20 bytes, sent 5 ms apart, with 10 ms between requests and
        // each write waiting for its result.
        requestFactory.getWriteCharacteristicBuilder(
            UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
            UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
            bytes!!
        )
            .setWriteOptions(
                WriteOptions.Builder()
                    .setPackageSize(connection.mtu - 3)
                    .setPackageWriteDelayMillis(5)
                    .setRequestWriteDelayMillis(10)
                    .setWaitWriteResult(true)
                    .setWriteType(type)
                    .build()
            )
            .build().execute(connection)
    }
}
