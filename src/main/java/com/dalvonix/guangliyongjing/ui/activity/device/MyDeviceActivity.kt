/*
 * Shows the user's devices, fetched from the server as JSON keyed by user id, in a RecyclerView.
 * Tapping an item opens a BLE connection through EasyBLE. When that device reports its services
 * discovered, the screen returns its mac with result code 1002. A delete icon opens a confirm
 * dialog, sends a delete request, then drops the BLE connection and closes the screen. listDevice
 * is shared with the adapter and refilled by the server callback. connectMac links taps to the
 * connection callbacks, and config must exist before any tap.
 */
package com.dalvonix.guangliyongjing.ui.activity.device

import android.Manifest
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.wandersnail.ble.ConnectionConfiguration
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.commons.observer.Observe

import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.MyDeviceAdapter
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.DeviceListBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.shehuan.nicedialog.BaseNiceDialog
import com.shehuan.nicedialog.NiceDialog
import com.shehuan.nicedialog.ViewConvertListener
import com.shehuan.nicedialog.ViewHolder

import com.dalvonix.guangliyongjing.utils.dissMissOffDialog
import com.dalvonix.guangliyongjing.utils.showOffDialog

/**
 * Registered as an EasyBLE observer in startAction and removed in onDestroy, so
 * onConnectionStateChanged only fires while the activity lives.
 */
class MyDeviceActivity : BaseActivity() {
    var adapter:MyDeviceAdapter?=null
    /**
     * Each entry holds deviceName, deviceMac, deviceId, status and type, all as strings; the
     * adapter gets this same list object.
     */
    var listDevice = mutableListOf<MutableMap<String,String>>()
    /**
     * Mac whose connection callbacks are handled; set by the list load and overwritten by each
     * item tap.
     */
    var connectMac = ""
    private var config: ConnectionConfiguration? = null
    private val permissions = ArrayList<String>()

    override fun bindLayout(): Int {
        return R.layout.activity_my_device
    }

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        findViewById<QMUITopBarLayout>(R.id.topBar).setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        findViewById<QMUITopBarLayout>(R.id.topBar).updateBottomDivider(0,0,0,R.color.titleBg)
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(getString(R.string.en_tips_192)).setTextColor(ColorUtils.getColor(R.color.white))
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(R.mipmap.left_icon,0).setOnClickListener(View.OnClickListener { finish() })

        // Built before createAdapter so the config!! calls in the click handler always find a
        // value: 10000 ms to connect, 1000 ms per request, reconnect max 3 with auto reconnect
        // off.
        config = ConnectionConfiguration()
        config!!.setConnectTimeoutMillis(10000)
        config!!.setRequestTimeoutMillis(1000)
        config!!.setTryReconnectMaxTimes(3)
        config!!.setAutoReconnect(false)
        EasyBLE.getInstance().setLogEnabled(true)
        EasyBLE.getInstance().registerObserver(this)

