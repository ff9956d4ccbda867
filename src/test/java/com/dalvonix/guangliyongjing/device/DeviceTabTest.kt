/*
 * Runs MainActivity's device tab in Robolectric against simulated goggles (Goggles) and the
 * Backend server. deviceTab signs in, may bind the goggles at the server and switch them on,
 * builds MainActivity, opens the device tab and waits for a stored bind status; it sets main and
 * screen, which tab and the tests rely on afterwards. connected also turns Bluetooth on and waits
 * until the goggles have received a frame starting FE091D. The tests then check the goggles'
 * fields and frames, the values MyApplication stores and what the screens show, across swim sync,
 * settings, reconnection, call alerts and swim-mode plans.
 */
package com.dalvonix.guangliyongjing.device

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import cn.wandersnail.ble.EasyBLE
import com.dalvonix.guangliyongjing.MainActivity
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.room.LoadSwim
import com.dalvonix.guangliyongjing.room.LoadSwimDatabase
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.support.Goggles
import androidx.viewpager.widget.ViewPager
import com.dalvonix.guangliyongjing.ui.activity.device.DeviceSettingActivity
import com.dalvonix.guangliyongjing.ui.activity.device.GaugeActivity
import com.dalvonix.guangliyongjing.ui.activity.device.gauge.Interval
import com.dalvonix.guangliyongjing.ui.activity.device.gauge.LapWinding
import com.dalvonix.guangliyongjing.ui.activity.device.gauge.OpenWater
import com.dalvonix.guangliyongjing.ui.activity.device.SearchDeviceActivity
import com.dalvonix.guangliyongjing.ui.activity.device.setting.SetDirectionActivity
import com.dalvonix.guangliyongjing.ui.activity.device.setting.SetLightActivity
import com.dalvonix.guangliyongjing.ui.activity.device.setting.SetPhoneActivity
import com.dalvonix.guangliyongjing.ui.activity.device.setting.SetTimeActivity
import com.dalvonix.guangliyongjing.ui.fragment.DeviceFragment
import com.dalvonix.guangliyongjing.ui.fragment.UpLoadSwimCallBack
import com.dalvonix.guangliyongjing.ui.fragment.GetDeviceListCallback
import com.dalvonix.guangliyongjing.bean.DeviceListBean
import com.dalvonix.guangliyongjing.base.BaseBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class DeviceTabTest {
    /**
     * A getter, so each use reads the current application from RuntimeEnvironment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private lateinit var screen: ActivityController<MainActivity>
    /**
     * Looked up on every use; single fails unless exactly one DeviceFragment is attached and
     * requireView fails before its view exists, so tab is only usable after deviceTab.
     */
    private val tab get() = main.supportFragmentManager.fragments.filterIsInstance<DeviceFragment>().single().requireView()

    @Before
    fun setUp() {
        Backend.server
        // Storage, location, network, Wi-Fi and phone-state permissions are all granted before
        // every test, before any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE)
    }

    @After
    fun tearDown() = EasyBLE.getInstance().release()

    /** Signs [phone] in, binds [goggles] at the server (when given), opens the device tab. */
    private fun deviceTab(phone: String, goggles: Goggles?): String {
        val token = Backend.signIn(app, phone)
        if (goggles != null) {
            Backend.call("device/bind", """{"deviceMac":"${goggles.address}","deviceName":"${goggles.name}"}""", token)
            goggles.switchOn()
        }
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = screen.get()
        main.findViewById<View>(R.id.rlDevice).performClick()
        // Goggles.run is given the condition to reach: any non-empty bind status, which is "f"
        // when nothing is bound, as the empty-state test shows.
        Goggles.run { MyApplication.getBindStatus(app).isNotEmpty() }
        return token
    }

    private fun connected(phone: String, goggles: Goggles) {
        Goggles.bluetooth(true)
        deviceTab(phone, goggles)
        Goggles.run { goggles.frames.any { it.startsWith("FE091D") } }
    }

    /**
     * Asserts the click started exactly type, then builds that activity from the same intent so
     * its extras arrive; the controller is returned for lifecycle calls such as pause and resume.
     */
    private fun <T : Activity> opened(from: Activity, click: Int, type: Class<T>): ActivityController<T> {
        from.findViewById<View>(click).performClick()
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Runs the DAO query on a separate thread and blocks on get() for the result; only rows of the
     * account signed in last are kept.
     */
    private fun stored(): List<LoadSwim> = Executors.newSingleThreadExecutor().submit<List<LoadSwim>> {
        LoadSwimDatabase.getInstance(app).loadSwimDao().getAll().filter { it.userId == MyApplication.getUserId(app) }
    }.get()

    @Test
    fun boundGogglesConnectSyncAndHandOverTheirSwims() {
        val goggles = Goggles("C4:7F:51:00:00:01").apply {
            battery = 76
            // laps: mode 01 (lap), 0x32 = 50 m, unit 01, -, stroke (01 free, 05 rest, 02 back), minutes, seconds, hundredths, strokes
            swims.add(Goggles.Swim(intArrayOf(26, 12, 1, 7, 30, 5),
                listOf("01 32 01 00 01 01 0e 00 14", "01 32 01 00 05 00 1e 00 00", "01 32 01 00 02 01 05 00 16")))
            // open water: mode 03, minutes = 0x1d, seconds = 0x2a, hundredths, strokes 0x012c
            swims.add(Goggles.Swim(intArrayOf(26, 12, 2, 18, 0, 0), listOf("03 1d 2a 00 01 2c 00 00 00")))
        }
        // The call alert is stored as "开" before the tab opens; after the sync goggles.calls holds
        // a single "01".
        MyApplication.setPhoneCall(app, "开")
        Goggles.bluetooth(true)
        val token = deviceTab("1390901001", goggles)
        // Waits until the goggles hold no swims and exactly one stored record exists, marked
        // uploaded.
        Goggles.run { goggles.swims.isEmpty() && stored().singleOrNull()?.uploadResult == true }

        assertEquals("76%", tab.findViewById<TextView>(R.id.tvEle).text.toString())
        val today = SimpleDateFormat("yyyy/MM/dd").format(Date())
        assertEquals(today, tab.findViewById<TextView>(R.id.tvDate).text.toString())
        // The goggles' clock starts with today's yyMMdd, cut from yyyy/MM/dd at characters 2–3,
        // 5–6 and 8–9, so the synced clock matches the tab's date.
        assertEquals(today.substring(2, 4) + today.substring(5, 7) + today.substring(8, 10), goggles.clock.take(6))
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.rlConnected).visibility)
        assertEquals(goggles.serial, MyApplication.getDeviceSn(app))
        assertEquals(goggles.address, MyApplication.getMac(app))
        assertEquals("01", goggles.sex)
        assertEquals(listOf("01"), goggles.calls)
        assertEquals("1.2", MyApplication.getDeviceCode(app))
        assertEquals(goggles.address, stored().single().deviceMac)

        val swims = Backend.call("swim/list", "{}", token).getAsJsonObject("data").getAsJsonArray("data")
            .map { it.asJsonObject.getAsJsonObject("info") }
        // Newest swim first; the six ints of each Goggles.Swim become year, month, day, hour,
        // minute and second of create_time.
        assertEquals(listOf("2026-12-02,18:00:00", "2026-12-01,07:30:05"), swims.map { it.get("create_time").asString })
        // Open water reports 0 m, the lap swim 100 m from two 50 m lengths with the rest not
        // counted.
        assertEquals(listOf(0, 100), swims.map { it.get("distance").asInt })
        // The lap swim's time is the sum of its laps, 1:14 + 0:30 + 1:05 = 2:49; open water's
        // 29:42 comes from minutes 0x1d and seconds 0x2a.
        assertEquals(listOf("00:29:42", "00:02:49"), swims.map { it.get("swim_time_format").asString })
        val laps = swims.map { s -> s.getAsJsonArray("data_arrs").map { it.asJsonObject }.joinToString { l ->
            listOf("type", "length", "unit", "post", "number", "time", "strokeNum").joinToString("/") { l.get(it).asString } } }
        // Each lap frame becomes one entry: the crawl frame's seconds 0x0e and strokes 0x14 give
        // 01:14:00 and 20; the rest is numbered 0 and the backstroke, the next swum lap, 2.
        assertEquals(listOf("Open water swim/0/m/MX混合泳/1/29:42:00/300",
            "LAP/50/m/FR自由泳/1/01:14:00/20, LAP/50/m/REST休息/0/00:30:00/0, LAP/50/m/BK仰泳/2/01:05:00/22"), laps)
        // Shown again after the upload, the mine tab counts the two swims' 32 minutes.
        main.findViewById<View>(R.id.rlMine).performClick()
        // 29:42 plus 2:49 is 32:31, which the tab shows as 32.
        Backend.waitFor { main.findViewById<TextView>(R.id.tvYy).text.toString() == "32" }
    }

    @Test
    fun withoutGogglesTheTabShowsItsEmptyStateAndPrompts() {
        Goggles.bluetooth(false)
        deviceTab("1390901002", null)
        // With nothing bound the stored bind status is "f", the empty state shows and the
        // connected panel is gone.
        assertEquals("f", MyApplication.getBindStatus(app))
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.llEmpty).visibility)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.rlConnected).visibility)

        // Bluetooth off: connecting asks to switch it on and leads to the Bluetooth settings
        tab.findViewById<View>(R.id.btnConnect).performClick()
        // The dialog appears through the main looper, so the looper is idled before ShadowDialog
        // can return it.
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.llView).performClick()
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).nextStartedActivity.action)

        // Bluetooth on: connecting searches for goggles
        Goggles.bluetooth(true)
        tab.findViewById<View>(R.id.btnConnect).performClick()
        assertEquals(SearchDeviceActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // no goggles connected: the time is not synced, the settings tell so and send nothing
        val settings = opened(main, R.id.cvSetting, DeviceSettingActivity::class.java).get()
        // Opening the settings without connected goggles toasts en_tips_208 at once.
        assertEquals(app.getString(R.string.en_tips_208), ShadowToast.getTextOfLatestToast())
        val direction = opened(settings, R.id.llDirection, SetDirectionActivity::class.java).get()
        direction.findViewById<View>(R.id.llLeft).performClick()
        assertEquals(app.getString(R.string.en_tips_208), ShadowToast.getTextOfLatestToast())
        // Choosing left without goggles toasts again and stores nothing: the direction stays "右眼",
        // where a connected choice stores "左眼".
        assertEquals("右眼", MyApplication.getDirection(app))
    }

    @Test
    fun settingsChosenReachTheGogglesAndAreStored() {
        val goggles = Goggles("C4:7F:51:00:00:03")
        connected("1390901003", goggles)
        val controller = opened(main, R.id.cvSetting, DeviceSettingActivity::class.java)
        val settings = controller.get()
        // Waits until the settings show the stored version 1.2.
        Goggles.run { text(settings, R.id.tvVersion) == "1.2" }
        assertEquals(goggles.serial, text(settings, R.id.tvSn))

        val direction = opened(settings, R.id.llDirection, SetDirectionActivity::class.java).get()
        direction.findViewById<View>(R.id.llLeft).performClick()
        Goggles.run { direction.isFinishing }
        // Each setting must reach both ends: the goggles' field and the value MyApplication
        // stores.
        assertEquals("02" to "左眼", goggles.direction to MyApplication.getDirection(app))

        val light = opened(settings, R.id.llLight, SetLightActivity::class.java).get()
        val bar = light.findViewById<SeekBar>(R.id.seekBar).apply { progress = 75 }
        // Setting progress in code does not call onStopTrackingTouch, so it is called by hand;
        // progress 75 must end as light "4" stored and "04" on the goggles.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        Goggles.run { MyApplication.getLight(app) == "4" }
        assertEquals("04", goggles.light)

        val time = opened(settings, R.id.llTime, SetTimeActivity::class.java).get()
        time.findViewById<View>(R.id.llHight).performClick()
        Goggles.run { time.isFinishing }
        assertEquals("01" to "快", goggles.speed to MyApplication.getTbTime(app))

        val phone = opened(settings, R.id.llPhone, SetPhoneActivity::class.java).get()
        phone.findViewById<View>(R.id.llOpen).performClick()
        Goggles.run { phone.isFinishing }
        assertEquals("01" to "开", goggles.callAlert to MyApplication.getPhoneCall(app))

        // The labels are read after a pause and resume, so they must show the stored choices at
        // that point.
        controller.pause().resume()
        assertEquals(app.getString(R.string.en_tips_212), (settings.findViewById<ViewGroup>(R.id.llTime).getChildAt(0) as TextView).text.toString())
        assertEquals(listOf(R.string.en_tips_216, R.string.en_tips_225, R.string.en_tips_220).map { app.getString(it) } + "4",
            listOf(R.id.tvDirection, R.id.tvTime, R.id.tvPhone, R.id.tvLight).map { text(settings, it) })

        // goggles that refuse a setting keep theirs; the app says so and stores nothing
        goggles.refuse = true
        val refused = opened(settings, R.id.llDirection, SetDirectionActivity::class.java).get()
        refused.findViewById<View>(R.id.llRight).performClick()
        Goggles.run { ShadowToast.getTextOfLatestToast() == app.getString(R.string.en_tips_214) }
        // A refused choice keeps the screen open, and both the goggles and the store keep "02" and
        // "左眼" from before.
        assertFalse(refused.isFinishing)
        assertEquals("02" to "左眼", goggles.direction to MyApplication.getDirection(app))
    }

    @Test
    fun droppedGogglesAreShownAndReconnectedWhenSeenAgain() {
        val goggles = Goggles("C4:7F:51:00:00:06")
        connected("1390901006", goggles)
        val status = tab.findViewById<ImageView>(R.id.ivConnectStatus)
        // createdFromResId tells which mipmap the status icon was built from: dui_icon while
        // connected, cha_icon once dropped.
        assertEquals(R.mipmap.dui_icon, shadowOf(status.drawable).createdFromResId)
        assertEquals(goggles.address, MyApplication.connectMac)

        goggles.switchOff()
        Goggles.run { MyApplication.connectMac.isEmpty() }
        assertEquals(R.mipmap.cha_icon, shadowOf(status.drawable).createdFromResId)

        // back on firmware 1.10 (bytes 01 0a): the tab and the settings read the version as hex
        goggles.version = intArrayOf(1, 10)
        goggles.switchOn()
        Goggles.run { MyApplication.connectMac == goggles.address }
        assertEquals(R.mipmap.dui_icon, shadowOf(status.drawable).createdFromResId)
        assertTrue(goggles.connected)
        Goggles.run { MyApplication.getDeviceCode(app) == "1.10" }
        val settings = opened(main, R.id.cvSetting, DeviceSettingActivity::class.java).get()
        Goggles.run { text(settings, R.id.tvVersion) == "1.10" }
    }

    @Test
    fun gogglesLostBeforeTheTimeSyncAreToldOfAndLateEventsAfterTheTabAreHarmless() {
        val goggles = Goggles("C4:7F:51:00:00:07")
        Goggles.bluetooth(true)
        deviceTab("1390901007", goggles)
        Goggles.run { MyApplication.connectMac == goggles.address }
        // The link drops right after connectMac is set, before the time sync, and the app must
        // toast en_tips_208.
        goggles.switchOff()
        Goggles.run { ShadowToast.getTextOfLatestToast() == app.getString(R.string.en_tips_208) }

        // the app closed with a link held
        screen.pause().stop().destroy()

        // answers that come once the tab is gone: the device list changes nothing, an upload still marks its swim
        GetDeviceListCallback(DeviceFragment(), app, DeviceListBean::class.java).onSuccess2Bean(DeviceListBean())
        val swim = LoadSwim("after-tab", "[]", goggles.address, goggles.name, MyApplication.getUserId(app), 0)
        // The swim is inserted off the test thread and the insert awaited, so the record exists
        // before the upload answer arrives.
        Executors.newSingleThreadExecutor().submit { LoadSwimDatabase.getInstance(app).loadSwimDao().insert(swim) }.get()
        UpLoadSwimCallBack(swim, DeviceFragment(), app, BaseBean::class.java).onSuccess2Bean(BaseBean().apply { msg = "ok" })
        Goggles.run(5_000) { stored().single().uploadResult }
    }

    /**
     * Broadcasts a phone-state change with the given state extra, then idles the main looper so
     * receivers have handled it before the test goes on.
     */
    private fun ring(state: String) {
        app.sendBroadcast(Intent("android.intent.action.PHONE_STATE").putExtra("state", state))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun ringingPhoneAlertsTheGogglesWhileTheAlertIsOn() {
        val goggles = Goggles("C4:7F:51:00:00:04").apply { battery = 15 }
        connected("1390901004", goggles)
        // at 20% or less no firmware version is asked for
        assertEquals("15%", tab.findViewById<TextView>(R.id.tvEle).text.toString())
        assertTrue(goggles.frames.none { it.startsWith("FE011B") })

        val settings = opened(main, R.id.cvSetting, DeviceSettingActivity::class.java).get()
        opened(settings, R.id.llPhone, SetPhoneActivity::class.java).get().findViewById<View>(R.id.llOpen).performClick()
        Goggles.run { MyApplication.getPhoneCall(app) == "开" }
        ring(TelephonyManager.EXTRA_STATE_RINGING)
        // Ringing with the alert on adds an entry to goggles.calls; going idle adds nothing, so a
        // single "01" remains.
        Goggles.run { goggles.calls.isNotEmpty() }
        ring(TelephonyManager.EXTRA_STATE_IDLE)
        assertEquals(listOf("01"), goggles.calls)

        opened(settings, R.id.llPhone, SetPhoneActivity::class.java).get().findViewById<View>(R.id.llClose).performClick()
        Goggles.run { MyApplication.getPhoneCall(app) == "关" }
        assertEquals("00", goggles.callAlert)
        ring(TelephonyManager.EXTRA_STATE_RINGING)
        // With the alert off, Goggles.run serves as a two-second wait so any late alert would have
        // arrived; calls must still hold only the earlier "01".
        val end = System.currentTimeMillis() + 2000
        Goggles.run { System.currentTimeMillis() > end }
        ring(TelephonyManager.EXTRA_STATE_IDLE)
        assertEquals(listOf("01"), goggles.calls)
    }

    @Test
    fun swimModePlansAreSentAndHeldByTheGoggles() {
        val goggles = Goggles("C4:7F:51:00:00:05")
        connected("1390901005", goggles)
        val gauge = opened(main, R.id.cvYbp, GaugeActivity::class.java).get()

        val interval = opened(gauge, R.id.llJxyy, Interval::class.java).get()
        interval.findViewById<View>(R.id.llHp).performClick()            // swim page, row 2: code 02 in "last"
        Goggles.run { goggles.plan == "020101020000" }
        assertEquals("2", MyApplication.getJxSwim(app))
        interval.findViewById<ViewPager>(R.id.viewPager).currentItem = 2  // rest page: up to three rows
        // The four rest-page rows are clicked in this order; the plan sent and the stored rest
        // flags must then match exactly.
        for (row in listOf(R.id.llFs, R.id.llIntervalJl, R.id.llTotalNum, R.id.llRestTime)) interval.findViewById<View>(row).performClick()
        Goggles.run { goggles.plan == "0203020100000700000c0000" }
        assertEquals("t#f#f#f#f#f#t#f#f#f#f#f#f#f#f#t", MyApplication.getJxRest(app))
        // Once rest rows are chosen, the swim page's llHp row is no longer clickable.
        assertFalse(interval.findViewById<View>(R.id.llHp).isClickable)
        interval.findViewById<View>(R.id.ivOpen).performClick()
        Goggles.run { MyApplication.getJxOpen(app) == "t" }
        assertEquals("01", goggles.display)
        interval.findViewById<View>(R.id.ivBaseRight1).performClick()
        // The dialog from ivBaseRight1 appears through the main looper, so the looper is idled
        // first; its title must be en_tips_242.
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.en_tips_242), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle).text.toString())

        val lap = opened(gauge, R.id.llDryy, LapWinding::class.java).get()
        lap.findViewById<View>(R.id.llFs).performClick()
        // The lap page sends its own plan and stores its choice separately, read back through
        // getDrSwim as "1".
        Goggles.run { goggles.plan == "010101010000" }
        assertEquals("1", MyApplication.getDrSwim(app))

        // open water sends the stored wrist setting (none: off); turned on, it stays on at the next visit
        val water = opened(gauge, R.id.llKksy, OpenWater::class.java).get()
        Goggles.run { goggles.wide == "00" }
        assertEquals("f", MyApplication.getKkRest(app))
        water.findViewById<View>(R.id.llHp).performClick()
        Goggles.run { goggles.wide == "02" }
        // Counts the frames sent that start with FE0113000203; opening the page again must send at
        // least one more.
        fun wides() = goggles.frames.count { it.startsWith("FE0113000203") }
        val sent = wides()
        // The controller is not kept; building the page again is what has to send the stored
        // setting.
        opened(gauge, R.id.llKksy, OpenWater::class.java)
        Goggles.run { wides() > sent }
        assertEquals("02" to "t", goggles.wide to MyApplication.getKkRest(app))
    }
}
