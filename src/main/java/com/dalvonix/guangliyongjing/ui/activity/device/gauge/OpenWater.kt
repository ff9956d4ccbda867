/*
 * Shows and changes two on/off settings of a Bluetooth LE device, found by the MAC passed in the
 * intent under "mac". initSetting reads each setting's stored value from MyApplication and shows
 * it with images. A click builds a hex command with sendOpen or sendWide and writes it through
 * sendData to the SPP write characteristic. The first setting, isOpenPm, changes only when a
 * device notification handled in onCharacteristicChanged matches the success reply. The second,
 * isOpenHp, changes at once and is stored when a write was sent. The activity registers as an
 * EasyBLE observer in startAction and unregisters in onDestroy.
 */
package com.dalvonix.guangliyongjing.ui.activity.device.gauge

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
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
import com.dalvonix.guangliyongjing.data.sendOpen
import com.dalvonix.guangliyongjing.data.sendWide
import com.dalvonix.guangliyongjing.utils.HexUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.shehuan.nicedialog.BaseNiceDialog
import com.shehuan.nicedialog.NiceDialog
import com.shehuan.nicedialog.ViewConvertListener
import com.shehuan.nicedialog.ViewHolder
import java.util.UUID
import kotlinx.android.synthetic.main.activity_open_water.*
import com.dalvonix.guangliyongjing.utils.dissMissOffDialog
import com.dalvonix.guangliyongjing.utils.showOffDialog

class OpenWater : BaseActivity() {
    /**
     * Mirrors the stored open state. It changes only in onCharacteristicChanged on the success
     * reply, and each llOpen click sends the inverse of its current value.
     */
    private var isOpenPm = true

    /**
     * Unlike isOpenPm, this flag flips on click, before the write; without a connection the stored
     * state is restored.
     */
    private var isOpenHp = false

