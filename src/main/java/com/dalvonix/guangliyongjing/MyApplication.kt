/*
 * Sets up the app process and holds its shared state. `attachBaseContext` runs first and installs
 * multidex. `onCreate` then sets `INSTANCE`, registers the WeChat API, and initialises the network
 * client, rich text, language, screen-size adaptation and an EasyBLE scanner. The scanner does
 * low-latency LE-only scans with no time limit and skips system-connected devices. Push setup runs
 * only after a non-empty "first" preference exists. The companion object holds two kinds of state:
 * plain in-memory vars that reset when the process restarts, and getter/setter pairs that persist
 * strings or ints through `SPUtils` under fixed keys.
 */
package com.dalvonix.guangliyongjing

import android.app.Application
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.StrictMode
import androidx.multidex.MultiDex
import cn.jpush.android.api.JPushInterface
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.ScanConfiguration
import cn.wandersnail.ble.ScannerType
import cn.wandersnail.commons.poster.ThreadMode
import com.dalvonix.guangliyongjing.net.httpcomponent.AppClient
import com.dalvonix.guangliyongjing.net.wx_api
import com.dalvonix.guangliyongjing.room.LoadSwimDatabase
import com.dalvonix.guangliyongjing.utils.SPUtils
import com.finddreams.languagelib.MultiLanguageUtil
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zzhoujay.richtext.RichText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig

/**
 * Other code reaches the running application through the companion's `INSTANCE`, not through the
 * `app` field.
 */
class MyApplication : Application() {
    var app: MyApplication? = null
    var jPushId = ""

