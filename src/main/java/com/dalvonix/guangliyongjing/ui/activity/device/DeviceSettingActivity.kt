/*
 * Shows and edits settings for one BLE device identified by the "mac" extra, using EasyBLE for the
 * link and MyApplication as shared storage. On start it copies cached settings into
 * MyApplication's fields and registers as an EasyBLE observer. If the connection has discovered
 * services, it then writes a version request and an SN request. Replies arrive in
 * onCharacteristicChanged, which matches hex headers, saves SN, direction and light, and updates
 * the views, while onResume redraws every row from the MyApplication fields. Each row opens a
 * setting screen carrying the same MAC, and sendData performs all writes with MTU-sized packages.
 */
package com.dalvonix.guangliyongjing.ui.activity.device

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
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
import com.blankj.utilcode.util.LogUtils
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.data.sendDeviceSn
import com.dalvonix.guangliyongjing.data.sendDeviceVersion
import com.dalvonix.guangliyongjing.ui.activity.device.setting.SetDirectionActivity
import com.dalvonix.guangliyongjing.ui.activity.device.setting.SetLightActivity
import com.dalvonix.guangliyongjing.ui.activity.device.setting.SetPhoneActivity
import com.dalvonix.guangliyongjing.ui.activity.device.setting.SetTimeActivity
import com.dalvonix.guangliyongjing.utils.HexUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_device_setting.*

import java.util.UUID

