/*
 * Scans for BLE devices whose names contain GuangLi, Holoswim or HoloSwim, lists them, and when
 * one is tapped asks the server about its bind status before connecting. startAction requests
 * permissions, builds the shared ConnectionConfiguration and registers this activity as observer
 * and the scan listener, while the scan itself is started in doSomeThings. A tap stores connectMac
 * and connectName, which getDeviceBindStatus, bindDevice and onConnectionStateChanged all read.
 * When the tapped device reaches SERVICE_DISCOVERED the activity returns result code 1002 with the
 * MAC under "mac" and finishes, and onDestroy undoes the registrations and stops any scan.
 */
package com.dalvonix.guangliyongjing.ui.activity.device

import android.Manifest
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import cn.wandersnail.ble.ConnectionConfiguration
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.callback.ScanListener
import cn.wandersnail.commons.observer.Observe
import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.SearchDeviceAdapter
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.DeviceStatusBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_search_device.*
import com.dalvonix.guangliyongjing.utils.dissMissOffDialog
import com.dalvonix.guangliyongjing.utils.showOffDialog

class SearchDeviceActivity : BaseActivity() {

    private var adapter: SearchDeviceAdapter? = null
    /**
     * Backs the adapter directly, so every change must be followed by a notify call; contains uses
     * Device equality to keep out repeats.
     */
    private var listDevice: MutableList<Device> = ArrayList()
    /**
     * Address of the last tapped device; onConnectionStateChanged ignores events for any other
     * address, and the result intent carries this value.
     */
    var connectMac = ""
    private var connectName = ""
    /**
     * Built once in startAction and reused by both connect calls in the server callbacks, which
     * dereference it with !!, so they depend on startAction having run first.
     */
    var config: ConnectionConfiguration? = null

    private val permissions = ArrayList<String>()

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        this.topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        this.topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        this.topBar.setTitle(getString(R.string.en_tips_192))
            .setTextColor(ColorUtils.getColor(R.color.white))
        this.topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener { this.finish() }

        // 添加权限列表
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(Manifest.permission.ACCESS_NETWORK_STATE)
        permissions.add(Manifest.permission.ACCESS_WIFI_STATE)
        this.getPermissions(201, permissions)   // 当前页面获取权限

        //搜索设备
        config = ConnectionConfiguration()
        // 10_000 ms gives a connection attempt ten seconds, while each request gets one second.
        config!!.connectTimeoutMillis = 10_000 //连接超时时间
        config!!.requestTimeoutMillis = 1000   //请求超时时间
        config!!.tryReconnectMaxTimes = 3      //连接断开时，可尝试重连的最大次数
        config!!.isAutoReconnect = false       //连接断开时是否在回调方法（onConnectionStateChanged）中自动重连。
        EasyBLE.getInstance().setLogEnabled(true)
        // Registering this activity lets EasyBLE deliver connection events to the @Observe method
        // onConnectionStateChanged; onDestroy unregisters it again.
        EasyBLE.getInstance().registerObserver(this)
        EasyBLE.getInstance().addScanListener(scanListener)