    /**
     * Holds the MAC used for every getConnection lookup in the click handlers.
     */
    private var connectMac = ""
    /**
     * The order matters here: initSetting must run before the simulated llHp tap, because that tap
     * relies on isOpenHp holding the stored value before it is inverted.
     */
    override fun startAction() {

        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_201))
            .setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0)
            .setOnClickListener {
                finish()
            }
        if (intent != null) {
            connectMac = intent.getStringExtra("mac").toString()
        }

        initSetting()
        // Registering is what routes device notifications to onCharacteristicChanged, and
        // onDestroy undoes it.
        EasyBLE.getInstance().registerObserver(this)

        llOpen.setOnClickListener {
            // The command asks for the new state, not the current one. For example, when isOpenPm
            // is true this sends sendOpen(false); isOpenPm itself stays unchanged until the reply
            // arrives.
            val order = sendOpen(!isOpenPm)

            val bytes = HexUtil.hexStringToBytes(order)
            //通过MAC拿到对应连接并写入
            val connection = EasyBLE.getInstance().getConnection(connectMac)
            // Writes only when a connection exists and its state is SERVICE_DISCOVERED. In any
            // other case it shows a toast and sends nothing.
            if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                sendData(bytes, connection)
                //开启开关中
                showOffDialog(this)
            } else {
                Toast.makeText(this, getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
            }
        }

        llHp.setOnClickListener {
            // Unlike llOpen, this handler updates isOpenHp and the images before the write and
            // does not wait for a device reply.
            if (isOpenHp) {
                isOpenHp = false
                ivBaseLeft.setImageResource(R.mipmap.choose_f)
                ivBaseRight.setImageResource(R.mipmap.info_false)
                ivShow.setImageResource(R.mipmap.swim_show_2)

                val order = sendWide(false)

                val bytes = HexUtil.hexStringToBytes(order)
                //通过MAC拿到对应连接并写入
                val connection = EasyBLE.getInstance().getConnection(connectMac)
                if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                    sendData(bytes, connection)
                    // "f" or "t" is saved as soon as the write is issued; initSetting later reads
                    // it back through getKkRest.
                    MyApplication.setKkRest(this, "f")
                } else {
                    Toast.makeText(this, getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
                    // With no usable connection, initSetting reloads both settings from storage,
                    // which undoes the flag flip and the image changes just made.
                    initSetting()
                }

            } else {
                isOpenHp = true
                ivBaseLeft.setImageResource(R.mipmap.choose_t)
                ivBaseRight.setImageResource(R.mipmap.info_true)
                ivShow.setImageResource(R.mipmap.swim_show_2)

                val order = sendWide(true)

                val bytes = HexUtil.hexStringToBytes(order)
                //通过MAC拿到对应连接并写入
                val connection = EasyBLE.getInstance().getConnection(connectMac)
                if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                    sendData(bytes, connection)
                    MyApplication.setKkRest(this, "t")
                } else {
                    Toast.makeText(this, getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
                    initSetting()
                }
            }
        }

        // Simulates a tap after initSetting on the inverted flag, so the tap restores isOpenHp and,
        // when connected, writes and saves the restored value.
        isOpenHp = !isOpenHp
        llHp.callOnClick()


        // Codes "1" and "2" choose which text pair showDetailInfoDialog displays.
        ivRight1.setOnClickListener {
            showDetailInfoDialog("1")
        }

        ivBaseRight.setOnClickListener {
            showDetailInfoDialog("2")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EasyBLE.getInstance().unregisterObserver(this)
    }
    @Synchronized
    private fun sendData(data: ByteArray?, connect: Connection?) {
        // A null connection returns at once without writing anything.
        if (connect == null) {
            return
        }
        Log.d("EasyBLE", "开始写入")
        val builder: WriteCharacteristicBuilder = RequestBuilderFactory().getWriteCharacteristicBuilder(
            UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
            UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
            data!!
        )
        //判断是否支持WRITE_NO_RESPONSE
        val writeType =
            if (connect.hasProperty(
                    UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
                    UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                )
            ) BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        builder.setWriteOptions(
            WriteOptions.Builder()
                    //等待单个数据包写入的时间，仅在分包时有效
                .setPackageWriteDelayMillis(5)
                    //两个连续请求间的延迟间隔，万一出现失败的情况，可以增加此值再尝试
                .setRequestWriteDelayMillis(10)
                .setWaitWriteResult(true)
                .setWriteType(writeType)
                .setPackageSize(connect.mtu - 3)
                .build()
        )
        builder.build().execute(connect)
    }

    override fun onCharacteristicChanged(
        device: Device,
        service: UUID,
        characteristic: UUID,
        value: ByteArray
    ) {
        super.onCharacteristicChanged(device, service, characteristic, value)
        // The notification bytes become one hex string with spaces removed, and that whole string
        // is compared with the two fixed replies below. Any other notification is ignored.
        val result = HexUtil.formatHexString(value, true).replace(" ", "")

        if (result == "fe091a000100fede") {

            //设置开关成功

            dissMissOffDialog()

            // Success flips isOpenPm instead of reading the state from the reply, so it assumes
            // the reply answers the latest llOpen command. The new value is stored through
            // setKkOpen.
            if (isOpenPm) {
                isOpenPm = false
                ivOpen.setImageResource(R.mipmap.check_f)
                MyApplication.setKkOpen(this, "f")
            } else {
                isOpenPm = true
                ivOpen.setImageResource(R.mipmap.check_t)
                MyApplication.setKkOpen(this, "t")
            }

        } else if (result == "fe091a000101fedd") {
            //设置开关失败
            dissMissOffDialog()

            // On failure, isOpenPm, the ivOpen image and the stored value all stay as they were.
            Toast.makeText(this, getString(R.string.en_tips_214), Toast.LENGTH_SHORT).show()

        }
    }

    //1 开放水域  2  腕部振动

    private fun showDetailInfoDialog(type: String) {
        // The dialog opens in the centre with the background dimmed to 0.3, and a tap outside it
        // closes it.
        NiceDialog.init().setLayoutId(R.layout.popup_show_detail)      //设置dialog布局文件
            .setConvertListener(object : ViewConvertListener() {      //进行相关View操作的回调
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<TextView>(R.id.tvTitle).text = ""
                    holder.getView<TextView>(R.id.tvClick).text = ""

                    // Any type other than "1" or "2" leaves both text views empty.
                    if (type == "1") {
                        holder.getView<TextView>(R.id.tvTitle).text =
                            getString(R.string.en_tips_231)
                        holder.getView<TextView>(R.id.tvClick).text =
                            getString(R.string.en_tips_232)
                    } else if (type == "2") {
                        holder.getView<TextView>(R.id.tvTitle).text =
                            getString(R.string.en_tips_233)
                        holder.getView<TextView>(R.id.tvClick).text =
                            getString(R.string.en_tips_234)
                    }


                    holder.getView<RelativeLayout>(R.id.rlCancel).setOnClickListener {
                        dialog.dismiss()
                    }

                }
            })
            .setDimAmount(0.3f)     //调整灰度深度
            .setGravity(Gravity.CENTER)      //设置显示位置
            .setOutCancel(true)     //设置点击边缘是否消失
            .show(supportFragmentManager)    //显示

    }

    override fun bindLayout(): Int {
        return R.layout.activity_open_water
    }

    /**
     * Only the exact value "t" counts as on; any other stored value, an unset one included, is
     * treated as off. The method sets the flags and the images together so they stay in step.
     */
    private fun initSetting() {
        val kkOpen = MyApplication.getKkOpen(this)
        val kkRest = MyApplication.getKkRest(this)

        if (kkOpen == "t") {
            isOpenPm = true
            ivOpen.setImageResource(R.mipmap.check_t)
        } else {
            isOpenPm = false
            ivOpen.setImageResource(R.mipmap.check_f)
        }

        if (kkRest == "t") {
            isOpenHp = true
            ivBaseLeft.setImageResource(R.mipmap.choose_t)
            ivBaseRight.setImageResource(R.mipmap.info_true)
            ivShow.setImageResource(R.mipmap.swim_show_2)
        } else {
            isOpenHp = false
            ivBaseLeft.setImageResource(R.mipmap.choose_f)
            ivBaseRight.setImageResource(R.mipmap.info_false)
            // In the off state, ivShow gets a color resource instead of the swim_show_2 image that
            // is used when the setting is on.
            ivShow.setImageResource(R.color.transform)
        }


    }
}
