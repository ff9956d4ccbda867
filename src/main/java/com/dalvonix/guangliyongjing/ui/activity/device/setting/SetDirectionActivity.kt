/*
 * Lets the user pick which side a connected BLE device is set to, writes that choice to the device
 * and saves it once the device confirms. startAction reads the MAC and the current direction from
 * the intent, preselects the matching option and wires both options. Each tap stores side, builds
 * a command with sendDirection and passes it to sendData, but only when the connection has
 * discovered its services. Replies come back through onCharacteristicChanged, which reads side to
 * decide what to save. Observer registration in startAction and removal in onDestroy bound the
 * time replies are handled.
 */
package com.dalvonix.guangliyongjing.ui.activity.device.setting

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import android.widget.Toast

import cn.wandersnail.ble.BleSppGattAttributes
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteCharacteristicBuilder
import cn.wandersnail.ble.WriteOptions

import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.data.sendDirection
import com.dalvonix.guangliyongjing.utils.HexUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_set_direction.*

import java.util.UUID

class SetDirectionActivity : BaseActivity() {
    /**
     * side is "left", "right" or empty, and it is the only link between a tap and the reply that
     * follows it.
     */
    private var side = ""
    private var connectMac = ""
    private var deviceDirection = ""

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_210)).setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener { finish() }
        // This registration is what routes device notifications to onCharacteristicChanged, and
        // onDestroy removes it.
        EasyBLE.getInstance().registerObserver(this)

        if (null != intent) {
            // getStringExtra gives null for a missing extra, and toString then yields the text
            // "null". A missing mac therefore looks up a connection under that text, and missing
            // data matches neither branch below.
            connectMac = intent.getStringExtra("mac").toString()
            deviceDirection = intent.getStringExtra("data").toString()
            // Only "左眼" and "右眼" preselect an option. Any other value leaves side empty and no
            // option checked.
            if (deviceDirection == "左眼") {
                side = "left"
                ivLeft.setImageResource(R.mipmap.check_true)
                ivRight.setImageResource(R.mipmap.check_false)
                ivBg.setImageResource(R.mipmap.right)
            } else if (deviceDirection == "右眼") {
                side = "right"
                ivLeft.setImageResource(R.mipmap.check_false)
                ivRight.setImageResource(R.mipmap.check_true)
                ivBg.setImageResource(R.mipmap.left)
            }
        }
        llLeft.setOnClickListener {
            // side is set before the write and read again when the reply arrives, so the saved
            // direction is whichever option was tapped last.
            side = "left"
            ivLeft.setImageResource(R.mipmap.check_true)
            ivRight.setImageResource(R.mipmap.check_false)
            ivBg.setImageResource(R.mipmap.right)
            val command = sendDirection("left")
            val data = HexUtil.hexStringToBytes(command)
            val connection: Connection? = EasyBLE.getInstance().getConnection(connectMac)
            // The write needs discovered services because sendData addresses a specific service
            // and characteristic. Otherwise the code shows en_tips_208 and sends nothing, although
            // the on-screen selection has already changed.
            if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                sendData(data, connection)
            } else {
                val msg = getString(R.string.en_tips_208)
                Toast.makeText(this@SetDirectionActivity, msg, Toast.LENGTH_SHORT).show()
            }
        }
        llRight.setOnClickListener {
            side = "right"
            ivLeft.setImageResource(R.mipmap.check_false)
            ivRight.setImageResource(R.mipmap.check_true)
            ivBg.setImageResource(R.mipmap.left)
            val command = sendDirection("right")
            val data = HexUtil.hexStringToBytes(command)
            val connection: Connection? = EasyBLE.getInstance().getConnection(connectMac)
            if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                sendData(data, connection)
            } else {
                val msg = getString(R.string.en_tips_208)
                Toast.makeText(this@SetDirectionActivity, msg, Toast.LENGTH_SHORT).show()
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
        // The space-stripped hex is compared with two fixed replies, and any other payload is
        // ignored. The device, service and characteristic arguments are not checked. The literals
        // are lowercase, so a match depends on formatHexString producing the same case.
        val dataMessage = HexUtil.formatHexString(value, true)
        val data = dataMessage.replace(" ", "")
        // If the success reply arrives while side is still empty, nothing is saved, but the screen
        // still closes.
        if (data == "fe0914000100fee4") {
            if (side == "left") {
                // The choice is kept in memory in MyApplication.deviceDirection and also passed to
                // setDirection. It uses the same strings that the intent's data extra is matched
                // against.
                MyApplication.deviceDirection = "左眼"
                MyApplication.setDirection(this,"左眼")
            } else if (side == "right") {
                MyApplication.deviceDirection = "右眼"
                MyApplication.setDirection(this,"右眼")
            }
            finish()
        } else if (data == "fe0914000101fee3") {
            val msg = getString(R.string.en_tips_214)
            Toast.makeText(this@SetDirectionActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }


    @Synchronized
    private fun sendData(data: ByteArray?, connection: Connection?) {
        connection ?: return
        Log.d("EasyBLE", "开始写入")
        // Packet size is the MTU minus the 3-byte ATT header. With the default MTU of 23, each
        // packet carries 20 bytes and longer commands are split.
        val currentWritePackageSize = connection.mtu - 3
        // data must be non-null here, because the !! below throws otherwise.
        val builder: WriteCharacteristicBuilder =
            RequestBuilderFactory().getWriteCharacteristicBuilder(
                UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
                UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
                data!!
            )
        // Write without response when the characteristic supports it
        val writeType =
            if (connection.hasProperty(
                    UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
                    UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                )
            ) BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        // Packets are spaced 5 ms apart and requests 10 ms apart.
        builder.setWriteOptions(
            WriteOptions.Builder().setPackageSize(currentWritePackageSize)
                .setPackageWriteDelayMillis(5).setRequestWriteDelayMillis(10)
                .setWaitWriteResult(true).setWriteType(writeType).build()
        )
        // The device's answer does not come back from this call. It arrives later through
        // onCharacteristicChanged.
        builder.build().execute(connection)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registration in startAction, so a destroyed activity stops receiving
        // callbacks.
        EasyBLE.getInstance().unregisterObserver(this)
    }


    override fun bindLayout(): Int {
        return R.layout.activity_set_direction
    }
}