        this.createAdapter()
    }

    override fun doSomeThings(requestCode: Int) {
        super.doSomeThings(requestCode)
        // The isScanning check keeps a second scan from being started if doSomeThings runs while
        // one is already in progress.
        if (!EasyBLE.getInstance().isScanning) {
            EasyBLE.getInstance().startScan()
        }
    }

    override fun showPermissionsDialog() {
        super.showPermissionsDialog()
        Toast.makeText(this, getString(R.string.en_tips_205), Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        EasyBLE.getInstance().unregisterObserver(this)
        EasyBLE.getInstance().removeScanListener(scanListener)
        // Stops a scan still running when the screen closes, since the listener has just been
        // removed and results would go nowhere.
        if (EasyBLE.getInstance().isScanning) {
            EasyBLE.getInstance().stopScan()
        }
    }

    /**
     * A tap does not connect directly; it first runs the server bind check, whose reply decides
     * whether to connect, bind first or only show a message.
     */
    private fun createAdapter() {
        adapter = SearchDeviceAdapter(listDevice, this)
        this.recycler.layoutManager = LinearLayoutManager(this)
        this.recycler.adapter = adapter
        adapter!!.setOnItemClickListener(object : SearchDeviceAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                connectMac = listDevice.get(position).address
                connectName = listDevice.get(position).name
                //连接设备
                getDeviceBindStatus(connectMac, connectName)
            }
        })
    }

    override fun bindLayout(): Int {
        return R.layout.activity_search_device
    }

    private val scanListener = object : ScanListener {
        override fun onScanStart() {
            Log.e("TAG", "onScanStart:>>>>>>>> ");
        }

        override fun onScanStop() {
            Log.e("TAG", "onScanStop:>>>>>>>> ");
        }

        override fun onScanResult(device: Device, isConnectedBySys: Boolean) {
            Log.e("TAG", "onScanResult:>>>>>> ");
            // Matching is case sensitive, so for example "HOLOSWIM-01" would be dropped while
            // "HoloSwim-01" is kept.
            if (device.name.indexOf("GuangLi", 0, false) != -1
                || device.name.indexOf("Holoswim") != -1
                || device.name.indexOf("HoloSwim") != -1
            ) {
                // A device reported again by later scan results is found by contains and causes no
                // new entry or refresh.
                if (!listDevice.contains(device)) {
                    listDevice.add(device)
                    adapter!!.notifyDataSetChanged()
                }
            }
        }

        override fun onScanError(errorCode: Int, errorMsg: String) {
            // Only error codes 0 and 1 produce a toast; any other code is ignored.
            when (errorCode) {
                0 -> {
                    Toast.makeText(
                        this@SearchDeviceActivity,
                        getString(R.string.en_tips_206),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                1 -> {
                    Toast.makeText(
                        this@SearchDeviceActivity,
                        getString(R.string.en_tips_207),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    @Observe
    override fun onConnectionStateChanged(device: Device) {
        Log.e("TAG", "onConnectionStateChanged: >>>>>>>>>>>>>>>" + device.address)
        // Events for every device other than the tapped one are ignored.
        if (device.address != connectMac) {
            return
        }
        when (device.connectionState) {
            ConnectionState.SCANNING_FOR_RECONNECTION -> Log.e(
                "TAG",
                "onConnectionStateChanged: >>>>>>>>>>>>>>>正在搜索重连"
            )
            ConnectionState.CONNECTING -> {
                Log.e("TAG", "onConnectionStateChanged: >>>>>>>>>>>>>>>正在连接")
                // The dialog shown here is closed only on SERVICE_DISCOVERED or DISCONNECTED; the
                // other states leave it open.
                showOffDialog(this)
            }

            ConnectionState.SERVICE_DISCOVERED -> {
                Log.e("TAG", "onConnectionStateChanged: >>>>>>>>>>>>>>>已连接，成功发现服务")
                dissMissOffDialog()
                // Result code 1002 with the MAC under "mac" tells the calling screen which device
                // is now connected; finish then leads to onDestroy, which cleans up.
                intent = Intent()
                intent.putExtra("mac", connectMac)
                this.setResult(1002, intent)
                finish()
            }
            ConnectionState.DISCONNECTED -> {
                Log.e("TAG", "onConnectionStateChanged: >>>>>>>>>>>>>>>已断开连接")
                dissMissOffDialog()
            }
            else -> {}
        }
    }


    /**
     * Sends user_id, deviceMac and deviceName as one JSON string; reply code "1" shows the message
     * and connects, "2" only shows the message, "3" goes on to bindDevice, and any other code does
     * nothing.
     */
    private fun getDeviceBindStatus(deviceMac: String, deviceName: String) {
        val params = HashMap<String, String>()
        params["user_id"] = MyApplication.getUserId(this)
        params["deviceMac"] = deviceMac
        params["deviceName"] = deviceName
        val json = Gson().toJson(params).toString()
        UserMapper.getDeviceBindStatus(
            json,
            object : OkGoStringCallBack<DeviceStatusBean>(
                this@SearchDeviceActivity,
                DeviceStatusBean::class.java,
                true
            ) {
                override fun onSuccess2Bean(bean: DeviceStatusBean) {
                    when (bean.code) {
                        "1" -> {//已经绑定
                            Toast.makeText(this@SearchDeviceActivity, bean.msg, Toast.LENGTH_SHORT)
                                .show()
                            // Every existing connection is disconnected and released before the
                            // new connect call.
                            EasyBLE.getInstance().disconnectAllConnections();
                            EasyBLE.getInstance().releaseAllConnections();
                            // Connects with the connectMac field rather than the deviceMac
                            // parameter; both hold the tapped address unless another tap happens
                            // before the reply arrives.
                            EasyBLE.getInstance().connect(connectMac, config!!)
                        }

                        "2" ->
                            Toast.makeText(this@SearchDeviceActivity, bean.msg, Toast.LENGTH_SHORT)
                                .show()

                        "3" -> //未绑定设备
                            bindDevice(deviceMac, deviceName)

                    }
                }
            })
    }


    /**
     * 绑定该设备
     */
    internal fun bindDevice(deviceMac: String, deviceName: String) {
        val params = HashMap<String, String>()
        params["user_id"] = MyApplication.getUserId(this)
        params["deviceMac"] = deviceMac
        params["deviceName"] = deviceName
        val json = Gson().toJson(params).toString()
        UserMapper.bindDevice(json, object : OkGoStringCallBack<BaseBean>(
            this@SearchDeviceActivity,
            BaseBean::class.java,
            false
        ) {
            // Any successful reply is treated as bound, since no field of the bean is read.
            override fun onSuccess2Bean(bean: BaseBean) {
                // The bind flag "t" and the device address are stored before the connect call, so
                // they stay set even if the connection then fails.
                MyApplication.setBindStatus(this@SearchDeviceActivity, "t")
                MyApplication.deviceAddress = connectMac
                EasyBLE.getInstance().disconnectAllConnections();
                EasyBLE.getInstance().releaseAllConnections();
                EasyBLE.getInstance().connect(connectMac, config!!)
            }
        })
    }
}
