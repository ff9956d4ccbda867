/*
 * Lets the user pick slow, medium or fast for a device setting over BLE, and stores the pick only
 * once the device confirms it. startAction registers for EasyBLE notifications, reads the target
 * MAC from the intent and checks the option matching MyApplication.deviceTime. Each of the three
 * rows gets a handler that records speed, updates the check marks and sends the sendSpeed command
 * through sendData. The device's answer comes back through onCharacteristicChanged, which either
 * persists the last tapped speed and closes or shows a toast. speed is the state shared by the tap
 * handlers and the reply handler.
 */
package com.dalvonix.guangliyongjing.ui.activity.device.setting

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
import android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
import android.util.Log
import android.widget.Toast

import cn.wandersnail.ble.BleSppGattAttributes
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteOptions

import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.data.sendSpeed
import com.dalvonix.guangliyongjing.utils.HexUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_set_time.*

import java.util.UUID

class SetTimeActivity : BaseActivity() {
//    fast medium slow
    private var speed = ""

//    蓝牙设备
    private var connectMac = ""

    override fun bindLayout(): Int = R.layout.activity_set_time

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_212)).setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener { finish() }

        // Registration happens before any row handler exists, so the reply to the first write can
        // reach onCharacteristicChanged.
        EasyBLE.getInstance().registerObserver(this)

        // connectMac is the key each tap uses to look up the EasyBLE connection for the device.
        if (intent != null) {
            connectMac = intent.getStringExtra("mac").toString()
        }

        // Any value other than 快, 中 or 慢 leaves speed empty and no option checked.
        when(MyApplication.deviceTime){
            "快" -> {
                speed = "fast"
                ivLow.setImageResource(R.mipmap.check_false)
                ivCenter.setImageResource(R.mipmap.check_false)
                ivHight.setImageResource(R.mipmap.check_true)
            }
            "中" -> {
                speed = "medium"
                ivLow.setImageResource(R.mipmap.check_false)
                ivCenter.setImageResource(R.mipmap.check_true)
                ivHight.setImageResource(R.mipmap.check_false)
            }
            "慢" -> {
                speed = "slow"
                ivLow.setImageResource(R.mipmap.check_true)
                ivCenter.setImageResource(R.mipmap.check_false)
                ivHight.setImageResource(R.mipmap.check_false)
            }
        }

        // The three row handlers differ only in the speed they set: llLow sets slow, llCenter
        // medium and llHight fast. The check marks change at once, but MyApplication.deviceTime
        // changes only when the device confirms.
        llLow.setOnClickListener {
            speed = "slow"
            ivLow.setImageResource(R.mipmap.check_true)
            ivCenter.setImageResource(R.mipmap.check_false)
            ivHight.setImageResource(R.mipmap.check_false)

            val command = sendSpeed(speed)
            val bytes = HexUtil.hexStringToBytes(command)
            val connection = EasyBLE.getInstance().getConnection(connectMac)
            // The command is sent only when the connection exists and its services are discovered,
            // because the write targets the SPP service. Otherwise the en_tips_208 toast is shown,
            // and speed still holds the tapped value.
            if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                sendData(bytes,connection)
            }else{
                Toast.makeText(this,getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
            }
        }

        // This follows the same flow with speed set to medium. A second tap before the reply
        // overwrites speed, so a confirmation applies to whichever row was tapped last.
        llCenter.setOnClickListener {
            speed = "medium"
            ivLow.setImageResource(R.mipmap.check_false)
            ivCenter.setImageResource(R.mipmap.check_true)
            ivHight.setImageResource(R.mipmap.check_false)

            val command = sendSpeed(speed)
            val bytes = HexUtil.hexStringToBytes(command)
            val connection = EasyBLE.getInstance().getConnection(connectMac)
            if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                sendData(bytes,connection)
            }else{
                Toast.makeText(this,getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
            }
        }

        // This follows the same flow with speed set to fast, which onCharacteristicChanged maps
        // back to 快.
        llHight.setOnClickListener {
            speed = "fast"
            ivLow.setImageResource(R.mipmap.check_false)
            ivCenter.setImageResource(R.mipmap.check_false)
            ivHight.setImageResource(R.mipmap.check_true)

            val command = sendSpeed(speed)
            val bytes = HexUtil.hexStringToBytes(command)
            val connection = EasyBLE.getInstance().getConnection(connectMac)
            if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                sendData(bytes,connection)
            }else{
                Toast.makeText(this,getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerObserver in startAction, so this activity stops receiving
        // notifications once destroyed.
        EasyBLE.getInstance().unregisterObserver(this)
    }

    override fun onCharacteristicChanged(
        device: Device,
        service: UUID,
        characteristic: UUID,
        value: ByteArray
    ) {
        super.onCharacteristicChanged(device, service, characteristic, value)
        // The notification is flattened to one hex string without spaces so it can be compared
        // with the two fixed replies below. Neither the device nor the characteristic is checked,
        // so a matching notification from any source counts.
        val hexString = HexUtil.formatHexString(value, true).replace(" ","")
        // On confirmation, map the last tapped speed back to 快, 中 or 慢, persist it and close. An
        // empty speed saves the previous value unchanged.
        if (hexString == "fe0916000100fee2") {
            when (speed) {
                "fast" -> MyApplication.deviceTime = "快"
                "medium" -> MyApplication.deviceTime = "中"
                "slow" -> MyApplication.deviceTime = "慢"
            }
            // setTbTime stores the mapped value through MyApplication, and this happens before
            // finish closes the screen.
            MyApplication.setTbTime(this,MyApplication.deviceTime)
            finish()
        }else if (hexString == "fe0916000101fee1"){
            Toast.makeText(this,getString(R.string.en_tips_214), Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Synchronized on the activity, so two calls cannot build and queue writes at the same time. A
     * null connection returns without writing, and value must not be null. Both the write request
     * and the property check use the same SPP service and write characteristic UUIDs.
     */
    @Synchronized
    private fun sendData(value: ByteArray?, connection: Connection?) {
        if (connection == null) {
            return
        }
        Log.d("EasyBLE","开始写入")
        val builder = RequestBuilderFactory().getWriteCharacteristicBuilder(
                UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
                UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
                value!!
        )
        // Write without response when the characteristic supports it
        val writeType = if (connection.hasProperty(
                        UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
                        UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                )
        ) WRITE_TYPE_NO_RESPONSE else WRITE_TYPE_DEFAULT

        // Each packet is the MTU minus the 3-byte ATT header (an MTU of 23 gives 20 bytes).
        // Packets are 5 ms apart, requests 10 ms apart, and each write waits for its result.
        builder.setWriteOptions(WriteOptions.Builder().setPackageSize(connection.mtu - 3)
                .setPackageWriteDelayMillis(5).setRequestWriteDelayMillis(10).setWaitWriteResult(true)
                .setWriteType(writeType)
                .build())
                .build().execute(connection)
    }

}