class DeviceSettingActivity:BaseActivity() {
    /**
     * Empty until startAction reads the extra; every getConnection lookup and every child screen
     * uses this value.
     */
    private var connectMac: String = ""
    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0,0,0,R.color.white)
        topBar.setTitle(getString(R.string.en_tips_193)).setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener { finish() }
        if (MyApplication.getLanguage(this) == "EN"){
            iv_device_setting.setImageResource(R.mipmap.setting_img_en)
        }else{
            iv_device_setting.setImageResource(R.mipmap.setting_img)
        }
        if (intent != null) {
            connectMac = intent.getStringExtra("mac").toString()
            // Loads the persisted settings into the shared fields so onResume has something to
            // show before the device answers; later notifications overwrite direction, light and
            // SN.
            MyApplication.deviceDirection = MyApplication.getDirection(this)
            MyApplication.deviceLight = MyApplication.getLight(this)
            MyApplication.deviceTime = MyApplication.getTbTime(this)
            MyApplication.deviceCall = MyApplication.getPhoneCall(this)
            MyApplication.deviceSn = MyApplication.getDeviceSn(this)
            MyApplication.deviceCode = MyApplication.getDeviceCode(this)
        }
        // Registered before the requests below are written so their notifications reach
        // onCharacteristicChanged; onDestroy removes it.
        EasyBLE.getInstance().registerObserver(this)
        val versionCommand: String = sendDeviceVersion()
        val versionBytes: ByteArray = HexUtil.hexStringToBytes(versionCommand)
        val connection: Connection? = EasyBLE.getInstance().getConnection(connectMac)
        // Writes only once services are discovered, because sendData addresses a fixed service and
        // characteristic; otherwise a toast is shown once, and the SN request below is skipped
        // without a message.
        if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED){
            sendData(versionBytes,connection)
        }else{
            Toast.makeText(this, getString(R.string.en_tips_208) ,Toast.LENGTH_SHORT).show()
        }
        val snCommand: String = sendDeviceSn()
        val snBytes: ByteArray = HexUtil.hexStringToBytes(snCommand)
        LogUtils.e(snCommand,snBytes)
        if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED){
            sendData(snBytes,connection)
        }

        //方向设置
        llDirection.setOnClickListener {
            // Reassigns the activity's own intent property, replacing the intent this screen was
            // started with.
            intent = Intent(this, SetDirectionActivity::class.java)
            intent.putExtra("mac",connectMac)
            intent.putExtra("data",MyApplication.deviceDirection)
            startActivity(intent)
        }
        //亮度设置
        llLight.setOnClickListener {
            intent = Intent(this, SetLightActivity::class.java)
            intent.putExtra("mac",connectMac)
            intent.putExtra("light",MyApplication.deviceLight)
            startActivity(intent)
        }
        //时间阈值
        llTime.setOnClickListener {
            // Unlike direction and light, the time and phone screens receive only the MAC and no
            // current value.
            intent = Intent(this, SetTimeActivity::class.java)
            intent.putExtra("mac",connectMac)
            startActivity(intent)
        }
        //电话报警
        llPhone.setOnClickListener {
            intent = Intent(this, SetPhoneActivity::class.java)
            intent.putExtra("mac",connectMac)
            startActivity(intent)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // Redraws from the shared fields each time the screen comes to the front; an empty field,
        // or a string no when branch lists, leaves that view's text as it was.
        if (MyApplication.deviceDirection.isNotEmpty()){
            when(MyApplication.deviceDirection){
                "左眼" ->{
                    tvDirection.text = getString(R.string.en_tips_216)
                }
                "右眼" ->{
                    tvDirection.text = getString(R.string.en_tips_217)
                }
            }
        }
        if (MyApplication.deviceLight.isNotEmpty()){
            tvLight.text = MyApplication.deviceLight
        }
        if (MyApplication.deviceSn.isNotEmpty()){
            tvSn.text = MyApplication.deviceSn
        }
        if (MyApplication.deviceTime.isNotEmpty()){
            when(MyApplication.deviceTime){
                "快" ->{
                    tvTime.text = getString(R.string.en_tips_225)
                }
                "中" ->{
                    tvTime.text = getString(R.string.en_tips_224)
                }
                "慢" ->{
                    tvTime.text = getString(R.string.en_tips_223)
                }
            }
        }
        if (MyApplication.deviceCall.isNotEmpty()){
            when(MyApplication.deviceCall){
                "开" ->{
                    tvPhone.text = getString(R.string.en_tips_220)
                }
                "关" ->{
                    tvPhone.text = getString(R.string.en_tips_221)
                }
            }
        }
        if (MyApplication.deviceCode.isNotEmpty()){
            tvVersion.text = MyApplication.deviceCode
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerObserver in startAction so a destroyed activity stops receiving
        // notifications.
        EasyBLE.getInstance().unregisterObserver(this)
    }

    override fun onCharacteristicChanged(
        device: Device, serviceUUID: UUID, characteristicUUID: UUID, value: ByteArray,
    ) {
        super.onCharacteristicChanged(device, serviceUUID, characteristicUUID, value)
        // Only the SPP notify characteristic is parsed; with spaces removed, two hex characters
        // are one byte, so substring(0, 6) is the first three bytes.
        if (characteristicUUID.toString() != BleSppGattAttributes.BLE_SPP_Notify_Characteristic) return
        var hex: String = HexUtil.formatHexString(value, true)
        hex = hex.replace(" ", "")
        // SN reply: everything from the sixth byte (character 10) onward is turned back into text,
        // saved and shown; this check runs separately from the header checks below.
        if (hex.trim().substring(0, 6) == "fe0956"){
            val sn: String = HexUtil.convertHexToString(hex.substring(10))
            MyApplication.setDeviceSn(this, sn)
            tvSn.text = sn
        }

        val header = hex.substring(0, 6)
        // Header fe091b: the sixth and seventh bytes are shown as "a.b"; for example, bytes 01 02
        // display as "1.2" and bytes 01 0a as "1.10".
        if (header == "fe091b"){
            val main = hex.substring(10, 12).toInt(16)
            val sub = hex.substring(12, 14).toInt(16)
            tvVersion.text = "$main.$sub"
        }
        // Direction is in the sixth byte and light in the seventh, and a fixed command is written
        // back to the same MAC before parsing; for example, bytes 02 then 03 there give direction
        // "左眼" and light "3".
        if (header == "fe011d"){
            //数据解析
            sendData(HexUtil.hexStringToBytes("fe091d000100fedb"),EasyBLE.getInstance().getConnection(connectMac))
            var  direction = hex.replace(" ", "").trim().substring(10, 12)
            var  light = hex.replace(" ", "").trim().substring(12, 14)
            // Byte 02 maps to "左眼" and 01 to "右眼"; any other value keeps the previous direction
            // and saves nothing.
            if (direction == "02") {
                //当前方向
                MyApplication.deviceDirection = ("左眼")
                MyApplication.setDirection(this,"左眼")
            }
            else if (direction == "01") {
                MyApplication.deviceDirection = ("右眼")
                MyApplication.setDirection(this,"右眼")
            }
            // Only 01 to 05 change the level; any other value leaves deviceLight as it was, and
            // that unchanged value is still saved below.
            when(light){
                "01" ->{
                    MyApplication.deviceLight = ("1")
                }
                "02" ->{
                    MyApplication.deviceLight = ("2")
                }
                "03" ->{
                    MyApplication.deviceLight = ("3")
                }
                "04" ->{
                    MyApplication.deviceLight = ("4")
                }
                "05" ->{
                    MyApplication.deviceLight = ("5")
                }
            }
            MyApplication.setLight(this,MyApplication.deviceLight)
            when(MyApplication.deviceDirection){
                "左眼" ->{
                    tvDirection.text = getString(R.string.en_tips_216)
                }
                "右眼" ->{
                    tvDirection.text = getString(R.string.en_tips_217)
                }
            }
            tvLight.text = MyApplication.deviceLight
        }
    }
    /**
     * Synchronized on this activity so writes from startAction and from the notification callback
     * are not built at the same time; a null connection returns without writing.
     */
    @Synchronized
    private fun sendData(bytes: ByteArray?, connection: Connection?) {
        connection ?: return
        Log.d("EasyBLE", "开始写入")
        val builder = RequestBuilderFactory().getWriteCharacteristicBuilder(
            UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
            UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
            bytes!!
        )

        // Uses write-without-response when the write characteristic advertises it, otherwise a
        // write that expects a response.
        val writeType = if (connection.hasProperty(
                UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
                UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
            )
        ) BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        // Package size is the MTU minus the 3-byte ATT header, so the default MTU of 23 gives
        // 20-byte chunks; chunks are 5 ms apart, requests 10 ms apart, and each write waits for
        // its result.
        val options = WriteOptions.Builder()
            .setPackageSize(connection.mtu - 3)
            .setPackageWriteDelayMillis(5)
            .setRequestWriteDelayMillis(10)
            .setWaitWriteResult(true)
            .setWriteType(writeType)
            .build()
        builder.setWriteOptions(options)
        builder.build().execute(connection)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_device_setting
    }
}
