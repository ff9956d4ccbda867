/*
 * Runs the app's main screen: it switches between three tab fragments, listens for phone-state
 * broadcasts, creates a notification channel and requests permissions. Once doSomeThings is
 * called, it starts AMap location and sends the first successful fix to the server. startAction
 * also reads the push settings into MyApplication.phoneNotify and uploads stored swim records in
 * the background, setting MyApplication.refreshMine on each success. The order in startAction
 * matters: select(1) builds all three fragments before any tab click, and mLocationClient is
 * created before the permission request so that setUpMap can use it.
 */
package com.dalvonix.guangliyongjing

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import cn.wandersnail.ble.EasyBLE

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.LogUtils
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.PushStatusBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.receiver.PhoneStateReceiver
import com.dalvonix.guangliyongjing.room.LoadSwimDatabase
import com.dalvonix.guangliyongjing.ui.fragment.CircleFragment
import com.dalvonix.guangliyongjing.ui.fragment.DeviceFragment
import com.dalvonix.guangliyongjing.ui.fragment.MineFragment
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {

    /**
     * Filled in startAction and requested as one batch with request code 201.
     */
    private val permissions = ArrayList<String>()
    /**
     * Stays null until setUpMap builds it.
     */
    var mLocationOption: AMapLocationClientOption? = null
    /**
     * Replaced on each select, because a FragmentTransaction can be committed only once.
     */
    private var transaction: FragmentTransaction? = null
    private val fManager: FragmentManager = supportFragmentManager
    /**
     * These three are null until the first hideFragments call creates them. After that they are
     * reused and only hidden or shown, so each tab keeps its state across switches.
     */
    private var circleFragment: CircleFragment? = null
    private var deviceFragment: DeviceFragment? = null
    private var mineFragment: MineFragment? = null
    /**
     * Registered in startAction and unregistered in onDestroy, so the two calls must stay paired.
     */
    private val phoneStateReceiver = PhoneStateReceiver()
    //声明AMapLocationClient类对象
    private var mLocationClient: AMapLocationClient? = null

    override fun bindLayout(): Int {
        Log.e("TAG", "bindLayout:>>>>>>> main")
        return R.layout.activity_main
    }

    /**
     * Shows the circle tab first, then sets up the channel, receiver, tab listeners, location
     * client and permission request, and starts the two network tasks.
     */
    override fun startAction() {
        select(1)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel exists only from API 26, so older devices skip the "subscribe"
            // channel.
            createNotificationChannel("subscribe", "订阅消息", NotificationManager.IMPORTANCE_DEFAULT)
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.intent.action.PHONE_STATE")
        // Highest priority, so this receiver comes first in ordered delivery of this action.
        intentFilter.priority = Integer.MAX_VALUE
        registerReceiver(phoneStateReceiver, intentFilter)

        // Each tab handler sets its own icon to the "true" image and the other two to "false",
        // then shows fragment 1, 2 or 3.
        findViewById<RelativeLayout>(R.id.rlCircle).setOnClickListener { v ->
            findViewById<ImageView>(R.id.ivCircle).setImageResource(R.mipmap.circle_true)
            findViewById<ImageView>(R.id.ivDevice).setImageResource(R.mipmap.device_false)
            findViewById<ImageView>(R.id.ivMine).setImageResource(R.mipmap.mine_false)
            select(1)
            QMUIStatusBarHelper.setStatusBarLightMode(this)
        }
        findViewById<RelativeLayout>(R.id.rlDevice).setOnClickListener { v ->
            findViewById<ImageView>(R.id.ivCircle).setImageResource(R.mipmap.circle_false)
            findViewById<ImageView>(R.id.ivDevice).setImageResource(R.mipmap.device_true)
            findViewById<ImageView>(R.id.ivMine).setImageResource(R.mipmap.mine_false)
            select(2)
            QMUIStatusBarHelper.setStatusBarLightMode(this)
        }
        findViewById<RelativeLayout>(R.id.rlMine).setOnClickListener { v ->
            findViewById<ImageView>(R.id.ivCircle).setImageResource(R.mipmap.circle_false)
            findViewById<ImageView>(R.id.ivDevice).setImageResource(R.mipmap.device_false)
            findViewById<ImageView>(R.id.ivMine).setImageResource(R.mipmap.mine_true)
            select(3)
            QMUIStatusBarHelper.setStatusBarLightMode(this)
        }
        // The user agreed to the privacy policy before reaching this screen; the SDK refuses to start without it.
        AMapLocationClient.updatePrivacyShow(applicationContext, true, true)
        AMapLocationClient.updatePrivacyAgree(applicationContext, true)
        // mLocationListener is a property initializer, so it is already set when this runs.
        mLocationClient = AMapLocationClient(applicationContext)
        mLocationClient!!.setLocationListener(mLocationListener)
        permissions.add(Manifest.permission.READ_PHONE_STATE)
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        getPermissions(201, permissions)
        getPushStatus()
        selectUploadSwimData()
    }

    @OptIn(DelicateCoroutinesApi::class)
    private fun selectUploadSwimData(){
        // GlobalScope is not tied to this activity, so the upload loop keeps running after the
        // activity is destroyed.
        GlobalScope.launch(Dispatchers.IO) {
            val instance = LoadSwimDatabase.getInstance(application)
            // The query takes false and the current user id. If the database or the result is
            // null, nothing is uploaded.
            var loadSwims = instance?.loadSwimDao()?.getUnUpload(false, MyApplication.getUserId(mContext))
            loadSwims?.let {
                for (loadSwim in it){
                    val datas = HashMap<String, String>()
                    // Null fields become empty strings, so the JSON always has all three keys; a
                    // null info gives "info":"".
                    datas["info"] = loadSwim.info ?: ""
                    datas["deviceMac"] = loadSwim.deviceMac ?: ""
                    datas["deviceName"] = loadSwim.deviceName ?: ""
                    val json = Gson().toJson(datas)
                    LogUtils.e(json,loadSwim)
                    // Sends one request per record. A record whose upload fails keeps its flag and
                    // is returned again by the next query.
                    UserMapper.upLoadSwimData(json,object : OkGoStringCallBack<BaseBean>(this@MainActivity, BaseBean::class.java,false){
                        override fun onSuccess2Bean(bean: BaseBean) {
                            // Sets the flag on the in-memory row first; the update below then
                            // stores it off the callback thread.
                            loadSwim.uploadResult = true
                            MyApplication.refreshMine = true
                            LogUtils.e(bean)

                            GlobalScope.launch(Dispatchers.IO) {
                                val instance2 = LoadSwimDatabase.getInstance(this@MainActivity)
                                instance2?.loadSwimDao()?.update(loadSwim)
                            }

                        }
                    })
                }
            }
        }
    }

    /**
     * Starts continuous location setup; the log marks this path as permission granted.
     */
    public override fun doSomeThings(requestCode: Int) {
        super.doSomeThings(requestCode)
        Log.e("TAG", "getLoacation:>>>>>>>权限申请成功了")
        setUpMap()
    }

    override fun showPermissionsDialog() {
        super.showPermissionsDialog()
        Toast.makeText(this,"拒绝该权限可能导致部分功能无法使用,请前往设置打开相关权限",Toast.LENGTH_SHORT).show()
    }

    /**
     * Scanning stops and connections close before release(), so the BLE instance is not released
     * while still in use.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(phoneStateReceiver)
        if (EasyBLE.getInstance().isScanning) {
            EasyBLE.getInstance().stopScan()
        }
        // This activity is an EventObserver through BaseActivity.
        EasyBLE.getInstance().unregisterObserver(this)
        EasyBLE.getInstance().disconnectAllConnections()
        EasyBLE.getInstance().release()
        Log.e("TAG", "onDestroy: >>>>>>退了" )
    }

    /**
     * Sends the user to the home screen instead of finishing, so the activity and its fragments
     * stay alive.
     */
    override fun onBackPressed() {
        val home = Intent()
        home.action = Intent.ACTION_MAIN
        home.addCategory(Intent.CATEGORY_HOME)
        startActivity(home)
    }

    /**
     * A tab value other than 1 to 3 hides all three fragments and shows none.
     */
    private fun select(tab:Int) {
        transaction = fManager.beginTransaction()
        hideFragments(transaction!!)

        when (tab) {
            1 -> transaction!!.show(circleFragment!!)
            2 -> transaction!!.show(deviceFragment!!)
            3 -> transaction!!.show(mineFragment!!)
        }
        transaction!!.commit()
    }

    /**
     * On the first call, all three fragments are added to frameLayout and hidden in the same
     * transaction that select then commits.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (circleFragment == null) {
            circleFragment = CircleFragment()
            transaction.add(R.id.frameLayout, circleFragment!!)
        }
        if (deviceFragment == null){
            deviceFragment = DeviceFragment()
            transaction.add(R.id.frameLayout, deviceFragment!!)
        }
        if (mineFragment == null){
            mineFragment = MineFragment()
            transaction.add(R.id.frameLayout, mineFragment!!)
        }
        transaction.hide(circleFragment!!)
        transaction.hide(deviceFragment!!)
        transaction.hide(mineFragment!!)
    }

    //声明定位回调监听器
    private var mLocationListener =
        AMapLocationListener { location ->
            if (null != location) {
                // AMap uses errorCode 0 for success; any other code is only logged.
                if (location.errorCode == 0) {
                    Log.e("TAG", "getLoacation:>>>>>>>定位成功了")
                    //解析定位结果
                    mLocationClient!!.stopLocation()
                    val province = location.province
                    val city = location.city
                    val district = location.district
                    // Coordinates go to the server as strings, e.g. 31.23 becomes "31.23".
                    val lat = location.latitude.toString()
                    val lng = location.longitude.toString()
                    // Longitude comes before latitude here, matching the order of getLocation's
                    // parameters.
                    getLocation(province, city, district, lng, lat)
                }else{
                    Log.e("AmapError", "location Error, ErrCode:"
                            + location.errorCode + ", errInfo:"
                            + location.errorInfo)
                }
            }
        }

    private fun setUpMap() {
        mLocationOption = AMapLocationClientOption()
        // The high-accuracy mode, address lookup and Wi-Fi scan settings take effect only once
        // setLocationOption is applied below.
        mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy //设置定位模式为高精度模式
        mLocationOption!!.isNeedAddress = true //设置是否返回地址信息
        mLocationOption!!.isOnceLocation = false //设置是否只定位一次
        mLocationOption!!.isWifiActiveScan =
            true //设置是否强制刷新WIFI
        mLocationOption!!.isMockEnable =
            false //设置是否允许模拟位置
        // Matters only until the first successful fix, when the listener stops location.
        mLocationOption!!.interval = 2000 //设置定位间隔,单位毫秒
        mLocationClient!!.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient!!.startLocation()
        Log.e("TAG", "getLoacation:>>>>>>>开始定位了" )
    }

    /**
     * Packs the five values into a flat JSON object; the server's reply is only logged.
     */
    private fun getLocation(province:String, city:String, district:String, lng:String, lat:String) {
        val datas = HashMap<String, String>()
        datas["province"] = province
        datas["city"] = city
        datas["district"] = district
        datas["lng"] = lng
        datas["lat"] = lat
        val json = Gson().toJson(datas).toString()
        UserMapper.getLocation(json,object : OkGoStringCallBack<BaseBean>(this,BaseBean::class.java,false){
            override fun onSuccess2Bean(bean: BaseBean) {
                Log.e("TAG", "getLocation:>>>>>>>>>>>>>>>> " )
            }
        })
    }

    /**
     * 创建通知渠道
     */
    private fun createNotificationChannel(channelId: String, channelName: String, importance: Int) {
        //参数1：渠道的id，全局唯一
        //参数2：渠道的名字，提供给用户看的
        //参数3：渠道的重要程度
        val channel = NotificationChannel(channelId, channelName, importance)
        // The channel is registered with the system NotificationManager.
        val manager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        //告诉系统帮我们建立这个渠道
        manager.createNotificationChannel(channel)
    }

    /**
     * Sets MyApplication.phoneNotify from the server's switches. For example, switch_all 0 with
     * switch_phone 1 gives true, while switch_all 1 gives false whatever switch_phone is.
     */
    private fun getPushStatus() {
        UserMapper.getPushStatus(object : OkGoStringCallBack<PushStatusBean>(this@MainActivity,PushStatusBean::class.java,false){
            override fun onSuccess2Bean(bean: PushStatusBean) {

                // switch_all equal to 1 turns phone notifications off regardless of switch_phone.
                if (bean.data.switch_all != 1){
                    MyApplication.phoneNotify = bean.data.switch_phone == 1
                }else{
                    MyApplication.phoneNotify = false
                }
            }
        })
    }
}
