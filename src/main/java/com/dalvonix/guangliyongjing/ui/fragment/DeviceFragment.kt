/*
 * Drives the device home screen for a Bluetooth LE wearable. It scans for and reconnects to the
 * saved device, enables notifications, and decodes notify frames into battery, serial, version,
 * settings and swim-history data. Connection events flow from onConnectionStateChanged, which
 * enables notifications once services are found, to onNotificationChanged, which binds the device,
 * requests a larger MTU and syncs the time. Incoming data then reaches onCharacteristicChanged,
 * which replies through sendData. Swim records are buffered in three parallel lists until a
 * completion frame arrives, then converted by processingData, stored in Room and uploaded.
 * Firmware upgrades compare the device version with otaUpgradeBean and run through an
 * OTAController with a progress dialog.
 */
package com.dalvonix.guangliyongjing.ui.fragment

import android.Manifest
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import cn.wandersnail.ble.BleSppGattAttributes
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionConfiguration
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.ble.callback.ScanListener
import cn.wandersnail.ble.ota.OTACallback
import cn.wandersnail.ble.ota.OTAController
import cn.wandersnail.commons.observer.Observe

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.DeviceListBean
import com.dalvonix.guangliyongjing.bean.OTAUpgradeBean
import com.dalvonix.guangliyongjing.data.sendDeviceVersion
import com.dalvonix.guangliyongjing.data.sendEnd
import com.dalvonix.guangliyongjing.data.sendPhone as sendPhoneData
import com.dalvonix.guangliyongjing.data.sendTime
import com.dalvonix.guangliyongjing.data.sendUserSex
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.room.LoadSwim
import com.dalvonix.guangliyongjing.room.LoadSwimDatabase
import com.dalvonix.guangliyongjing.ui.activity.device.DeviceSettingActivity
import com.dalvonix.guangliyongjing.ui.activity.device.GaugeActivity
import com.dalvonix.guangliyongjing.ui.activity.device.MyDeviceActivity
import com.dalvonix.guangliyongjing.ui.activity.device.SearchDeviceActivity
import com.dalvonix.guangliyongjing.ui.activity.device.UserGuideActivity
import com.dalvonix.guangliyongjing.utils.HexUtil
import com.dalvonix.guangliyongjing.utils.StringUtils
import com.dalvonix.guangliyongjing.view.CirclePercentView
import com.google.gson.Gson
import com.lzy.okgo.utils.HttpUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.qmuiteam.qmui.util.QMUIDeviceHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.shehuan.nicedialog.BaseNiceDialog
import com.shehuan.nicedialog.NiceDialog
import com.shehuan.nicedialog.ViewConvertListener
import com.shehuan.nicedialog.ViewHolder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.dalvonix.guangliyongjing.utils.dissMissOffDialog
import com.dalvonix.guangliyongjing.utils.showOffDialog

/**
 * Registered as an EasyBLE EventObserver in onInitView and unregistered in onDestroy, so the
 * connection, notification and characteristic callbacks below arrive only between those two calls.
 */
class DeviceFragment : BaseFragment(),EventObserver {
    /**
     * Loaded from MyApplication.getOldCount in onInitView. The DISCONNECTED and RELEASED events
     * reset the stored count to 0, while this field keeps the value it loaded.
     */
    var oldCount = 0
    /**
     * Set once in onInitView from the top bar. Its click handler and closeAnimation2 dereference
     * it with !!, so both rely on onInitView having run.
     */
    var rightBtn: QMUIAlphaImageButton? = null
    private var circleAnim: Animation? = null
    /**
     * Built in onInitView and passed to every connect call in scanListener. With
     * tryReconnectMaxTimes at 0 and auto reconnect off, any reconnection comes only from scan
     * results.
     */
    private var config: ConnectionConfiguration? = null
    /**
     * Shared by closeAnimation and closeAnimation2, so scheduling through either one cancels
     * whatever task the other left pending.
     */
    private var timer: Timer? = null
    /**
     * Address of the device whose services were discovered. It is set in SERVICE_DISCOVERED,
     * cleared on DISCONNECTED and RELEASED, and used to look up the connection for every write.
     */
    private var connectMac: String = ""
    /**
     * Captured together with connectMac at service discovery and saved in onNotificationChanged.
     */
    private var connectName: String = ""

    /**
     * Holds one entry per finished group of "fe0112" record frames, each frame kept in its spaced
     * hex form. Index i pairs with swimHistoryTime[i].
     */
    private var swimHistoryAllList = ArrayList<List<String>>()
    /**
     * Collects the record frames of the group in progress until an "fe0151" frame closes it.
     */
    private var swimHistoryGroupList = ArrayList<String>()
    /**
     * Start-time strings kept parallel to swimHistoryAllList. A blank entry is added for a group
     * that is flushed by the final "00" frame.
     */
    private var swimHistoryTime = ArrayList<String>()
    /**
     * True from the moment the SPP notification is enabled until the OTA prompt is decided or a
     * RELEASED event arrives. While it is true, battery reports above MIN_BATTERY trigger a
     * version query.
     */
    private var startConnect = false
    /**
     * The threshold is exclusive: both the version query and the OTA prompt need a level strictly
     * above it, so a report of exactly 20 triggers neither.
     */
    private var MIN_BATTERY = 20

