/*
 * Lets the user set a device's phone option to open or close over BLE, and stores the choice only
 * after the device replies. startAction reads the target MAC from the intent and checks the option
 * matching MyApplication.deviceCall. It then registers this activity for EasyBLE notifications and
 * gives both rows a handler that sends the sendPhoneStatus command through sendData. The reply
 * arrives in onCharacteristicChanged, which saves the last tapped choice and closes, or shows a
 * toast. warningStatus is the state shared between the tap handlers and the reply handler.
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
import com.dalvonix.guangliyongjing.data.sendPhoneStatus
import com.dalvonix.guangliyongjing.utils.HexUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_set_phone.*

import java.util.UUID

class SetPhoneActivity : BaseActivity() {
    // open / close
    private var warningStatus = ""

    //    蓝牙设备
    private var connectMac = ""

    override fun bindLayout(): Int = R.layout.activity_set_phone

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_213)).setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener { finish() }

        // connectMac is the key every tap later uses to look up the EasyBLE connection for the
        // device.
        if (intent != null) {
            connectMac = intent.getStringExtra("mac").toString()
        }

        // The initial check marks come from the stored value. If deviceCall is neither 开 nor 关,
        // warningStatus stays empty and neither option is checked.
        if (MyApplication.deviceCall == "开") {
            warningStatus = "open"
            ivOpen.setImageResource(R.mipmap.check_true)
            ivClose.setImageResource(R.mipmap.check_false)
        } else if (MyApplication.deviceCall == "关") {
            warningStatus = "close"
            ivOpen.setImageResource(R.mipmap.check_false)
            ivClose.setImageResource(R.mipmap.check_true)
        }

        // Registering lets onCharacteristicChanged receive the device's replies; onDestroy undoes
        // it.
        EasyBLE.getInstance().registerObserver(this)

        // The check marks change at once, before any reply. The stored setting only changes when
        // the device answers in onCharacteristicChanged.
        llOpen.setOnClickListener {
            warningStatus = "open"
            ivOpen.setImageResource(R.mipmap.check_true)
            ivClose.setImageResource(R.mipmap.check_false)

            val command = sendPhoneStatus(warningStatus)
            val bytes = HexUtil.hexStringToBytes(command)
            val connection = EasyBLE.getInstance().getConnection(connectMac)
            // The command is written only once services are discovered, because the write targets
            // the SPP service. Otherwise nothing is sent and the en_tips_208 toast is shown,
            // though warningStatus keeps the tapped value.
            if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                sendData(bytes, connection)
            } else {
                Toast.makeText(this, getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
            }
        }

        llClose.setOnClickListener {
            warningStatus = "close"
            ivOpen.setImageResource(R.mipmap.check_false)
            ivClose.setImageResource(R.mipmap.check_true)

            val command = sendPhoneStatus(warningStatus)
            val bytes = HexUtil.hexStringToBytes(command)
            val connection = EasyBLE.getInstance().getConnection(connectMac)
            if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                sendData(bytes, connection)
            } else {
                Toast.makeText(this, getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCharacteristicChanged(
            device: Device,
            service: UUID,
            characteristic: UUID,
            value: ByteArray
    ) {
        super.onCharacteristicChanged(device, service, characteristic, value)
        // The notification is flattened to one hex string without spaces and compared with two
        // fixed replies. The device and characteristic are not checked, so any matching
        // notification counts.
        val hexString = HexUtil.formatHexString(value, true).replace(" ", "")
        // This reply maps the last tapped option back to 开 or 关, saves it through setPhoneCall and
        // closes the screen. If warningStatus is empty, the previous deviceCall is saved
        // unchanged.
        if (hexString == "fe0918000100fee0") {
            when (warningStatus) {
                "open" -> {
                    MyApplication.deviceCall = "开"
                }
                "close" -> {
                    MyApplication.deviceCall = "关"
                }
            }
            MyApplication.setPhoneCall(mContext, MyApplication.deviceCall)
            finish()
        } else if (hexString == "fe0918000101fedf") {
            Toast.makeText(this, getString(R.string.en_tips_214), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Synchronized on the activity, so two calls cannot build writes at the same time. A null
     * connection returns without writing, and value must not be null.
     */
    @Synchronized
    private fun sendData(value: ByteArray?, connection: Connection?) {
        if (connection == null) {
            return
        }
        Log.d("EasyBLE", "开始写入")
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

        // Each packet is the MTU minus 3 bytes (an MTU of 23 gives 20-byte packets). Packets go 5
        // ms apart and requests 10 ms apart, and each write waits for its result.
        builder.setWriteOptions(
                WriteOptions.Builder().setPackageSize(connection.mtu - 3)
                        .setPackageWriteDelayMillis(5).setRequestWriteDelayMillis(10).setWaitWriteResult(true)
                        .setWriteType(writeType)
                        .build()
        )
                .build().execute(connection)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerObserver in startAction, so this activity stops receiving
        // notifications once destroyed.
        EasyBLE.getInstance().unregisterObserver(this)
    }
}
