/*
 * Lets the user set a connected BLE device's brightness to one of five levels with a seek bar,
 * writes the level to the device and saves it once the device confirms. startAction reads the MAC
 * and the current level from the intent and places the bar and image for that level. Each release
 * of the bar maps its position to a level, builds a command with sendLight and hands it to
 * sendData when services are discovered. onCharacteristicChanged then saves level on the success
 * reply or shows en_tips_214 on the other known reply. Observer registration in startAction is
 * undone in onDestroy.
 */
package com.dalvonix.guangliyongjing.ui.activity.device.setting

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import android.widget.SeekBar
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
import com.dalvonix.guangliyongjing.data.sendLight
import com.dalvonix.guangliyongjing.utils.HexUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_set_light.*

import java.util.UUID

class SetLightActivity : BaseActivity() {
    private var connectMac = ""
    /**
     * level is empty until the bar is first released and then holds "1" to "5". light holds the
     * level that arrived in the intent.
     */
    private var level = ""
    private var light = ""
    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_211)).setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener { finish() }
        if (null != intent) {
            connectMac = intent.getStringExtra("mac").toString()
            // A missing extra becomes the text "null" through toString. It matches no case in the
            // when below, so the bar and image keep their layout defaults.
            light = intent.getStringExtra("light").toString()
            // Each starting level puts the bar inside its own bucket in onStopTrackingTouch: 1→10,
            // 2→30, 3→50, 4→70 and 5→100. Releasing the bar without moving it therefore resends
            // the same level.
            when(light) {
                "1" ->{
                    seekBar.progress = 10
                    ivTitle.setImageResource(R.mipmap.light_1)
                }
                "2" ->{
                    seekBar.progress = 30
                    ivTitle.setImageResource(R.mipmap.light_2)
                }
                "3" ->{
                    seekBar.progress = 50
                    ivTitle.setImageResource(R.mipmap.light_3)
                }
                "4" ->{
                    seekBar.progress = 70
                    ivTitle.setImageResource(R.mipmap.light_4)
                }
                "5" ->{
                    seekBar.progress = 100
                    ivTitle.setImageResource(R.mipmap.light_5)
                }
            }
        }
        EasyBLE.getInstance().registerObserver(this)
        // max is set after the progress values above. Those values and the buckets below all
        // assume a 0–100 range.
        seekBar.max=100
        seekBar.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            // Only a release sends a command, so one drag produces one write rather than one per
            // step.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val progress = seekBar!!.progress
                val command: String
                // The buckets are 20 wide. For example, progress 45 falls in 40..59 and sends
                // level 3, while anything from 80 up to 100 lands in else and sends level 5.
                when {
                    progress < 20 -> {
                        command = sendLight(1)
                        // level is read when the reply arrives, so the stored level is the one from
                        // the last release.
                        level = "1"
                        ivTitle.setImageResource(R.mipmap.light_1)
                    }
                    progress in 20..39 -> {
                        command = sendLight(2)
                        level = "2"
                        ivTitle.setImageResource(R.mipmap.light_2)
                    }
                    progress in 40..59 -> {
                        command = sendLight(3)
                        level = "3"
                        ivTitle.setImageResource(R.mipmap.light_3)
                    }
                    progress in 60..79 -> {
                        command = sendLight(4)
                        level = "4"
                        ivTitle.setImageResource(R.mipmap.light_4)
                    }
                    else -> {
                        command = sendLight(5)
                        level = "5"
                        ivTitle.setImageResource(R.mipmap.light_5)
                    }
                }
                val data = HexUtil.hexStringToBytes(command)
                val connection: Connection? = EasyBLE.getInstance().getConnection(connectMac)
                // Without discovered services, the image has already changed but nothing is sent,
                // and en_tips_208 is shown.
                if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                    sendData(data, connection)
                } else {
                    val msg = getString(R.string.en_tips_208)
                    Toast.makeText(this@SetLightActivity, msg, Toast.LENGTH_SHORT).show()
                }
            }

        })
    }
    
    override fun onCharacteristicChanged(
        device: Device,
        service: UUID,
        characteristic: UUID,
        value: ByteArray
    ) {
        super.onCharacteristicChanged(device, service, characteristic, value)
        // The hex is stripped of spaces and compared with two fixed replies. Device, service and
        // characteristic are not checked, and any other payload is ignored.
        val dataMessage = HexUtil.formatHexString(value, true)
        val data = dataMessage.replace(" ", "")
        if (data == "fe0919000100fedf") {
            // level stays empty until the bar has been released once, so a success reply before
            // that stores an empty level. Unlike the direction screen, this screen stays open
            // after success.
            MyApplication.deviceLight = level
            // The level is stored in memory and also passed to setLight, in the same "1"–"5" form
            // that the intent's light extra is matched against.
            MyApplication.setLight(this,MyApplication.deviceLight)
        } else if (data == "fe0919000101fede") {
            // MyApplication.deviceLight keeps its previous value, but level still holds the
            // rejected value until the next release.
            val msg = getString(R.string.en_tips_214)
            Toast.makeText(this@SetLightActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }



    @Synchronized
    private fun sendData(data: ByteArray?, connection: Connection?) {
        connection ?: return
        Log.d("EasyBLE", "开始写入")
        // The payload per packet is the MTU less the 3-byte ATT header. For example, an MTU of 23
        // allows 20 bytes per packet.
        val currentWritePackageSize = connection.mtu - 3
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
        // Packets go out 5 ms apart and requests 10 ms apart.
        builder.setWriteOptions(
            WriteOptions.Builder().setPackageSize(currentWritePackageSize)
                .setPackageWriteDelayMillis(5).setRequestWriteDelayMillis(10)
                .setWaitWriteResult(true).setWriteType(writeType).build()
        )
        // Any confirmation from the device arrives asynchronously in onCharacteristicChanged, not
        // from this call.
        builder.build().execute(connection)
    }


    override fun onDestroy() {
        super.onDestroy()
        // This matches the registration in startAction, so callbacks stop once the activity is
        // destroyed.
        EasyBLE.getInstance().unregisterObserver(this)
    }


    override fun bindLayout(): Int {
        return R.layout.activity_set_light
    }
}
