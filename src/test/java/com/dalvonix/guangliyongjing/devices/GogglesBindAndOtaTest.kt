/*
 * Runs bind, connect and firmware upgrade flows end to end. Goggles objects are switched on so
 * that the real search and device screens find them through EasyBLE, while Backend holds the
 * accounts, bindings and firmware. Each test starts from a released EasyBLE with Bluetooth on and
 * releases it again afterwards. Tests wait on conditions through Goggles.run, some with a longer
 * limit of 20_000. The firmware version test changes a static value on BackendServer and restores
 * it in finally, so later tests see 1.1 again.
 */
package com.dalvonix.guangliyongjing.devices

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.EasyBLE
import com.dalvonix.guangliyongjing.MainActivity
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.support.Goggles
import com.dalvonix.guangliyongjing.ui.activity.device.SearchDeviceActivity
import com.dalvonix.guangliyongjing.ui.fragment.DeviceFragment
import com.shehuan.nicedialog.NiceDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import android.os.Environment
import cn.wandersnail.ble.ota.OTAController
import com.dalvonix.guangliyongjing.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class GogglesBindAndOtaTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.server
        // Screens of earlier tests stay registered with the one EasyBLE: start and end each test without them.
        EasyBLE.getInstance().release()
        Goggles.bluetooth(true)
        // Beyond location and network, phone state and external storage are also granted, so
        // screens that check them proceed.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = EasyBLE.getInstance().release()

    /**
     * Lays the list out at 1080 by 2000 so its rows exist as child views. It does not idle the
     * looper, so callers wait first.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The search screen as the device tab opens it, its first row tapped once the goggles are listed. */
    private fun searchAndTap(goggles: Goggles): SearchDeviceActivity {
        val activity = Robolectric.buildActivity(SearchDeviceActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        // Waits for exactly one listed device, so each search must have only the given goggles
        // switched on.
        Goggles.run { list.adapter!!.itemCount == 1 }
        val row = rows(list)[0]
        // The row shows the advertised name followed by the MAC in parentheses.
        assertEquals("${goggles.name}(${goggles.address})", row.findViewById<TextView>(R.id.tvDeviceName).text.toString())
        row.performClick()
        return activity
    }

    /**
     * Returns the code field of device/status as text. The tests below expect 1 for a MAC bound to
     * this token's account and 2 for one bound to another account.
     */
    private fun status(mac: String, token: String) = Backend.call("device/status", """{"deviceMac":"$mac"}""", token).get("code").asString

    @Test
    fun searchListsTheGogglesAndBindingStoresThemAtTheServer() {
        val token = Backend.signIn(context, "19900000011")
        val goggles = Goggles("C4:7F:51:00:00:11", "GuangLi-0011").switchOn()
        val activity = searchAndTap(goggles)
        // Binding is complete once the search screen finishes.
        Goggles.run { activity.isFinishing }
        assertEquals(1002, shadowOf(activity).resultCode)
        assertEquals(goggles.address, shadowOf(activity).resultIntent.getStringExtra("mac"))
        // Afterwards the server, the app state and the goggles all agree: status 1, the stored
        // name, bind status t, the saved address and a live connection.
        assertEquals("1", status(goggles.address, token))
        assertEquals("GuangLi-0011", Backend.call("device/list", "{}", token).getAsJsonArray("data")[0].asJsonObject.get("deviceName").asString)
        assertEquals("t", MyApplication.getBindStatus(context))
        assertEquals(goggles.address, MyApplication.deviceAddress)
        assertTrue(goggles.connected)
    }

    @Test
    fun gogglesBoundElsewhereAreRefusedAndOnesBoundHereConnect() {
        val other = Backend.signIn(context, "19900000012")
        val taken = Goggles("C4:7F:51:00:00:12", "HoloSwim-0012").switchOn()
        // The first account binds these goggles, then a second account signs in and tries.
        Backend.call("device/bind", """{"deviceMac":"${taken.address}","deviceName":"HoloSwim-0012"}""", other)
        val token = Backend.signIn(context, "19900000013")
        val refused = searchAndTap(taken)
        // Refusal shows a toast saying another account holds the device; the screen stays open and
        // no connection is made.
        Goggles.run { ShadowToast.getTextOfLatestToast() == "该设备已被其他账号绑定" }
        assertFalse(refused.isFinishing)
        assertNull(EasyBLE.getInstance().getConnection(taken.address))
        assertEquals("2", status(taken.address, token))
        // The refused screen is closed and its goggles switched off, so the next search lists only
        // one device, which searchAndTap waits for.
        refused.finish()
        taken.switchOff()

        val mine = Goggles("C4:7F:51:00:00:13", "HoloSwim-0013").switchOn()
        // These goggles are already bound to this same account, so tapping connects without a new
        // bind.
        Backend.call("device/bind", """{"deviceMac":"${mine.address}","deviceName":"HoloSwim-0013"}""", token)
        val bound = searchAndTap(mine)
        Goggles.run { bound.isFinishing }
        assertTrue(ShadowToast.showedToast("设备已绑定"))
        // The connection got as far as service discovery.
        assertEquals(ConnectionState.SERVICE_DISCOVERED, EasyBLE.getInstance().getConnection(mine.address)!!.connectionState)
    }

    @Test
    fun anOlderVersionOnTheGogglesIsUpgradedWithTheServersFirmware() {
        val token = Backend.signIn(context, "19900000014")
        // The goggles report version 1.0, which is below the server's firmware.
        val goggles = Goggles("C4:7F:51:00:00:14", "HoloSwim-0014").apply { version = intArrayOf(1, 0) }.switchOn()
        Backend.call("device/bind", """{"deviceMac":"${goggles.address}","deviceName":"HoloSwim-0014"}""", token)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opening the device tab shows DeviceFragment; single() asserts that exactly one exists.
        main.findViewById<View>(R.id.rlDevice).performClick()
        ShadowLooper.idleMainLooper()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<DeviceFragment>().single()
        // Finds the newest NiceDialog built from the given layout, or null if there is none.
        fun dialog(layout: Int) = main.supportFragmentManager.fragments.filterIsInstance<NiceDialog>().lastOrNull { it.intLayoutId() == layout }

        Goggles.run(20_000) { dialog(R.layout.dialog_ota_prompt)?.view != null }
        // The version read from the goggles is stored as 1.0, and the fragment holds the server's
        // 1.1 offer.
        assertEquals("1.0", MyApplication.getDeviceCode(context))
        assertEquals("1.1", fragment.otaUpgradeBean!!.code)
        dialog(R.layout.dialog_ota_prompt)!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        Goggles.run(20_000) { ShadowToast.getTextOfLatestToast() == "固件升级完成，一起游泳吧" }
        // The image served by the backend must arrive at the goggles byte for byte.
        val firmware = URL("http://localhost:${Backend.server.port()}/ota/firmware.bin").readBytes()
        assertArrayEquals(firmware, goggles.firmware.toByteArray())
        // The progress dialog showed the ring up to 100 % and closed.
        val progress = fragment.niceDialog!!
        assertEquals(R.layout.dialog_upload_ota, progress.intLayoutId())
        // The ring reached 100, and the progress dialog is removed afterwards.
        assertEquals(100f, fragment.circlePercentView!!.percentage)
        Goggles.run { !progress.isAdded }

        // The goggles restart on the new firmware; the app reconnects and reads its version.
        goggles.version = intArrayOf(1, 1)
        goggles.switchOff()
        goggles.switchOn()
        Goggles.run(20_000) { MyApplication.getDeviceCode(context) == "1.1" }
        assertNull(dialog(R.layout.dialog_ota_prompt))
    }

    @Test
    fun firmwareOneTenIsNewerThanOneNine() {
        // This is a static setting on the server, shared by every test, so it is put back in
        // finally.
        BackendServer.FIRMWARE_VERSION = "1.10"
        try {
            val token = Backend.signIn(context, "19900000015")
            val goggles = Goggles("C4:7F:51:00:00:15", "HoloSwim-0015").apply { version = intArrayOf(1, 9) }.switchOn()
            Backend.call("device/bind", """{"deviceMac":"${goggles.address}","deviceName":"HoloSwim-0015"}""", token)
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            main.findViewById<View>(R.id.rlDevice).performClick()
            // Compared part by part, 10 beats 9 and the prompt appears; read as a decimal number,
            // 1.10 would be below 1.9.
            Goggles.run(20_000) { main.supportFragmentManager.fragments.any { it is NiceDialog && it.intLayoutId() == R.layout.dialog_ota_prompt } }
            assertEquals("1.9", MyApplication.getDeviceCode(context))
        } finally {
            BackendServer.FIRMWARE_VERSION = "1.1"
        }
    }

    @Test
    fun aClosedSearchHearsNoMoreScansAndAStoredImageIsFound() {
        // The first search hears one pair of goggles and is destroyed before a second pair
        // switches on.
        Goggles("C4:7F:51:00:00:16", "HoloSwim-0016").switchOn()
        val closed = Robolectric.buildActivity(SearchDeviceActivity::class.java).setup()
        val list = closed.get().findViewById<RecyclerView>(R.id.recycler)
        Goggles.run { list.adapter!!.itemCount == 1 }
        closed.pause().stop().destroy()
        Goggles("C4:7F:51:00:00:17", "HoloSwim-0017").switchOn()
        val open = Robolectric.buildActivity(SearchDeviceActivity::class.java).setup().get()
        // A new search lists both pairs, while the destroyed screen's adapter keeps its single
        // row.
        Goggles.run { open.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount == 2 }
        assertEquals(1, list.adapter!!.itemCount)

        // A one-byte update.bin in the external download folder is enough for hasOTAfile to report
        // a stored image.
        File(Environment.getExternalStorageDirectory(), "download").apply { mkdirs() }.resolve("update.bin").writeBytes(byteArrayOf(1))
        assertTrue(OTAController(context).hasOTAfile())
    }
}
