/*
 * Robolectric tests of the main screen a stored login reaches through the launch screen. Its tabs
 * swap which fragment fills R.id.frameLayout, and its start-up pushes this user's pending local
 * swims, registers PhoneStateReceiver and starts location. start() runs before every test. The
 * helpers build the screen (main), run Room work off the main thread (io), click a tab and report
 * the visible fragments (tab, shown), and read an icon's resource id (icon). Backend.waitFor polls
 * until the asynchronous answers have landed, so the assertions after it see the server's state.
 */
package com.dalvonix.guangliyongjing.login

import android.Manifest
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalvonix.guangliyongjing.MainActivity
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.receiver.PhoneStateReceiver
import com.dalvonix.guangliyongjing.room.LoadSwim
import com.dalvonix.guangliyongjing.room.LoadSwimDatabase
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.ui.activity.launch.LaunchActivity
import com.dalvonix.guangliyongjing.ui.activity.login.LoginActivity
import com.dalvonix.guangliyongjing.ui.fragment.CircleFragment
import com.dalvonix.guangliyongjing.ui.fragment.DeviceFragment
import com.dalvonix.guangliyongjing.ui.fragment.MineFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // The bare read of Backend.server is kept only for what its getter or initializer does,
        // and it happens before any screen is built; "open" is stored through setFirst for every
        // test.
        Backend.server
        MyApplication.setFirst(app, "open")
    }

    /** The main screen as the launch screen opens it for a stored login. */
    private fun main(): MainActivity {
        // LaunchActivity decides where the stored login goes. Idling the main looper 800 ms lets
        // work it posted within that time run. The intent it started is then used to build
        // MainActivity, so the main screen gets the same extras the launch screen passed.
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS)
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * Runs block on the IO dispatcher and blocks until it returns; Room rejects DAO calls on the
     * main thread by default, and the test body runs on it.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * One stored swim row for user with a single 25 m lap timed 05:00:00. Two such pending rows
     * make the 10 minutes the mine tab later shows. uploaded decides whether getUnUpload(false,
     * user) returns the row.
     */
    private fun swim(id: String, user: String, uploaded: Boolean) = LoadSwim(id,
        """[[{"type":"LAP","length":"25","time":"05:00:00","strokeNum":"18","number":"1","swimTime":"26-12-17  08:00:00","unit":"m"}]]""",
        "AA:BB:CC:DD:EE:07", "Goggles", user, System.currentTimeMillis(), uploaded)

    /**
     * Reads, through Robolectric's drawable shadow, which resource id the ImageView's drawable was
     * created from, so selected and unselected icons compare by id.
     */
    private fun icon(main: MainActivity, id: Int) = shadowOf(main.findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * Idling after the click lets the tab's fragment transaction commit before the visible
     * fragments are read.
     */
    private fun tab(main: MainActivity, id: Int): List<Class<*>> {
        main.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
        return shown(main)
    }

    /**
     * Only fragments in the content container that are not hidden; a result of exactly one class
     * means only that tab's fragment shows.
     */
    private fun shown(main: MainActivity) = main.supportFragmentManager.fragments.filter { it.id == R.id.frameLayout && !it.isHidden }.map { it.javaClass }

    @Test
    fun leavingTheMainScreenBeforeItsAnswersCrashesNothing() {
        // The screen is created and destroyed inside Backend.stalled, and Backend.settle runs
        // afterwards. There is no assertion, so the test fails only if something throws.
        Backend.signIn(app, "13707000020")
        Backend.stalled { Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy() }
        Backend.settle()
    }

    @Test
    fun tabsPushStatusPendingSwimsCallReceiverAndLocationError() {
        val token = Backend.signIn(app, "13707000010")
        val me = MyApplication.getUserId(app)
        val dao = LoadSwimDatabase.getInstance(app).loadSwimDao()
        // Rows a and b are pending for this user, c is pending for another user, and d is already
        // uploaded. Only a and b should reach the server.
        io { dao.insert(swim("job7-a", me, false), swim("job7-b", me, false), swim("job7-c", "job7-other", false), swim("job7-d", me, true)) }
        // Cleared so that the wait below can only succeed once the main screen has set it again.
        MyApplication.phoneNotify = false
        // Granted before the screen is built so that its start-up finds the phone-state and
        // location permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

        val main = main()
        // After this user's pending rows are gone locally, the server total of 2 shows row d was
        // not sent again, and the other user's row c is still pending.
        Backend.waitFor { io { dao.getUnUpload(false, me).isEmpty() } && MyApplication.phoneNotify }
        assertEquals(2, Backend.call("swim/list", "{}", token).getAsJsonObject("data").get("total").asInt)
        assertEquals(1, io { dao.getUnUpload(false, "job7-other") }.size)
        assertTrue(shadowOf(app).registeredReceivers.any {
            it.broadcastReceiver is PhoneStateReceiver && it.intentFilter.hasAction("android.intent.action.PHONE_STATE")
        })

        // The circle tab is shown first, before any tab is clicked.
        assertEquals(listOf(CircleFragment::class.java), shown(main))
        // Each tab says what it opens.
        assertEquals(listOf(R.string.label_circle, R.string.en_tips_190, R.string.label_mine).map { app.getString(it) },
            listOf(R.id.rlCircle, R.id.rlDevice, R.id.rlMine).map { (main.findViewById<ViewGroup>(it).getChildAt(1) as TextView).text.toString() })
        assertEquals(listOf(DeviceFragment::class.java), tab(main, R.id.rlDevice))
        // Only the selected tab's icon uses its _true drawable; the other two use _false.
        assertEquals(listOf(R.mipmap.circle_false, R.mipmap.device_true, R.mipmap.mine_false), listOf(icon(main, R.id.ivCircle), icon(main, R.id.ivDevice), icon(main, R.id.ivMine)))
        assertEquals(listOf(MineFragment::class.java), tab(main, R.id.rlMine))
        // Shown again after the upload, the mine tab counts the two swims' 10 minutes.
        Backend.waitFor { main.findViewById<TextView>(R.id.tvYy).text.toString() == "10" }
        assertEquals(listOf(R.mipmap.circle_false, R.mipmap.device_false, R.mipmap.mine_true), listOf(icon(main, R.id.ivCircle), icon(main, R.id.ivDevice), icon(main, R.id.ivMine)))
        assertEquals(listOf(CircleFragment::class.java), tab(main, R.id.rlCircle))
        assertEquals(listOf(R.mipmap.circle_true, R.mipmap.device_false, R.mipmap.mine_false), listOf(icon(main, R.id.ivCircle), icon(main, R.id.ivDevice), icon(main, R.id.ivMine)))

        // Location was started (permissions held); its service can't be reached, so nothing is sent and the screen stays.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        // The "TAG" log line is the only sign here that location started. The user's address on
        // the server staying empty shows no position was sent.
        assertTrue(ShadowLog.getLogsForTag("TAG").any { it.msg.contains("开始定位了") })
        assertFalse(main.isFinishing)
        assertEquals("", Backend.call("user/detail", token = token, get = true).getAsJsonObject("data").get("address").asString)
    }

    @Test
    fun aSessionTheServerNoLongerKnowsReturnsToLogin() {
        // A token the server does not know, together with a user id, makes the launch screen open
        // the main screen as it would for a real stored login.
        MyApplication.setCookie(app, "job7-stale-token")
        MyApplication.setUserId(app, "7007")
        val main = main()
        // The refused request clears the cookie and the user id, shows the toast, starts
        // LoginActivity and finishes the main screen.
        Backend.waitFor { MyApplication.getCookie(app).isEmpty() }
        assertEquals("", MyApplication.getUserId(app))
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
        // Every request refused starts it: one login screen stays, as a single task.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(ComponentName(app, LoginActivity::class.java), 0).launchMode)
    }
}
