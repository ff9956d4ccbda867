/*
 * Drives the device list, user guide and swim detail screens under Robolectric, seeding data
 * through Backend calls and reading results back through the same calls. Each test that needs an
 * account signs in with its own phone number. Screens are built with buildActivity, and their
 * RecyclerViews are forced through measure and layout so that rows exist as child views. Clicks
 * are followed by idling the main looper. Asynchronous loading is awaited through Backend.waitFor
 * or Goggles.run, each given a condition on the adapter or on the activity's state.
 */
package com.dalvonix.guangliyongjing.devices

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.support.Goggles
import cn.wandersnail.ble.EasyBLE
import com.dalvonix.guangliyongjing.ui.activity.circle.DataDetailDrActivity
import com.dalvonix.guangliyongjing.ui.activity.device.MyDeviceActivity
import com.dalvonix.guangliyongjing.ui.activity.device.UserGuideActivity
import com.dalvonix.guangliyongjing.ui.fragment.bright.BrightFragment1
import com.dalvonix.guangliyongjing.ui.fragment.bright.BrightFragment4
import com.dalvonix.guangliyongjing.ui.fragment.bright.BrightFragment5
import com.shehuan.nicedialog.NiceDialog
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DeviceScreensTest {
    /**
     * The Robolectric application, used as the context for permissions, sign-in and building
     * intents.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The value is discarded; the property is read only so that its initialisation has
        // happened before any screen or call reaches it.
        Backend.server
        // Granted up front so that screens which check location and network permissions go on
        // without asking.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE)
    }

    /** The rows the list shows, laid out as on a screen. */
    private fun rows(list: RecyclerView): List<View> {
        // Lets posted adapter updates land before the list is laid out.
        ShadowLooper.idleMainLooper()
        // A RecyclerView creates child views only for rows that fit its laid-out area, so an exact
        // 1080 by 5000 pass is forced. 5000 pixels is tall enough for every row these tests
        // expect, so childCount then equals the number of rows shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun click(view: View) {
        // Click handlers may post work; idling afterwards runs it before the test reads the
        // screen.
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Searches the activity's fragments and one level of their children, and returns the last
     * match of type T. last() throws if nothing matches, and the cast throws for an activity that
     * is not a FragmentActivity.
     */
    private inline fun <reified T : Fragment> Activity.fragment() =
        (this as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<T>().last()

    @Test
    fun myDevicesListsTheServersDevicesAndUnbindsOne() {
        // Two devices are bound to this account. The second is marked as the app's connected
        // device, with bind status t, before the screen opens.
        val token = Backend.signIn(context, "19900000001")
        Backend.call("device/bind", """{"deviceMac":"C0:00:00:00:00:01","deviceName":"GuangLi-A"}""", token)
        Backend.call("device/bind", """{"deviceMac":"C0:00:00:00:00:02","deviceName":"HoloSwim-B"}""", token)
        MyApplication.connectMac = "C0:00:00:00:00:02"
        MyApplication.setBindStatus(context, "t")
        val activity = Robolectric.buildActivity(MyDeviceActivity::class.java,
            Intent(context, MyDeviceActivity::class.java).putExtra("mac", MyApplication.connectMac)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        // The list fills from the server asynchronously, so the test waits until both bound
        // devices are in the adapter.
        Backend.waitFor { list.adapter!!.itemCount == 2 }
        val shown = rows(list)
        // A row shows the name, two spaces and the MAC in brackets. The connected device is the
        // exception: its bracket holds the en_tips_362 string instead of its address.
        assertEquals(listOf("GuangLi-A  (C0:00:00:00:00:01)", "HoloSwim-B  (${context.getString(R.string.en_tips_362)})"), shown.map { it.text(R.id.tvDeviceName) })

        // Deleting the first row asks for confirmation in a NiceDialog, which the test confirms
        // through its tvConfirm view.
        click(shown[0].findViewById(R.id.rlDelete))
        click(activity.fragment<NiceDialog>().requireView().findViewById(R.id.tvConfirm))
        // The screen closes itself once the delete completes, so finishing is the signal to check
        // the toast and the server.
        Backend.waitFor { activity.isFinishing }
        assertEquals("设备已删除", ShadowToast.getTextOfLatestToast())
        // The server's own list is read back; it shows that the unbind reached the server and left
        // only the second MAC.
        val left = Backend.call("device/list", "{}", token).getAsJsonArray("data")
        assertEquals(listOf("C0:00:00:00:00:02"), left.map { it.asJsonObject.get("deviceMac").asString })
        // the connected device was not the one deleted: it stays the app's
        assertEquals("t" to "C0:00:00:00:00:02", MyApplication.getBindStatus(context) to MyApplication.connectMac)
    }

    @Test
    fun myDevicesConnectsTheTappedDeviceAndReturnsIt() {
        val token = Backend.signIn(context, "19900000002")
        // Bluetooth is reported on before scanning. Only the first of the two bound MACs has
        // goggles switched on.
        Goggles.bluetooth(true)
        val goggles = Goggles("C0:00:00:00:00:05", "HoloSwim-5").switchOn()
        for (mac in listOf(goggles.address, "C0:00:00:00:00:06"))
            Backend.call("device/bind", """{"deviceMac":"$mac","deviceName":"HoloSwim"}""", token)
        val activity = Robolectric.buildActivity(MyDeviceActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        Backend.waitFor { list.adapter!!.itemCount == 2 }
        // Row 0 is the switched-on goggles.
        click(rows(list)[0])
        // Goggles.run is given the condition to wait for; here that is the screen finishing after
        // it connects.
        Goggles.run { activity.isFinishing }
        // The result code 1002 and the mac extra are what the caller receives for the connected
        // device.
        assertEquals(1002, shadowOf(activity).resultCode)
        assertEquals(goggles.address, shadowOf(activity).resultIntent.getStringExtra("mac"))
        // The single EasyBLE instance is shared across tests, so its connections are released
        // here.
        EasyBLE.getInstance().release()
    }

    @Test
    fun userGuideShowsTheServersGuideAndFoldsATopicOnTap() {
        val activity = Robolectric.buildActivity(UserGuideActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The guide's three topics come from the server.
        Backend.waitFor { list.adapter!!.itemCount == 3 }
        var shown = rows(list)
        assertEquals(listOf("配对", "游泳模式", "同步"), shown.map { it.text(R.id.tvTitle) })
        assertEquals("打开泳镜，进入设备页并在列表中点击泳镜。", shown[0].text(R.id.tvContent))
        // Every topic starts unfolded.
        assertTrue(shown.all { it.findViewById<View>(R.id.tvContent).visibility == View.VISIBLE })

        // Tapping a title folds only that topic; the rows are read again after the change.
        click(shown[1].findViewById(R.id.llTitle))
        shown = rows(list)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), shown.map { it.findViewById<View>(R.id.tvContent).visibility })
        // A second tap on the same title unfolds the topic again.
        click(shown[1].findViewById(R.id.llTitle))
        assertEquals(View.VISIBLE, rows(list)[1].findViewById<View>(R.id.tvContent).visibility)
    }

    /**
     * Builds the JSON text of one lap with every number written as a string. Length defaults to 50
     * m, and all laps share one swim time.
     */
    private fun lap(type: String, post: String, number: Int, time: String, strokes: Int, length: Int = 50) =
        """{"type":"$type","length":"$length","unit":"m","post":"$post","number":"$number","time":"$time","strokeNum":"$strokes","swimTime":"26-12-01  07:00:00"}"""

    /** Uploads one swim of these laps and opens its third page as the swim history does. */
    private fun openPages(phone: String, laps: List<String>): DataDetailDrActivity {
        val token = Backend.signIn(context, phone)
        // The laps are wrapped in a doubly nested array, and JsonPrimitive turns that whole text
        // into one quoted, escaped JSON string. So info carries the array as a string value: two
        // laps A and B become the string [[A,B]] with its quotes escaped.
        val info = com.google.gson.JsonPrimitive("[[" + laps.joinToString(",") + "]]").toString()
        Backend.call("swim/upload", """{"info":$info,"deviceMac":"C0:00:00:00:00:03","deviceName":"GuangLi"}""", token)
        // The first entry of the nested data array is the swim just uploaded, since this account
        // has no other.
        val swim = Backend.call("swim/list", "{}", token).getAsJsonObject("data").getAsJsonArray("data")[0].asJsonObject
        // The extras pass the swim's type_name and id from the list, together with type mine.
        val intent = Intent(context, DataDetailDrActivity::class.java).putExtra("type_name", swim.get("type_name").asString)
            .putExtra("id", swim.get("id").asString).putExtra("type", "mine")
        val activity = Robolectric.buildActivity(DataDetailDrActivity::class.java, intent).setup().get()
        // The laps, strokes and calories pages tested below sit behind the third tab.
        click(activity.findViewById(R.id.tvTab3))
        return activity
    }

    @Test
    fun displayPagesOfASwimShowItsLapsStrokesAndCalories() {
        // Two freestyle laps, two drill laps and one rest, each 50 m.
        val activity = openPages("19900000003", listOf(lap("LAP", "FR自由泳", 1, "01:30:00", 30), lap("LAP", "FR自由泳", 2, "01:00:00", 25),
            lap("LAP", "DR训练", 3, "02:00:00", 0), lap("LAP", "DR训练", 4, "02:00:00", 0), lap("LAP", "REST休息", 0, "00:30:00", 0)))
        val laps1 = activity.fragment<BrightFragment1>()
        val list1 = laps1.requireView().findViewById<RecyclerView>(R.id.recycler)
        // Five laps become four rows: consecutive drill laps 3 and 4 share one row labelled 3~4,
        // and the rest row has no number.
        Backend.waitFor { list1.adapter!!.itemCount == 4 }
        assertFalse(laps1.isHidden)
        val rows1 = rows(list1)
        assertEquals(listOf("1", "2", "3~4", ""), rows1.map { it.text(R.id.tvTips1) })
        assertEquals(listOf(R.string.en_tips_148, R.string.en_tips_148, R.string.en_tips_151, R.string.en_tips_147).map { activity.getString(it) }, rows1.map { it.text(R.id.tvTips2) })
        // Times read minutes:seconds.hundredths; the drill row adds 02:00 and 02:00 to give
        // 04:00.00.
        assertEquals(listOf("01:30.00", "01:00.00", "04:00.00", "00:30.00"), rows1.map { it.text(R.id.tvTips3) })
        // The fourth column doubles a 50 m lap time: 01:30 gives 03:00.00 and 01:00 gives
        // 02:00.00. Drill and rest rows show --.
        assertEquals(listOf("03:00.00", "02:00.00", "--", "--"), rows1.map { it.text(R.id.tvTips4) })

        // The cvDf card swaps the laps page for the strokes page, hiding the first page instead of
        // removing it.
        click(activity.findViewById(R.id.cvDf))
        val strokes = activity.fragment<BrightFragment4>()
        assertTrue(laps1.isHidden && !strokes.isHidden)
        val rows4 = rows(strokes.requireView().findViewById(R.id.recycler))
        assertEquals(listOf("1", "2", "3~4", ""), rows4.map { it.text(R.id.tvTips1) })
        // Each number is the lap's seconds plus its strokes: 90 + 30 = 120 and 60 + 25 = 85. Drill
        // and rest rows leave it empty.
        assertEquals(listOf("120", "85", "", ""), rows4.map { it.text(R.id.tvNum) })
        // The rest row is laid out but hidden.
        assertEquals(View.GONE, rows4[3].visibility)

        click(activity.findViewById(R.id.cvXh))
        val calories = activity.fragment<BrightFragment5>().requireView()
        // 150 s of freestyle at 8.8 a minute, 100 m of drill at 0.3 a metre.
        assertEquals("52cal", calories.text(R.id.tvCalAll))
        // Freestyle gives 2.5 minutes times 8.8 = 22 and drill gives 100 times 0.3 = 30; the total
        // of 52 is their sum.
        assertEquals(listOf("22", "30"), listOf(calories.text(R.id.tvCal1), calories.text(R.id.tvCal4)))
        // The block with id llTips2 is hidden for this swim.
        assertEquals(View.GONE, calories.findViewById<View>(R.id.llTips2).visibility)
    }

    @Test
    fun intervalSwimGroupsEqualSetsUnderAFoldedHeader() {
        // Two sets of two 50 m freestyle laps, separated by rests, then one 100 m backstroke lap
        // of 01:40.
        val activity = openPages("19900000004", listOf(lap("Intervals", "FR自由泳", 1, "00:50:00", 20), lap("Intervals", "FR自由泳", 2, "00:50:00", 20),
            lap("Intervals", "REST休息", 0, "00:20:00", 0), lap("Intervals", "FR自由泳", 3, "00:50:00", 20), lap("Intervals", "FR自由泳", 4, "00:50:00", 20),
            lap("Intervals", "REST休息", 0, "00:20:00", 0), lap("Intervals", "BK仰泳", 5, "01:40:00", 40, 100)))
        val list = activity.fragment<BrightFragment1>().requireView().findViewById<RecyclerView>(R.id.recycler)
        Backend.waitFor { list.adapter!!.itemCount == 4 }
        var shown = rows(list)
        // Each pair of 50 m laps forms one 1*100 set. The two equal freestyle sets gather under a
        // 2*100 header row, the backstroke stands alone, and rests get no row.
        assertEquals(listOf("2*100", "1*100", "1*100", "1*100"), shown.map { it.text(R.id.tvTips1) })
        // Both freestyle sets start folded away under the header.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE), shown.map { it.visibility })
        // The header adds up its sets, 01:40 + 01:40 = 03:20.00, and each set adds up its two
        // 00:50 laps.
        assertEquals(listOf("03:20.00", "01:40.00", "01:40.00", "01:40.00"), shown.map { it.text(R.id.tvTips3) })

        // Tapping the header unfolds its sets; a second tap folds them again.
        click(shown[0])
        shown = rows(list)
        assertTrue(shown.all { it.visibility == View.VISIBLE })
        click(shown[0])
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE), rows(list).map { it.visibility })
    }
}