        createAdapter()
        getDeviceList()
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(Manifest.permission.ACCESS_NETWORK_STATE)
        permissions.add(Manifest.permission.ACCESS_WIFI_STATE)
        // Asks for location and network/wifi state permissions under request code 201, after the
        // list request has already been sent.
        getPermissions(201, permissions)
    }

    /**
     * Starts a scan unless one is already running, whatever requestCode arrives; super runs first.
     */
    override fun doSomeThings(requestCode: Int) {
        super.doSomeThings(requestCode)
        if (!EasyBLE.getInstance().isScanning) {
            EasyBLE.getInstance().startScan()
        }
    }

    override fun showPermissionsDialog() {
        super.showPermissionsDialog()
        Toast.makeText(this, getString(R.string.en_tips_205), Toast.LENGTH_SHORT).show()
    }

    /**
     * Unregisters so state callbacks stop reaching a destroyed activity, and stops a scan left
     * running.
     */
    override fun onDestroy() {
        super.onDestroy()
        EasyBLE.getInstance().unregisterObserver(this)
        if (EasyBLE.getInstance().isScanning) {
            EasyBLE.getInstance().stopScan()
        }
    }

    private fun createAdapter(){
        // The cast keeps the same list object, so later clear/add calls on listDevice show up in
        // the adapter after notifyDataSetChanged.
        adapter = MyDeviceAdapter(listDevice as MutableList<Map<String, String>>, this)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        adapter!!.setOnItemClickListener(object: MyDeviceAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val status = listDevice[position]["status"].toString()
                val mac = listDevice[position]["deviceMac"].toString()
                val name = listDevice[position]["deviceName"].toString()
                connectMac = mac
                // No connection object means a first connect; an existing one is reconnected only
                // when DISCONNECTED or RELEASED, so taps during connecting or when connected start
                // nothing new.
                when(val connection = EasyBLE.getInstance().getConnection(mac)) {
                    null -> {
                        EasyBLE.getInstance().connect(mac, config!!)
                    }
                    else -> {
                        if (connection.connectionState == ConnectionState.DISCONNECTED ||
                                connection.connectionState == ConnectionState.RELEASED) {
                            EasyBLE.getInstance().connect(mac, config!!)
                        }
                    }
                }
            }

            override fun deleteClick(position:Int) {
                val status = listDevice[position]["status"].toString()
                val mac = listDevice[position]["deviceMac"].toString()
                val name = listDevice[position]["deviceName"].toString()
                // Items built by getDeviceList all carry status "t", so the dialog opens for any
                // of them.
                if(status=="t"){
                    showDeleteDialog(mac,name)
                }
            }


        })
    }



    @Observe
    override fun onConnectionStateChanged(device: Device) {
        Log.e("TAG","onConnectionStateChanged: >>>>>>>>>>>>>>>"+device.address)
        // connectMac is the device last tapped (before any tap, the last item in the loaded
        // list), so state changes of any other device are ignored here.
        if(device.address != connectMac){
            return
        }
        when(device.connectionState){
            ConnectionState.SCANNING_FOR_RECONNECTION->{
                Log.e("TAG","onConnectionStateChanged: >>>>>>>>>>>>>>>正在搜索重连")
            }
            ConnectionState.SERVICE_DISCOVERED->{
                Log.e("TAG","onConnectionStateChanged: >>>>>>>>>>>>>>>已连接，成功发现服务")
                dissMissOffDialog()

                // Replaces the activity's intent property with a new Intent carrying only the mac,
                // then hands it back as the result before closing.
                intent = Intent()
                intent.putExtra("mac",connectMac)
                setResult(1002, intent)
                finish()

            }
            ConnectionState.CONNECTING->{
                Log.e("TAG","onConnectionStateChanged: >>>>>>>>>>>>>>>正在连接")
                // The waiting dialog stays up until SERVICE_DISCOVERED or DISCONNECTED dismisses
                // it; states that fall to the else branch leave it as it is.
                showOffDialog(this)
            }
            ConnectionState.DISCONNECTED->{
                Log.e("TAG","onConnectionStateChanged: >>>>>>>>>>>>>>>已断开连接")
                dissMissOffDialog()

            }
            else->{
            }
        }
    }

    /**
     * Confirm runs deleteDevice before dismissing; cancel or a tap outside (setOutCancel true)
     * just closes. The backdrop is dimmed to 0.3.
     */
    private fun showDeleteDialog(mac:String,name:String){
        NiceDialog.init()
                .setLayoutId(R.layout.popup_sure_delete)
                .setConvertListener(object :ViewConvertListener(){
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        holder.getView<View>(R.id.tvConfirm).setOnClickListener {
                            deleteDevice(mac,name)
                            dialog.dismiss()
                        }
                        holder.getView<View>(R.id.tvCancel).setOnClickListener {
                            dialog.dismiss()
                        }
                    }
                })
                .setDimAmount(0.3f)
                .setGravity(Gravity.CENTER)
                .setOutCancel(true)
                .show(supportFragmentManager)
    }
    private fun getDeviceList(){
        val map = HashMap<String, String>()
        // Request body is a one-key JSON object, e.g. {"user_id":"<id>"}.
        map["user_id"] = MyApplication.getUserId(this)
        val gson = Gson()
        val json = gson.toJson(map)
        UserMapper.getDeviceList(json, object: OkGoStringCallBack<DeviceListBean>(this@MyDeviceActivity,
                DeviceListBean::class.java,true){
            override fun onSuccess2Bean(bean: DeviceListBean) {
                // Cleared first, so a reply with null or empty data leaves the list empty.
                listDevice.clear();
                if (bean.data==null)
                    return
                if (bean.data.size==0)
                    return
                for (itemBean in bean.data) {
                    val map = HashMap<String, String>()
                    map.put("deviceName",itemBean.deviceName)
                    map.put("deviceMac",itemBean.deviceMac)
                    map.put("deviceId",itemBean.id.toString())
                    map.put("status","t")
                    // type is "1" only for the entry whose mac equals the app-wide connectMac, and
                    // "0" for the rest.
                    if (MyApplication.connectMac == itemBean.deviceMac){
                        map.put("type","1")
                    }else{
                        map.put("type","0")
                    }
                    listDevice.add(map)
                    // After loading devices A, B, C in that order, connectMac is C until the user
                    // taps an item.
                    connectMac = itemBean.deviceMac

                }
                adapter!!.notifyDataSetChanged()


            }

        })
    }

    private fun deleteDevice(deviceMac:String,name: String){
        val map = HashMap<String, String>()
        // Body carries user_id, deviceMac and deviceName, e.g.
        // {"user_id":"<id>","deviceMac":"<mac>","deviceName":"<name>"}.
        map["user_id"] = MyApplication.getUserId(this)
        map["deviceMac"] = deviceMac
        map["deviceName"] = name
        val gson = Gson()
        val json = gson.toJson(map)
        UserMapper.deleteDevice(json, object: OkGoStringCallBack<BaseBean>(this@MyDeviceActivity,
                BaseBean::class.java,true){
            override fun onSuccess2Bean(bean: BaseBean) {
                Toast.makeText(this@MyDeviceActivity, bean.msg,Toast.LENGTH_SHORT).show()
                // Removing the device the app holds as its own also resets the stored bind status,
                // connected mac, device name and mac before closing; another device leaves them.
                val own = deviceMac == MyApplication.getMac(this@MyDeviceActivity) || deviceMac == MyApplication.connectMac
                if (own) MyApplication.setBindStatus(this@MyDeviceActivity,"f");
                // Disconnect and release run for every deleted mac, owned or not, so a later tap
                // on it would find a RELEASED connection.
                EasyBLE.getInstance().disconnectConnection(deviceMac)
                EasyBLE.getInstance().releaseConnection(deviceMac)
                if (own) {
                    MyApplication.connectMac = ""
                    MyApplication.setDeviceName(this@MyDeviceActivity,"")
                    MyApplication.setMac(this@MyDeviceActivity,"")
                }
                // Closes after any successful delete without calling setResult, unlike the connect
                // path's 1002.
                finish()
            }

        })
    }
}