    /**
     * Wires up the four menu cards and the connect button. Each card first highlights itself
     * through refreshButtonStyle and then opens its screen. The two Bluetooth-dependent launches
     * use request code 1001 and fall back to showBluetoothDialog when the adapter is off.
     */
    override fun onInitData() {
        // Uses radius 14, shadow elevation 4 dp converted to pixels and shadow alpha 0.25; the
        // other three cards use the same values.
        requireView().findViewById<QMUIRelativeLayout>(R.id.cvYbp).setRadiusAndShadow(14,QMUIDisplayHelper.dp2px(context,4),0.25f)
        requireView().findViewById<QMUIRelativeLayout>(R.id.cvYbp).setOnClickListener {
            refreshButtonStyle(1)
            val intent = Intent(mContext, GaugeActivity::class.java)
            // Passes this fragment's connectMac, which is empty until services are discovered and
            // becomes empty again after a disconnect or release.
            intent.putExtra("mac",connectMac)
            startActivity(intent)
        }

        requireView().findViewById<QMUIRelativeLayout>(R.id.cvConnect).setRadiusAndShadow(14,QMUIDisplayHelper.dp2px(context,4),0.25f)
        requireView().findViewById<QMUIRelativeLayout>(R.id.cvConnect).setOnClickListener {
            refreshButtonStyle(2)
            if (EasyBLE.getInstance().isBluetoothOn) {
                val intent = Intent(mContext, MyDeviceActivity::class.java)
                // Unlike the other cards, this one passes MyApplication.connectMac. That value is
                // set only once the SPP notification is enabled, so it can lag behind connectMac
                // between service discovery and that callback.
                intent.putExtra("mac",MyApplication.connectMac)
                startActivityForResult(intent,1001)
            }else{
                showBluetoothDialog()
            }
        }

        requireView().findViewById<QMUIRelativeLayout>(R.id.cvSetting).setRadiusAndShadow(14,QMUIDisplayHelper.dp2px(context,4),0.25f)
        requireView().findViewById<QMUIRelativeLayout>(R.id.cvSetting).setOnClickListener {
            refreshButtonStyle(3)
            val intent = Intent(mContext, DeviceSettingActivity::class.java)
            intent.putExtra("mac",connectMac)
            startActivity(intent)
        }

        requireView().findViewById<QMUIRelativeLayout>(R.id.cvGuide).setRadiusAndShadow(14,QMUIDisplayHelper.dp2px(context,4),0.25f)
        requireView().findViewById<QMUIRelativeLayout>(R.id.cvGuide).setOnClickListener {
            refreshButtonStyle(4)
            startActivity(Intent(mContext, UserGuideActivity::class.java))
        }

        // Opens the device search screen for a result, using the same request code 1001 as the
        // connect card.
        requireView().findViewById<Button>(R.id.btnConnect).setOnClickListener {
            if (EasyBLE.getInstance().isBluetoothOn) {
                startActivityForResult(Intent(mContext, SearchDeviceActivity::class.java),1001)
            }else{
                showBluetoothDialog()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llDisconnect).setOnClickListener {
            if (connectMac.isNotEmpty()) {
            }
        }
    }

    /**
     * Runs setup in a fixed order. It requests storage permissions with code 201 and creates the
     * OTA controller before any connection event can call setConnection on it. It then styles the
     * top bar and builds the connection configuration. Finally it registers the observer and scan
     * listener, restores the cached date and battery level, and asks the server for the user's
     * device list.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        getPermissions(201, permissions)
        initOtaController()
        oldCount = MyApplication.getOldCount(mContext)
        val statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(mContext)
        val layoutParams = requireView().findViewById<QMUITopBarLayout>(R.id.topBar).getLayoutParams() as RelativeLayout.LayoutParams
        // On a Huawei device whose status bar is under 60 px, 60 is added to the margin. A 40 px
        // bar gives a top margin of 100; on other devices the margin equals the bar height.
        if (QMUIDeviceHelper.isHuawei() && statusBarHeight < 60) {
            layoutParams.topMargin = statusBarHeight + 60
        } else {
            layoutParams.topMargin = statusBarHeight
        }
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).layoutParams = layoutParams
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setBackgroundColor(ColorUtils.getColor(R.color.transform))
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).updateBottomDivider(0, 0, 0, R.color.transform)
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar)
            .addLeftTextButton(getString(R.string.en_tips_190), 0)
            .setTextColor(ColorUtils.getColor(R.color.white))
        rightBtn =
            requireView().findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(R.mipmap.refresh_icon, 0)
        // Sets the date label and the stored device time to today in yyyy/MM/dd form. Only when a
        // connection is in SERVICE_DISCOVERED state does it write the time command, spin the
        // button, disable it and schedule closeAnimation type 1 after 3000 ms. Without such a
        // connection only a toast appears, but the label and stored time have already been
        // updated.
        rightBtn!!.setOnClickListener {
            val date = Date(System.currentTimeMillis())
            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
            requireView().findViewById<TextView>(R.id.tvDate).setText(
                simpleDateFormat.format(date)
            )
            MyApplication.setDeviceTime(mContext, simpleDateFormat.format(date))
            val sendByte = HexUtil.hexStringToBytes(sendTime(date))
            val connection = EasyBLE.getInstance().getConnection(connectMac)
            if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                sendData(sendByte, connection)
                if (circleAnim != null) {
                    rightBtn!!.startAnimation(circleAnim)
                }
                closeAnimation(1, 3000)
                rightBtn!!.setClickable(false)
            } else {
                Toast.makeText(MyApplication.INSTANCE, getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
            }
        }
        // Loaded after the click listener is attached; the listener checks for null before
        // starting the animation.
        circleAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_round_rotate)
        val interpolator = LinearInterpolator()
        circleAnim!!.interpolator = interpolator
        config = ConnectionConfiguration()
        // Connection attempts time out after 10 s and each request after 1 s.
        config!!.setConnectTimeoutMillis(10000)
        config!!.requestTimeoutMillis = 1000
        config!!.tryReconnectMaxTimes = 0
        config!!.isAutoReconnect = false
        // Connection callbacks can arrive from this point on, which is why the OTA controller is
        // created earlier in this method.
        EasyBLE.getInstance().registerObserver(this)
        EasyBLE.getInstance().addScanListener(scanListener)
        // Shows the cached date and battery level until the device reports fresh values.
        val deviceTime = MyApplication.getDeviceTime(mContext)
        requireView().findViewById<TextView>(R.id.tvDate).setText(deviceTime)
        val deviceEle = MyApplication.getDeviceEle(mContext)
        // Uses the same icon buckets as the battery branch of onCharacteristicChanged: 0, 1–19,
        // 20–39, 40–49, 50–59, 60–79 and 80–89. Everything else, including 90–100 and any negative
        // value, shows ele_icon_7. For example, a cached 45 shows "45%" with ele_icon_3.
        requireActivity().runOnUiThread {
            requireView().findViewById<TextView>(R.id.tvEle).setText("$deviceEle%")
            if (deviceEle == 0) {
                requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_0)
            } else if (deviceEle in 1..19) {
                requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_1)
            } else if (deviceEle in 20..39) {
                requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_2)
            } else if (deviceEle in 40..49) {
                requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_3)
            } else if (deviceEle in 50..59) {
                requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_4)
            } else if (deviceEle in 60..79) {
                requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_5)
            } else if (deviceEle in 80..89) {
                requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_6)
            } else {
                requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_7)
            }
        }
        getDeviceList()
    }

    /**
     * Re-applies the bound or empty layout each time the fragment resumes, based on the persisted
     * bind status that onNotificationChanged writes as "t". Any other value shows the empty
     * layout.
     */
    override fun onResume() {
        super.onResume()
        val bindStatus = MyApplication.getBindStatus(mContext)
        if (bindStatus == "t") {
            requireView().findViewById<RelativeLayout>(R.id.rlConnected).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llEmpty).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlConnected).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llEmpty).visibility = View.VISIBLE
        }
    }

    /**
     * Cancels any pending task on the shared timer, then schedules a CloseAnimationTask with the
     * given type and this fragment after the given delay in milliseconds. The refresh button
     * passes type 1 and 3000.
     */
    fun closeAnimation(type: Int, delayed: Long) {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        timer = Timer()
        timer!!.schedule(CloseAnimationTask(type, this@DeviceFragment), delayed)
    }

    /**
     * Posts back through HttpUtils.runOnUiThread because a TimerTask runs on the timer's own
     * thread. It restores the refresh icon and makes the button clickable again.
     */
    private fun closeAnimation2(delayed: Long) {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                HttpUtils.runOnUiThread {
                    rightBtn!!.setImageResource(R.mipmap.refresh_icon)
                    rightBtn!!.isClickable = true
                }
            }
        }, delayed)
    }

    /**
     * Accumulated permission list passed to getPermissions. The storage entries are added in
     * onInitView and the location and network entries on each DISCONNECTED event, both with
     * request code 201.
     */
    val permissions = ArrayList<String>()

    /**
     * Starts a download through downOtaFile with a null url, so the built-in default address is
     * used. It then starts a scan unless one is already running.
     */
    override fun doSomeThings(requestCode: Int) {
        super.doSomeThings(requestCode)
        downOtaFile(null)


        LogUtils.e("doSomeThings")
        if (!EasyBLE.getInstance().isScanning) {
            EasyBLE.getInstance().startScan()
        }
    }

    /**
     * Shows an en_tips_205 toast in addition to the base behaviour.
     */
    override fun showPermissionsDialog() {
        super.showPermissionsDialog()
        Toast.makeText(MyApplication.INSTANCE, getString(R.string.en_tips_205), Toast.LENGTH_SHORT).show()
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_device
    }


    override fun onDestroy() {
        super.onDestroy()
        // Both timers are cancelled and the observer and scan listener removed, so that no pending
        // task or Bluetooth event reaches the fragment after it is destroyed.
        EasyBLE.getInstance().unregisterObserver(this)
        EasyBLE.getInstance().removeScanListener(scanListener)
        if (timerScan != null) {
            timerScan!!.cancel()
            timerScan = null
        }
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    //蓝牙扫描回调
    private val scanListener : ScanListener = object:ScanListener{
        override fun onScanStart() {
            Log.e("TAG", "onScanStart:>>>>>>>> " )
        }

        override fun onScanStop() {
            Log.e("TAG", "onScanStop:>>>>>>>> " )
        }

        // Reacts only to devices whose name contains one of three fixed substrings and whose
        // address equals MyApplication.deviceAddress. If there is no connection object, or it is
        // RELEASED or DISCONNECTED, it disconnects, releases and connects again with config. A
        // connection in any other state is left alone, so repeated results while connecting start
        // no new attempts.
        override fun onScanResult(device: Device, connectedBySys: Boolean) {
            Log.e("TAG", "onScanResult:>>>>>>" + device.getName())
            val name = device.getName()
            if (name.indexOf("GuangLi") != -1 || name.indexOf("Holoswim") != -1 || name.indexOf("HoloSwim") != -1) {
                val savedAddress = MyApplication.deviceAddress
                if (savedAddress == device.getAddress()) {
                    val connection = EasyBLE.getInstance().getConnection(device.getAddress())
                    if (connection == null) {
                            EasyBLE.getInstance()
                                .disconnectConnection(device.getAddress())
                            EasyBLE.getInstance().releaseConnection(device.getAddress())
                            EasyBLE.getInstance().connect(device.getAddress(), config!!)
                    } else if (connection.connectionState == ConnectionState.RELEASED || connection.connectionState == ConnectionState.DISCONNECTED) {
                            EasyBLE.getInstance()
                                .disconnectConnection(savedAddress)
                            EasyBLE.getInstance().releaseConnection(savedAddress)      //释放
                            EasyBLE.getInstance().connect(savedAddress, config!!)
                    }
                }
            }
        }

        // Error codes 0 and 1 show the same en_tips_205 toast; any other code is ignored.
        override fun onScanError(errorCode: Int, errorMsg: String) {
            if (errorCode == 0) {
                Toast.makeText(MyApplication.INSTANCE, getString(R.string.en_tips_205), Toast.LENGTH_SHORT).show()
            } else if (errorCode == 1) {
                Toast.makeText(MyApplication.INSTANCE, getString(R.string.en_tips_205), Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Filters on the same three name substrings as the scan listener, so events from other devices
     * return early. CONNECTING hands the connection to the OTA controller. DISCONNECTED and
     * RELEASED clear both stored addresses and reset the stored old count. SERVICE_DISCOVERED
     * records the device, enables notifications and stops scanning.
     */
    @Observe
    override fun onConnectionStateChanged(device: Device) {
        Log.e("TAG", "onConnectionStateChanged: >>>>>>>>>>>>>>>" + device.name + device.address + ">>>>>>>>>>>>>>>>>" + device.connectionState)
        val name = device.name
        if (name.indexOf("GuangLi") == -1 && device.name.indexOf("Holoswim") == -1&& device.name.indexOf("HoloSwim") == -1) {
            return
        }
        when (device.connectionState) {
            ConnectionState.CONNECTING -> {                Log.e("TAG", "onConnectionStateChanged: >>>>>>>>>>>>>>>正在连接")
                val connection = EasyBLE.getInstance().getConnection(device.address)
                // Each new connection attempt replaces the connection the OTA controller holds,
                // before services are discovered.
                otaController?.setConnection (connection)
            }

            ConnectionState.SCANNING_FOR_RECONNECTION -> Log.e("TAG", "onConnectionStateChanged: >>>>>>>>>>>>>>>正在搜索重连")
            ConnectionState.DISCONNECTED -> {
                Log.e("TAG", "onConnectionStateChanged: >>>>>>>>>>>>>>>已断开连接")
                dissMissOffDialog()
                requireView().findViewById<ImageView>(R.id.ivConnectStatus).setImageResource(R.mipmap.cha_icon)
                val mac = MyApplication.getMac(mContext)
                // Only when a device address has been saved does it re-request the location and
                // network permissions, with the same code 201 used in onInitView.
                if (mac.isNotEmpty()) {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                    permissions.add(Manifest.permission.ACCESS_NETWORK_STATE)
                    permissions.add(Manifest.permission.ACCESS_WIFI_STATE)
                    getPermissions(201, permissions)
                }
                connectMac = ""
                MyApplication.setOldCount(mContext, 0)
                MyApplication.connectMac = ""
            }

            // Unlike DISCONNECTED, this state also clears startConnect and does not re-request
            // permissions.
            ConnectionState.RELEASED -> {
                Log.e("TAG", "onConnectionStateChanged: >>>>>>>>>>>>>>>连接已释放")
                dissMissOffDialog()
                requireView().findViewById<ImageView>(R.id.ivConnectStatus).setImageResource(R.mipmap.cha_icon)
                connectMac = ""
                startConnect = false
                MyApplication.setOldCount(mContext, 0)
                MyApplication.connectMac = ""
            }

            ConnectionState.SERVICE_DISCOVERED -> {

                Log.e("TAG", "测试测试: >>>>>>>111111111")
                Log.e("TAG", "onConnectionStateChanged: >>>>>>>>>>>>>>>已连接，成功发现服务")
                dissMissOffDialog()
                // connectMac is set here, before onNotificationChanged persists it, so writes
                // through sendData can already find this connection.
                connectMac = device.address
                connectName = device.name
                val connection = EasyBLE.getInstance().getConnection(device.address)
                // Type 1 enables the SPP notify characteristic and type 2 the battery
                // characteristic. The SPP notification is what onNotificationChanged waits for
                // before binding the device.
                setNotification(connection, 1)
                setNotification(connection, 2)
                // A successful connection stops the scan and cancels the closeScan timeout, so its
                // scan-ended toast does not appear.
                if (EasyBLE.getInstance().isScanning) {
                    EasyBLE.getInstance().stopScan()
                    if (timerScan != null) {
                        timerScan!!.cancel()
                        timerScan = null
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Acts only when notification was enabled on the SPP service, comparing the request's service
     * UUID as text with BLE_SPP_Service, so the battery enable passes through. It then persists
     * the device as bound and sets startConnect for the version check. Finally it switches to the
     * connected layout, requests an MTU of 50 and starts the time sync.
     */
    override fun onNotificationChanged(request: Request, enabled: Boolean) {
        super.onNotificationChanged(request, enabled)
        Log.e("TAG", "测试测试: >>>>>>>22222222>>>>>>>"+request.getService())
        if (enabled && "${request.getService()}" == BleSppGattAttributes.BLE_SPP_Service) {
            Toast.makeText(MyApplication.INSTANCE, getString(R.string.en_tips_341), Toast.LENGTH_SHORT).show()
            startConnect = true
            MyApplication.setMac(mContext, connectMac)
            MyApplication.setDeviceName(mContext, connectName)
            MyApplication.setBindStatus(mContext, "t")
            MyApplication.connectMac = connectMac
            MyApplication.connectName = connectName
            requireView().findViewById<RelativeLayout>(R.id.rlConnected).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llEmpty).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivConnectStatus).setImageResource(R.mipmap.dui_icon)
            requireView().findViewById<LinearLayout>(R.id.llDisconnect).visibility = View.VISIBLE
            val date = Date(System.currentTimeMillis())
            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
            val sendByte = HexUtil.hexStringToBytes(sendTime(date))
            val connection = EasyBLE.getInstance().getConnection(connectMac)
            // Once an MTU of 50 is granted, sendData splits writes into packets of 47 bytes, the
            // MTU minus the 3-byte ATT header. Before that, the default MTU of 23 gives 20-byte
            // packets.
            connection?.getGatt()?.requestMtu(50)
            // Launched from the Main dispatcher; syncDeviceTime moves to IO itself.
            CoroutineScope(Dispatchers.Main).launch {
                syncDeviceTime(this@DeviceFragment, connection, sendByte, simpleDateFormat, date)
            }
        }
    }

    /**
     * Sends the incoming-call command only if three things hold: the call setting is not "关", the
     * stored phone state is not "false", and the current connection has discovered services.
     * Otherwise nothing is written.
     */
    fun sendPhone() {
        if (MyApplication.getPhoneCall(mContext) != "关" && MyApplication.getPhoneState(mContext) != "false") {
            val connection = EasyBLE.getInstance().getConnection(connectMac)
            val command = sendPhoneData("phone")
            val sendByte = HexUtil.hexStringToBytes(command)
            if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                sendData(sendByte, connection)
                Log.e("TAG", "PhoneStateReceiver onReceive:>>>>>> 来电指令发送了$command")
            }
        }
    }

    /**
     * Dispatches on the characteristic UUID after turning the value into hex text. Battery values
     * are parsed whole. Notify frames are stripped of spaces and matched on their first three
     * bytes (six hex characters) or as whole frames. Each header test is a separate if, so one
     * frame is checked against every pattern in turn.
     */
    override fun onCharacteristicChanged(device: Device,service: UUID, characteristic: UUID,value: ByteArray) {
        super.onCharacteristicChanged(device, service, characteristic, value)
        val string = HexUtil.formatHexString(value, true)
        when (characteristic.toString()) {
            BleSppGattAttributes.BLE_BATTERY_Characteristic -> {
                // The hex text is read as base 16. A report of 0x3C gives 60, which is cached,
                // stored in MyApplication.electricQuantity and selects ele_icon_5.
                val ele = string.toInt(16)
                MyApplication.setDeviceEle(mContext,ele)
                MyApplication.electricQuantity = ele
                // While startConnect is set, a level above MIN_BATTERY asks the device for its
                // version; the reply arrives as an "fe091b" frame handled below.
                if (startConnect && ele > MIN_BATTERY) {
                    val sendByte = HexUtil.hexStringToBytes(sendDeviceVersion())
                    val connection = EasyBLE.getInstance().getConnection(connectMac)
                    if (connection != null && connection.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                        sendData(sendByte, connection)
                    }
                }
                requireActivity().runOnUiThread {
                    requireView().findViewById<TextView>(R.id.tvEle).setText("$ele%")
                    if (ele == 0) {
                        requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_0)
                    } else if (ele in 1..19) {
                        requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_1)
                    } else if (ele in 20..39) {
                        requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_2)
                    } else if (ele in 40..49) {
                        requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_3)
                    } else if (ele in 50..59) {
                        requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_4)
                    } else if (ele in 60..79) {
                        requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_5)
                    } else if (ele in 80..89) {
                        requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_6)
                    } else {
                        requireView().findViewById<ImageView>(R.id.ivEle).setImageResource(R.mipmap.ele_icon_7)
                    }
                }

            }
            BleSppGattAttributes.BLE_SPP_Notify_Characteristic -> {
                Log.e("onCharacteristicChanged",string)
                val s = string.replace(" ", "").trim()
                // Serial-number frame: the hex characters from index 10 onward, that is from the
                // sixth byte, are converted to text and stored.
                if (s.subSequence(0, 6) == "fe0956") {
                    val snHex = s.substring(10)
                    val sn = HexUtil.convertHexToString(snHex)
                    MyApplication.setDeviceSn(mContext, sn)
                }
                //接到到电话的指令
                val trim = string.replace(" ", "").trim()
                // The call status is the sixth byte, parsed as decimal text. "00" stores phone
                // state "false", which blocks sendPhone; any other value calls sendPhone.
                if (trim.substring(0, 6) == "fe0917") {
                    val callStatus = trim.substring(10, 12)
                    if (callStatus.toInt() == 0) {                        //说明时关的
                        MyApplication.setPhoneState(mContext, "false")
                    } else {
                        sendPhone()
                    }
                }
                val trim2 = string.replace(" ", "").trim()
                if (trim2.substring(0, 6) == "fe091b") {
                    // Both version bytes are read as hex and joined as "main.sub", so bytes
                    // "01 02" give "1.2" and "01 0a" give "1.10".
                    val main = trim2.substring(10, 12).toInt(16)
                    val sub = trim2.substring(12, 14).toInt(16)
                    LogUtils.e("$main.$sub")
                    MyApplication.setDeviceCode(context, "$main.$sub")
                    val latestCode =otaUpgradeBean?.code ?: "0"
                    val  newCode= "$main.$sub"
                    // Appending two zeros guarantees that indices 0 and 1 exist, so "1" becomes
                    // [1, 0, 0] and any non-numeric part becomes 0. With latest "1.3" and device
                    // 1.2, the main parts are equal and 3 > 2, so latestIsNewer is true.
                    val latestParts = latestCode.split(".").map { it.trim().toIntOrNull() ?: 0 } + listOf(0, 0)
                    val latestIsNewer = latestParts[0] > main || latestParts[0] == main && latestParts[1] > sub
                    LogUtils.e(latestCode,newCode,latestIsNewer)
                    // The prompt depends on a numeric comparison of the two codes, main part
                    // first, then sub. With no server bean, the default "0" is never newer than
                    // the device, so no prompt appears. startConnect is cleared when the prompt is
                    // shown or when the device code is not behind, so one connection prompts at
                    // most once.
                    if (latestIsNewer) {
                        // Uses the level from MyApplication.electricQuantity, which holds whatever
                        // the most recent battery report set.
                        if (startConnect && MyApplication.electricQuantity >MIN_BATTERY) {
                            startConnect = false
                            showOtaDialog()
                        }
                    }else{
                        startConnect = false
                    }
                }
                val trim3 = string.replace(" ", "").trim()
                // This exact frame starts a swim-history transfer. The fixed reply is written and
                // all three buffers are emptied, so no earlier partial data is mixed in. A dialog
                // stays up until the final "fe0151" frame or a connection change dismisses it.
                if (trim3 == "fe0150000100feb0") {
                    sendData(HexUtil.hexStringToBytes("fe0950000100fea8"), EasyBLE.getInstance().getConnection(connectMac))
                    swimHistoryAllList.clear()
                    swimHistoryGroupList.clear()
                    swimHistoryTime.clear()
                    showOffDialog(mContext)
                }
                val trim4 = string.replace(" ", "").trim()
                // Each record frame is stored in its original spaced form, because processingData
                // splits it on spaces and expects 16 tokens.
                if (trim4.substring(0, 6) == "fe0112") {
                    swimHistoryGroupList.add(string)
                }
                val trim5 = string.replace(" ", "").trim()
                if (trim5.substring(0, 6) == "fe0151") {
                    // "00" 表示数据已全部传完
                    val finishStatus = trim5.substring(10,12)
                    // Final frame: after the end command is written, a group still holding records
                    // is flushed with a blank start time to keep the two lists aligned. The group
                    // list is then replaced rather than cleared, the dialog is closed, and the
                    // buffered data is processed.
                    if (finishStatus == "00") {
                        sendData(HexUtil.hexStringToBytes(sendEnd()), EasyBLE.getInstance().getConnection(connectMac))
                        if (swimHistoryGroupList.size != 0) {
                            swimHistoryAllList.add(swimHistoryGroupList)
                            swimHistoryTime.add("")
                        }
                        swimHistoryGroupList = ArrayList<String>()
                        dissMissOffDialog()
                        processingData()
                    } else {
                        sendData(HexUtil.hexStringToBytes("fe0951000100fea7"), EasyBLE.getInstance().getConnection(connectMac))

                        // The group is copied because the very same list object is cleared next
                        // and reused for the following group.
                        val groupCopy = ArrayList<String>()
                        groupCopy.addAll(swimHistoryGroupList)
                        swimHistoryAllList.add(groupCopy)
                        swimHistoryGroupList.clear()

                        //游泳时间
                        val year = trim5.substring(12, 14).toInt(16).toString().padStart(2, '0')
                        val month = trim5.substring(14, 16).toInt(16).toString().padStart(2, '0')
                        val day = trim5.substring(16, 18).toInt(16).toString().padStart(2, '0')
                        val hour = trim5.substring(18, 20).toInt(16).toString().padStart(2, '0')
                        val minute = trim5.substring(20, 22).toInt(16).toString().padStart(2, '0')
                        val second = trim5.substring(22, 24).toInt(16).toString().padStart(2, '0')


                        val swimTime = "$year-$month-$day  $hour:$minute:$second"
                        swimHistoryTime.add(swimTime)
                    }

                }
                val trim6 = string.replace(" ", "").trim()
                // Device-information frame: after it is acknowledged, the sixth byte sets the eye
                // side ("02" left, "01" right) and the seventh sets the light level "1" to "5".
                // Any other value leaves the previous MyApplication value, which is stored again
                // through setLight.
                if (trim6.substring(0, 6) == "fe011d") {
                    Log.e("tag", "onCharacteristicChanged:>>>>>>>>>>同步设备信息收到回复")
                    sendData(HexUtil.hexStringToBytes("fe091d000100fedb"), EasyBLE.getInstance().getConnection(connectMac))
                    val direction = trim6.substring(10, 12)
                    val light = trim6.substring(12, 14)
                    if (direction == "02") {
                        MyApplication.deviceDirection = "左眼"
                        MyApplication.setDirection(mContext, "左眼")
                    } else if (direction == "01") {
                        MyApplication.deviceDirection = "右眼"
                        MyApplication.setDirection(mContext, "右眼")
                    }
                    when (light) {
                        "01" -> {
                            MyApplication.deviceLight = "1"
                        }
                        "02" -> {
                            MyApplication.deviceLight = "2"
                        }
                        "03" -> {
                            MyApplication.deviceLight = "3"
                        }
                        "04" -> {
                            MyApplication.deviceLight = "4"
                        }
                        "05" -> {
                            MyApplication.deviceLight = "5"
                        }
                    }
                    MyApplication.setLight(mContext, MyApplication.deviceLight)
                }
                val trim7 = string.replace(" ", "").trim()
                // This exact frame acknowledges the time sync. The reply is the user's sex
                // command, using "女" when that is stored and "男" for any other value.
                if (trim7 == "fe0911000100fee7") {
                    Log.e("tag", "onCharacteristicChanged:>>>>>>>>>>同步时间收到回复")

                    val sex = MyApplication.getSex(mContext)
                    var command: String? = null
                    if (sex == "女") {
                        command = sendUserSex("女")
                    } else {
                        command = sendUserSex("男")
                    }
                    val sendByte = HexUtil.hexStringToBytes(command)
                    sendData(sendByte, EasyBLE.getInstance().getConnection(connectMac))
                }


            }
        }
    }


    /**
     * 刷新底部菜单栏的状态
     */
    private fun refreshButtonStyle(type: Int) {
        //全部还原默认
        requireView().findViewById<QMUIRelativeLayout>(R.id.cvYbp).setBackgroundColor(ColorUtils.getColor(R.color.white))
        requireView().findViewById<QMUIRelativeLayout>(R.id.cvConnect).setBackgroundColor(ColorUtils.getColor(R.color.white))
        requireView().findViewById<QMUIRelativeLayout>(R.id.cvSetting).setBackgroundColor(ColorUtils.getColor(R.color.white))
        requireView().findViewById<QMUIRelativeLayout>(R.id.cvGuide).setBackgroundColor(ColorUtils.getColor(R.color.white))
        requireView().findViewById<ImageView>(R.id.ivYbp).setImageResource(R.mipmap.ybp_false)
        requireView().findViewById<ImageView>(R.id.ivConnect).setImageResource(R.mipmap.sblj_false)
        requireView().findViewById<ImageView>(R.id.ivSetting).setImageResource(R.mipmap.yjsz_false)
        requireView().findViewById<ImageView>(R.id.ivGuide).setImageResource(R.mipmap.yhxd_false)
        requireView().findViewById<TextView>(R.id.tvYbp).setTextColor(ColorUtils.getColor(R.color.text_color1))
        requireView().findViewById<TextView>(R.id.tvConnect).setTextColor(ColorUtils.getColor(R.color.text_color1))
        requireView().findViewById<TextView>(R.id.tvSetting).setTextColor(ColorUtils.getColor(R.color.text_color1))
        requireView().findViewById<TextView>(R.id.tvGuide).setTextColor(ColorUtils.getColor(R.color.text_color1))
        // Every card is reset to white first, so only the selected one keeps the highlight; a type
        // outside 1–4 leaves all four unselected.
        when (type) {
            1 -> {
                requireView().findViewById<QMUIRelativeLayout>(R.id.cvYbp).setBackgroundColor(ColorUtils.getColor(R.color.purple_200))
                requireView().findViewById<ImageView>(R.id.ivYbp).setImageResource(R.mipmap.ybp_true)
                requireView().findViewById<TextView>(R.id.tvYbp).setTextColor(ColorUtils.getColor(R.color.white))
            }

            2 -> {
                requireView().findViewById<QMUIRelativeLayout>(R.id.cvConnect).setBackgroundColor(ColorUtils.getColor(R.color.purple_200))
                requireView().findViewById<ImageView>(R.id.ivConnect).setImageResource(R.mipmap.sblj_true)
                requireView().findViewById<TextView>(R.id.tvConnect).setTextColor(ColorUtils.getColor(R.color.white))
            }

            3 -> {
                requireView().findViewById<QMUIRelativeLayout>(R.id.cvSetting).setBackgroundColor(ColorUtils.getColor(R.color.purple_200))
                requireView().findViewById<ImageView>(R.id.ivSetting).setImageResource(R.mipmap.yjsz_true)
                requireView().findViewById<TextView>(R.id.tvSetting).setTextColor(ColorUtils.getColor(R.color.white))
            }

            4 -> {
                requireView().findViewById<QMUIRelativeLayout>(R.id.cvGuide).setBackgroundColor(ColorUtils.getColor(R.color.purple_200))
                requireView().findViewById<ImageView>(R.id.ivGuide).setImageResource(R.mipmap.yhxd_true)
                requireView().findViewById<TextView>(R.id.tvGuide).setTextColor(ColorUtils.getColor(R.color.white))
            }
        }
    }

    /**
     * Shows a dialog whose clickable area opens the system Bluetooth settings and closes the
     * dialog; tapping outside also cancels it. It uses activity!!, so the fragment must still be
     * attached when the area is tapped.
     */
    private fun showBluetoothDialog() {
        val bluetoothDialog = NiceDialog.init().setLayoutId(R.layout.popup_blue_open).setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                holder.getView<View>(R.id.llView)
                    .setOnClickListener(View.OnClickListener { v ->
                        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                        activity!!.startActivity(intent)
                        dialog.dismiss()
                    })
            }
        }).setDimAmount(0.3f)
        bluetoothDialog.setGravity(Gravity.CENTER)
        bluetoothDialog.setOutCancel(true).show(requireActivity().getSupportFragmentManager())
    }

    /**
     * Timeout timer for scans; it is cancelled on service discovery and in onDestroy.
     */
    private var timerScan: Timer? = null                  //  搜索超时 防止频繁
    /**
     * Restarts a 15-second timeout after cancelling any earlier pending one. On expiry it stops
     * the scan if one is still running and posts an en_tips_340 toast to the UI thread.
     */
    fun closeScan() {
        if (timerScan != null) {
            timerScan!!.cancel()
            timerScan = null
        }
        timerScan = Timer()
        timerScan!!.schedule(object : TimerTask() {
            override fun run() {
                if (EasyBLE.getInstance().isScanning) {
                    EasyBLE.getInstance().stopScan()
                }
                activity!!.runOnUiThread { Toast.makeText(MyApplication.INSTANCE, getString(R.string.en_tips_340), Toast.LENGTH_SHORT).show() }
            }
        }, 15000)
    }

    /**
     * 开启某个特征uuid的监听
     */
    private fun setNotification(connection: Connection?, type: Int) {
        // A null connection is ignored. For types 1 and 2, an enable request is issued only if the
        // characteristic is not already notifying, so repeated calls do not queue duplicate
        // requests; any other type does nothing.
        if (connection == null) {
            return
        }
        when (type) {
            1 -> {
                val isEnabled = connection.isNotificationOrIndicationEnabled(UUID.fromString(BleSppGattAttributes.BLE_SPP_Service), UUID.fromString(BleSppGattAttributes.BLE_SPP_Notify_Characteristic))
                if (!isEnabled) {
                    Log.e("TAG", "setNotification: >>>>>>>>>>>>>>>>>>>$isEnabled")
                    RequestBuilderFactory().getSetNotificationBuilder(UUID.fromString(BleSppGattAttributes.BLE_SPP_Service), UUID.fromString(BleSppGattAttributes.BLE_SPP_Notify_Characteristic), true).build().execute(connection)

                }
            }
            2 -> {
                val isEnabled2 = connection.isNotificationOrIndicationEnabled(UUID.fromString(BleSppGattAttributes.BLE_BATTERY_Service), UUID.fromString(BleSppGattAttributes.BLE_BATTERY_Characteristic))
                if (!isEnabled2) {
                    Log.e("TAG", "setNotification: >>>>>>>>>>>>>>>>>>>$isEnabled2")
                    RequestBuilderFactory().getSetNotificationBuilder(UUID.fromString(BleSppGattAttributes.BLE_BATTERY_Service), UUID.fromString(BleSppGattAttributes.BLE_BATTERY_Characteristic), true).build().execute(connection)
                }
            }
        }
    }

    /**
     * Synchronized on the fragment, so concurrent callers enqueue their write requests one at a
     * time. A null connection returns silently, while bytes must be non-null. The write type is
     * without-response when the characteristic advertises that property, otherwise default.
     * Payloads go out in packets of MTU minus 3, with 5 ms between packets and 10 ms between
     * requests, waiting for each write result.
     */
    @Synchronized
    fun sendData(bytes: ByteArray?, connection: Connection?) {
        if (connection == null) {
            return
        }
        Log.e("EasyBLE", "开始写入>>>>>>>>>" + HexUtil.encodeHexStr(bytes).toString())
        val hasNoResponse = connection.hasProperty(
                UUID.fromString(BleSppGattAttributes.BLE_SPP_Service), UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
        )
        RequestBuilderFactory().getWriteCharacteristicBuilder(
                UUID.fromString(BleSppGattAttributes.BLE_SPP_Service), UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic), bytes!!
        ).setWriteOptions(WriteOptions.Builder().setPackageSize(connection.getMtu() - 3)
                        .setPackageWriteDelayMillis(5)
                        .setRequestWriteDelayMillis(10)
                        .setWaitWriteResult(true)
                        .setWriteType(if (hasNoResponse) BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                        .build()
        ).build().execute(connection)
    }

    /**
     * Turns the buffered groups into lists of maps, one map per record, then clears all three
     * buffers and uploads the result. Each record is split on spaces and token 5 selects its kind.
     * Kind "03" takes strokes from tokens 9 and 10 as one 16-bit value and time from tokens 6 to
     * 8. Other kinds take length from token 6, unit from 7, style from 9, time from 10 to 12 and
     * strokes from 13.
     */
    private fun processingData() {
        if (swimHistoryAllList.size == 0) return
        val totalList = ArrayList<List<Map<String, String>>>()
        LogUtils.e(swimHistoryAllList)
        for (i in 0..swimHistoryAllList.size -1){
            val swimGroupList = swimHistoryAllList[i]
            val tempList = ArrayList<Map<String, String>>()
            val swimTime = swimHistoryTime[i]  //游泳的开始时间
            // Numbering restarts at 1 for each group and skips rests, so the styles FR, REST, BK
            // get the numbers 1, 0, 2.
            var count = 1
            for (record in swimGroupList) {
                val tMap = HashMap<String, String>()
                val split = record.split(" ")
                if (split.size != 16) return
                val type = split[5]
                when (type) {
                    "01" -> tMap["type"] = "LAP"
                    "02" -> tMap["type"] = "Intervals"
                    "03" -> tMap["type"] = "Open water swim"
                }
                if (type == "03") {
                    tMap["length"] = "0"
                    tMap["unit"] = "m"
                    tMap["post"] = "MX混合泳"
                    tMap["number"] = "1"              //注意 这种情况 每组第一个数字都是1
                    tMap["swimTime"] = swimTime
                    // Tokens "01" and "2c" join to "012c", which gives 300 strokes.
                    tMap["strokeNum"] = (split[9] + split[10]).toInt(16).toString()
                    // A "00" field is kept as is; any other field is converted to decimal and
                    // padded to two digits, so "0a" gives "10" and "05" gives "05".
                    val hour = if (split[6] == "00") split[6] else split[6].toInt(16).toString()
                        .let { if (it.length == 1) "0$it" else it }
                    val minute = if (split[7] == "00") split[7] else split[7].toInt(16).toString()
                        .let { if (it.length == 1) "0$it" else it }
                    val second = if (split[8] == "00") split[8] else split[8].toInt(16).toString()
                        .let { if (it.length == 1) "0$it" else it }
                    val time = "$hour:$minute:$second"
                    tMap["time"] = time
                } else {
                    tMap["length"] = split[6].toInt(16).toString()
                    if (split[7] == "01") {
                        tMap["unit"] = "m"
                    } else if (split[7] == "02") {
                        tMap["unit"] = "y"
                    }
                    when (split[9]) {
                        "01" -> {
                            tMap["post"] = "FR自由泳"
                            tMap["number"] = (count++).toString()
                        }
                        "02" -> {
                            tMap["post"] = "BK仰泳"
                            tMap["number"] = (count++).toString()
                        }
                        "03" -> {
                            tMap["post"] = "MX混合泳"
                            tMap["number"] = (count++).toString()
                        }
                        "04" -> {
                            tMap["post"] = "DR训练"
                            tMap["number"] = (count++).toString()
                        }
                        "05" -> {
                            tMap["post"] = "REST休息"
                            tMap["number"] = "0"
                        }
                        "06" -> {
                            tMap["post"] = "BR蛙泳"
                            tMap["number"] = (count++).toString()
                        }
                        "07" -> {
                            tMap["post"] = "BT蝶泳"
                            tMap["number"] = (count++).toString()
                        }
                    }
                    val hour = if (split[10] == "00") split[10] else split[10].toInt(16).toString()
                        .let { if (it.length == 1) "0$it" else it }
                    val minute = if (split[11] == "00") split[11] else split[11].toInt(16).toString()
                        .let { if (it.length == 1) "0$it" else it }
                    val second = if (split[12] == "00") split[12] else split[12].toInt(16).toString()
                        .let { if (it.length == 1) "0$it" else it }
                    val time = "$hour:$minute:$second"
                    tMap["time"] = time
                    tMap["strokeNum"] = split[13].toInt(16).toString()
                    tMap["swimTime"] = swimTime
                }
                tempList.add(tMap)
            }
            // Groups that produced no maps are left out, and nothing is uploaded when every group
            // is empty.
            if (tempList.size != 0) totalList.add(tempList)
        }
        swimHistoryAllList.clear()
        swimHistoryGroupList.clear()
        swimHistoryTime.clear()
        if (totalList.size != 0) {
            val listToString = StringUtils.listToString(totalList)
            upLoadSwimData(listToString)
        }
    }

    /**
     * Stores the record locally and uploads it in parallel. The Room insert runs on an IO
     * coroutine while UserMapper sends JSON with the info, device address and name. The same
     * LoadSwim object, with a random UUID and the current time, is handed to the upload callback.
     */
    private fun upLoadSwimData(info: String) {
        val map = HashMap<String, String>()
        map["info"] = info
        map["deviceMac"] = MyApplication.connectMac
        map["deviceName"] = MyApplication.connectName
        val json = Gson().toJson(map)
        LogUtils.e(json)
        val swim = LoadSwim(UUID.randomUUID().toString(), info,MyApplication.connectMac,MyApplication.connectName,MyApplication.getUserId(context), System.currentTimeMillis())
        CoroutineScope(Dispatchers.IO).launch {
            LoadSwimDatabase.getInstance(MyApplication.INSTANCE)?.loadSwimDao()?.insert(swim)
        }
        UserMapper.upLoadSwimData(json, UpLoadSwimCallBack(swim,this,mContext, BaseBean::class.java))
    }

    /**
     * Posts the user id as JSON; the result goes to GetDeviceListCallback.
     */
    private fun getDeviceList() {
        val map = HashMap<String, String>()
        map["user_id"] = MyApplication.getUserId(mContext)
        val json = Gson().toJson(map).toString()
        UserMapper.getDeviceList(json, GetDeviceListCallback(this,mContext, DeviceListBean::class.java))
    }

    /**
     * Upload progress dialog, created on the first showUploadOTADialog call. It is dismissed on
     * success, on error, or on a disconnect during an upload.
     */
    var niceDialog: NiceDialog? = null
    var circlePercentView: CirclePercentView? = null

    /**
     * Set by the OTA controller's onStart and cleared by onSuccess. While it is true, a disconnect
     * closes the progress dialog and exits the app.
     */
    var startUpload = false

    /**
     * Shows a prompt with cancel and confirm buttons. Confirm closes it and downloads from the
     * bean's url, passing a non-null string even when no bean is set, so downOtaFile's fallback is
     * reached only through doSomeThings.
     */
    private fun showOtaDialog() {
        val promptDialog = NiceDialog.init().setLayoutId(R.layout.dialog_ota_prompt).setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                val confirm = holder.getView<AppCompatTextView>(R.id.tv_confirm)
                holder.getView<AppCompatTextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
                confirm.setOnClickListener {
                    dialog.dismiss()
                    downOtaFile(otaUpgradeBean?.url ?: "")
                }
            }
        })
        promptDialog?.setGravity(Gravity.CENTER)
        promptDialog?.show(parentFragmentManager)
    }

    /**
     * Latest firmware description, compared with the device version in the "fe091b" branch and
     * read for the download url in showOtaDialog.
     */
    var otaUpgradeBean : OTAUpgradeBean ?= null
    /**
     * 下载 ota 文件
     */
    private fun downOtaFile(url : String?) {
        // A null url falls back to a fixed default address. OtaDownloadListener receives the
        // original argument, which may be null.
        val downloadUrl = url?: "https://ota.example/swimota/swimota1209.txt"
        val downloadTool = UserMapper.downFile(downloadUrl, OtaDownloadListener(url,this@DeviceFragment))
        downloadTool!!.start()
    }

    /**
     * Created in onInitView, given the current connection on CONNECTING, and started by uploadOTA.
     */
    var otaController: OTAController? = null

    //对ota的设置
    private fun initOtaController() {
        otaController = OTAController(context)
        otaController?.setOTACallback(object : OTACallback {
            override fun onStart() {
                startUpload = true
            }

            // circlePercentView is set only once the upload dialog's view is converted, so
            // progress reported before that is only logged.
            override fun onProgress(progress: Int) {
                LogUtils.e(progress)
                circlePercentView?.setPercentage(progress)
            }


            // Clears startUpload before dismissing, so a disconnect after a finished upgrade does
            // not exit the app.
            override fun onSuccess() {
                Toast.makeText(MyApplication.INSTANCE, "固件升级完成，一起游泳吧", Toast.LENGTH_SHORT).show()
                startUpload = false
                niceDialog?.dismissAllowingStateLoss()
            }

            override fun onFail() {
            }

            override fun onFOUND(deviceAddress: String?) {
            }

            override fun onConnected() {

            }

            // A disconnect during an upload closes the dialog and ends the app; outside an upload
            // it is only logged.
            override fun onDisconnected() {
                LogUtils.e("onDisconnected")
                if (startUpload) {
                    niceDialog?.dismissAllowingStateLoss()
                    AppUtils.exitApp()
                }
            }

            override fun onError() {
                niceDialog?.dismissAllowingStateLoss()
            }

            override fun onScanFail() {

            }

            override fun log(message: String?) {
            }

        })
    }

    /**
     * Starts an upgrade only for a file name of at least five characters and a connection in
     * SERVICE_DISCOVERED state. A missing connection also counts as not connected, since null
     * never equals that state. When both checks pass, it starts OTA and shows the progress dialog.
     */
    internal fun uploadOTA(sendFileName: String?) {
        LogUtils.e(sendFileName)
        val connection = EasyBLE.getInstance().getConnection(connectMac)
        if (sendFileName != null && sendFileName.length >=5){
            if (connection ?.connectionState != ConnectionState.SERVICE_DISCOVERED){
                Toast.makeText(MyApplication.INSTANCE, "无连接设备", Toast.LENGTH_SHORT).show()
            }else{
                otaController?.startOTA(sendFileName)
                showUploadOTADialog()
            }
        }else{
            Toast.makeText(MyApplication.INSTANCE, "无 bin 文件", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Creates the progress dialog once, not cancellable by touching outside, and shows the same
     * instance again on later calls.
     */
    private fun showUploadOTADialog() {
        if (niceDialog == null) {
            niceDialog = NiceDialog.init().setLayoutId(R.layout.dialog_upload_ota).setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    circlePercentView = holder.getView(R.id.view_circle_percentage)
                }
            })
            niceDialog!!.setDimAmount(0.3f)?.setGravity(Gravity.CENTER)?.setOutCancel(false)
            niceDialog?.show(parentFragmentManager)
        }
        else {
            niceDialog!!.show(parentFragmentManager)
        }
    }


}