    public companion object {
        /**
         * Assigned as the first step of `onCreate`, so reading it earlier throws
         * `UninitializedPropertyAccessException`.
         */
        lateinit var INSTANCE: MyApplication

        /**
         * These companion vars live only in memory and start at their defaults in each new
         * process. Some share a name with a preference, such as `deviceTime` and `getDeviceTime`,
         * but the two are stored separately and do not update each other.
         */
        var phoneNotify = false

        var refreshMine = false

        var isRefreshTj = false

        var isRefreshDz = false

        var isLikeMine = false

        var refreshLikeNum = 0

        var connectMac = ""

        var connectName = ""

        var deviceAddress = ""

        var electricQuantity = 0

        var deviceDirection = ""

        var deviceLight = ""

        var deviceTime = ""

        var deviceCall = ""

        var deviceSn = ""

        var deviceCode = ""

        var refreshStatus = ""

        var modMineCircleType = ""

        var registrationId = ""

        /**
         * An empty cookie is written as an empty string, so `getCookie` afterwards returns the
         * same "" it gives when the key was never set.
         */
        @JvmStatic
        fun setCookie(context: Context?, cookie: String) {
            if (cookie.length != 0) {
                SPUtils.put(context, "cookieKey", cookie)
            } else {
                SPUtils.put(context, "cookieKey", "")
            }
        }

        @JvmStatic
        fun getCookie(context: Context?): String {
            return SPUtils.get(context, "cookieKey", "").toString()
        }

        @JvmStatic
        fun setUserId(context: Context?, userId: String) {
            if (userId.length != 0) {
                SPUtils.put(context, "userIdKey", userId)
            } else {
                SPUtils.put(context, "userIdKey", "")
            }
        }

        @JvmStatic
        fun getUserId(context: Context?): String {
            return SPUtils.get(context, "userIdKey", "").toString()
        }

        @JvmStatic
        fun setMac(context: Context?, mac: String) {
            if (mac.length != 0) {
                SPUtils.put(context, "macKey", mac)
            } else {
                SPUtils.put(context, "macKey", "")
            }
        }

        @JvmStatic
        fun getMac(context: Context?): String {
            return SPUtils.get(context, "macKey", "").toString()
        }

        @JvmStatic
        fun setDeviceName(context: Context?, name: String) {
            if (name.length != 0) {
                SPUtils.put(context, "nameKey", name)
            } else {
                SPUtils.put(context, "nameKey", "")
            }
        }

        @JvmStatic
        fun getDeviceName(context: Context?): String {
            return SPUtils.get(context, "nameKey", "").toString()
        }

        /**
         * `onCreate` reads this value to decide whether to start push. An empty string or the
         * literal text "null" counts as not set.
         */
        @JvmStatic
        fun getFirst(context: Context?): String {
            return SPUtils.get(context, "first", "").toString()
        }

        @JvmStatic
        fun setFirst(context: Context?, first: String) {
            if (first.length != 0) {
                SPUtils.put(context, "first", first)
            } else {
                SPUtils.put(context, "first", "")
            }
        }

        @JvmStatic
        fun getLanguage(context: Context?): String {
            return SPUtils.get(context, "LANGUAGE", "").toString()
        }

        @JvmStatic
        fun setLanguage(context: Context?, language: String) {
            if (language.length != 0) {
                SPUtils.put(context, "LANGUAGE", language)
            } else {
                SPUtils.put(context, "LANGUAGE", "")
            }
        }

        /**
         * Unlike most getters here, this one and the next four return a non-empty built-in default
         * when the key is absent. Only storing "" explicitly makes them return empty.
         */
        @JvmStatic
        fun getSex(context: Context?): String {
            return SPUtils.get(context, "Sex", "男").toString()
        }

        @JvmStatic
        fun setSex(context: Context?, sex: String) {
            if (sex.length != 0) {
                SPUtils.put(context, "Sex", sex)
            } else {
                SPUtils.put(context, "Sex", "")
            }
        }

        /**
         * The stored key is spelled "diraction". Changing the spelling would make previously saved
         * values unreachable and fall back to the default.
         */
        @JvmStatic
        fun getDirection(context: Context?): String {
            return SPUtils.get(context, "diraction", "右眼").toString()
        }

        @JvmStatic
        fun setDirection(context: Context?, direction: String) {
            if (direction.length != 0) {
                SPUtils.put(context, "diraction", direction)
            } else {
                SPUtils.put(context, "diraction", "")
            }
        }

        /**
         * The default is the string "3", not a number, so callers that need an int must parse it.
         */
        @JvmStatic
        fun getLight(context: Context?): String {
            return SPUtils.get(context, "light", "3").toString()
        }

        @JvmStatic
        fun setLight(context: Context?, light: String) {
            if (light.length != 0) {
                SPUtils.put(context, "light", light)
            } else {
                SPUtils.put(context, "light", "")
            }
        }

        @JvmStatic
        fun getTbTime(context: Context?): String {
            return SPUtils.get(context, "tbTime", "中").toString()
        }

        @JvmStatic
        fun setTbTime(context: Context?, time: String) {
            if (time.length != 0) {
                SPUtils.put(context, "tbTime", time)
            } else {
                SPUtils.put(context, "tbTime", "")
            }
        }

        /**
         * This getter alone takes a non-null `Context`, so Kotlin callers cannot pass null here as
         * they can to the others.
         */
        @JvmStatic
        fun getPhoneCall(context: Context): String {
            return SPUtils.get(context, "phoneCall", "关").toString()
        }

        @JvmStatic
        fun setPhoneCall(context: Context?, phoneCall: String) {
            if (phoneCall.length != 0) {
                SPUtils.put(context, "phoneCall", phoneCall)
            } else {
                SPUtils.put(context, "phoneCall", "")
            }
        }

        @JvmStatic
        fun getBindStatus(context: Context?): String {
            return SPUtils.get(context, "bindStatus", "").toString()
        }

        @JvmStatic
        fun setBindStatus(context: Context?, status: String) {
            if (status.length != 0) {
                SPUtils.put(context, "bindStatus", status)
            } else {
                SPUtils.put(context, "bindStatus", "")
            }
        }

        @JvmStatic
        fun getDrSwim(context: Context?): String {
            return SPUtils.get(context, "drSwim", "").toString()
        }

        @JvmStatic
        fun setDrSwim(context: Context?, status: String) {
            if (status.length != 0) {
                SPUtils.put(context, "drSwim", status)
            } else {
                SPUtils.put(context, "drSwim", "")
            }
        }

        @JvmStatic
        fun getDrTurn(context: Context?): String {
            return SPUtils.get(context, "drTurn", "").toString()
        }

        @JvmStatic
        fun setDrTurn(context: Context?, status: String) {
            if (status.length != 0) {
                SPUtils.put(context, "drTurn", status)
            } else {
                SPUtils.put(context, "drTurn", "")
            }
        }

        @JvmStatic
        fun getDrRest(context: Context?): String {
            return SPUtils.get(context, "drRest", "").toString()
        }

        @JvmStatic
        fun setDrRest(context: Context?, status: String) {
            if (status.length != 0) {
                SPUtils.put(context, "drRest", status)
            } else {
                SPUtils.put(context, "drRest", "")
            }
        }

        /**
         * The "pmOpen" key is shared by `getDrOpen`, `getJxOpen` and `getKkOpen` and by their
         * setters. Writing through any one of them changes what all three return.
         */
        @JvmStatic
        fun getDrOpen(context: Context?): String {
            return SPUtils.get(context, "pmOpen", "").toString()
        }

        @JvmStatic
        fun setDrOpen(context: Context?, status: String) {
            if (status.length != 0) {
                SPUtils.put(context, "pmOpen", status)
            } else {
                SPUtils.put(context, "pmOpen", "")
            }
        }

        /**
         * `getDrTop` uses "topOpen" while `getJxTop` uses "topOpenJx", so these two flags are
         * stored independently.
         */
        @JvmStatic
        fun getDrTop(context: Context?): String {
            return SPUtils.get(context, "topOpen", "").toString()
        }

        @JvmStatic
        fun setDrTop(context: Context?, status: String) {
            if (status.length != 0) {
                SPUtils.put(context, "topOpen", status)
            } else {
                SPUtils.put(context, "topOpen", "")
            }
        }

        @JvmStatic
        fun getJxSwim(context: Context?): String {
            return SPUtils.get(context, "jxSwim", "").toString()
        }

        @JvmStatic
        fun setJxSwim(context: Context?, status: String) {
            if (status.length != 0) {
                SPUtils.put(context, "jxSwim", status)
            } else {
                SPUtils.put(context, "jxSwim", "")
            }
        }

        @JvmStatic
        fun getJxTurn(context: Context?): String {
            return SPUtils.get(context, "jxTurn", "").toString()
        }

        @JvmStatic
        fun setJxTurn(context: Context?, status: String) {
            if (status.length != 0) {
                SPUtils.put(context, "jxTurn", status)
            } else {
                SPUtils.put(context, "jxTurn", "")
            }
        }

        @JvmStatic
        fun getJxRest(context: Context?): String {
            return SPUtils.get(context, "jxRest", "").toString()
        }

        @JvmStatic
        fun setJxRest(context: Context?, status: String) {
            if (status.length != 0) {
                SPUtils.put(context, "jxRest", status)
            } else {
                SPUtils.put(context, "jxRest", "")
            }
        }

        @JvmStatic
        fun getJxOpen(context: Context?): String {
            return SPUtils.get(context, "pmOpen", "").toString()
        }

        @JvmStatic
        fun setJxOpen(context: Context?, status: String) {
            if (status.length != 0) {
                SPUtils.put(context, "pmOpen", status)
            } else {
                SPUtils.put(context, "pmOpen", "")
            }
        }

        @JvmStatic
        fun getJxTop(context: Context?): String {
            return SPUtils.get(context, "topOpenJx", "").toString()
        }

        @JvmStatic
        fun setJxTop(context: Context?, status: String) {
            if (status.length != 0) {
                SPUtils.put(context, "topOpenJx", status)
            } else {
                SPUtils.put(context, "topOpenJx", "")
            }
        }

        @JvmStatic
        fun getKkRest(context: Context?): String {
            return SPUtils.get(context, "kkRest", "").toString()
        }

        @JvmStatic
        fun setKkRest(context: Context?, status: String) {
            if (status.length != 0) {
                SPUtils.put(context, "kkRest", status)
            } else {
                SPUtils.put(context, "kkRest", "")
            }
        }

        @JvmStatic
        fun getKkOpen(context: Context?): String {
            return SPUtils.get(context, "pmOpen", "").toString()
        }

        @JvmStatic
        fun setKkOpen(context: Context?, status: String) {
            if (status.length != 0) {
                SPUtils.put(context, "pmOpen", status)
            } else {
                SPUtils.put(context, "pmOpen", "")
            }
        }

        @JvmStatic
        fun setOldCount(context: Context?, oldCount: Int) {
            // Stored as an Int because `getOldCount` casts the result with `as Int`.
            SPUtils.put(context, "oldCount", oldCount)
        }

        @JvmStatic
        fun getOldCount(context: Context?): Int {
            // Defaults to 0 when absent. If a non-Int value was ever written under "oldCount", the
            // cast throws `ClassCastException`.
            return SPUtils.get(context, "oldCount", 0) as Int
        }

        @JvmStatic
        fun getDeviceTime(context: Context?): String {
            // When no time has been saved, a fixed date string is returned instead of "".
            return SPUtils.get(context, "deviceTime", "2021/01/01").toString()
        }

        @JvmStatic
        fun setDeviceTime(context: Context?, time: String) {
            if (time.length != 0) {
                SPUtils.put(context, "deviceTime", time)
            } else {
                SPUtils.put(context, "deviceTime", "")
            }
        }

        @JvmStatic
        fun getDeviceEle(context: Context?): Int {
            // Same cast rule as `getOldCount`: the value under "deviceEle" must have been written
            // as an Int, or this throws. It defaults to 0.
            return SPUtils.get(context, "deviceEle", 0) as Int
        }

        @JvmStatic
        fun setDeviceEle(context: Context?, ele: Int) {
            SPUtils.put(context, "deviceEle", ele)
        }

        @JvmStatic
        fun getDeviceCode(context: Context?): String {
            return SPUtils.get(context, "deviceCode", "").toString()
        }

        /**
         * Writes the code as given with no empty-string branch, so "" is stored like any other
         * value.
         */
        @JvmStatic
        fun setDeviceCode(context: Context?, code: String) {
            SPUtils.put(context, "deviceCode", code)
        }

        @JvmStatic
        fun getDeviceSn(context: Context?): String {
            return SPUtils.get(context, "deviceSn", "").toString()
        }

        @JvmStatic
        fun setDeviceSn(context: Context?, sn: String) {
            SPUtils.put(context, "deviceSn", sn)
        }

        /**
         * The default is the string "0", so an unset state reads the same as an explicitly stored
         * "0".
         */
        @JvmStatic
        fun getPhoneState(context: Context?): String {
            return SPUtils.get(context, "phoneState", "0").toString()
        }

        @JvmStatic
        fun setPhoneState(context: Context?, state: String) {
            SPUtils.put(context, "phoneState", state)
        }

    }


    override fun onCreate() {
        super.onCreate()
        // Set before any SDK setup so that code run during the rest of `onCreate` can already use
        // `INSTANCE`.
        INSTANCE = this
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
        // Done early in startup so the global `wx_api` is set before any screen can use it.
        regToWx()
        AppClient.initOkGo(this)

        RichText.initCacheDir(this)
        RichText.debugMode = false
        MultiLanguageUtil.init(this)
        AutoSize.initCompatMultiProcess(this)
        // Scales layouts by screen width and keeps both dp and sp support on. The EasyBLE scan
        // configuration and builder that follow must finish before `ble.initialize(this)` gives
        // the scanner the Application.
        AutoSizeConfig.getInstance()
            .setBaseOnWidth(true)
            .unitsManager
            .setSupportDP(true) //是否支持DP
            .setSupportSP(true) //是否支持SP
            .supportSubunits
        //配置BLE扫描相关配置
        val configuration = ScanConfiguration().setScanSettings(
            ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        ).setScanPeriodMillis(Int.MAX_VALUE).setAcceptSysConnectedDevice(false)
            .setOnlyAcceptBleDevice(true)

        //初始化EasyBLE，配置扫描参数，构建EasyBLE
        val ble = EasyBLE.getBuilder()
            .setScanConfiguration(configuration) // 配置扫描参数
            .setScannerType(ScannerType.LE) // 配置搜索器类型
            .setObserveAnnotationRequired(false) // 关闭@Observe注解验证
            .setMethodDefaultThreadMode(ThreadMode.MAIN) // 配置默认线程
            .build()

        //获取该对象时，传入Application
        ble.initialize(this)

        //极光推送
        if (getFirst(this).length != 0 && getFirst(this) != "null") {
            // Push is only initialised and resumed when the "first" preference holds a real value,
            // so on a fresh install with nothing stored the push SDK is never started in this
            // method.
            JPushInterface.setDebugMode(true)
            JPushInterface.init(applicationContext)
            JPushInterface.resumePush(applicationContext)
        }

        // Runs last and returns at once. The database is opened in the background, so `onCreate`
        // does not wait for it.
        initDao()
    }


    /**
     * Starts a `GlobalScope` coroutine, which is not tied to any screen and runs for the life of
     * the process.
     */
    private fun initDao() {
        // coroutine
        GlobalScope.launch(Dispatchers.IO) {
            // Creating the database on `Dispatchers.IO` keeps disk work off the main thread. The
            // returned instance is discarded, and this call serves only to create the singleton
            // ahead of first use.
            LoadSwimDatabase.getInstance(this@MyApplication)
        }
    }

    private fun regToWx() {
        // The same `appId` is passed to both `createWXAPI` and `registerApp`, so the two calls
        // always refer to the same app id.
        val appId = "WX_APP_ID_PLACEHOLDER"
        // The third argument `true` turns on the WeChat SDK's signature check. The created API
        // object is stored in the package-level `wx_api`, which other code reads.
        wx_api = WXAPIFactory.createWXAPI(this, appId, true)
        // The `!!` only satisfies the nullable type of `wx_api`, which was assigned on the
        // previous line and cannot be null at this point.
        wx_api!!.registerApp(appId)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // `attachBaseContext` runs before `onCreate`. Installing multidex here lets classes in
        // secondary dex files load before any SDK set up in `onCreate` needs them.
        MultiDex.install(base)
    }
}
