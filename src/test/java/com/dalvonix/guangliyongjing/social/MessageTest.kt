/*
 * Drives the message screen end to end against the test server. users() seeds two accounts, a
 * swim, a follow, a like, comments and a device call through Backend.call, and openFromCircle()
 * reaches MessageActivity through the circle tab's messages button. Each test then uses
 * Backend.waitFor, which idles the main looper until the fragments' rows show the server's
 * answers. users() fills me, other and post, and comment() reads other and post, so users() must
 * run first in each test.
 */
package com.dalvonix.guangliyongjing.social

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.MainActivity
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.support.page
import com.dalvonix.guangliyongjing.support.rows
import com.dalvonix.guangliyongjing.ui.activity.circle.MessageActivity
import com.dalvonix.guangliyongjing.ui.fragment.message.MsgDhFragment
import com.dalvonix.guangliyongjing.ui.fragment.message.MsgGzFragment
import com.dalvonix.guangliyongjing.ui.fragment.message.MsgMbFragment
import com.dalvonix.guangliyongjing.ui.fragment.message.MsgPlFragment
import com.dalvonix.guangliyongjing.ui.fragment.message.MsgXhFragment
import com.dalvonix.guangliyongjing.ui.fragment.message.MsgYyFragment
import com.google.gson.JsonObject
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2000dp")
class MessageTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Tokens returned by Backend.signIn, not user ids; me is signed in last, so its login is the
     * one the app has stored.
     */
    private lateinit var me: String
    private lateinit var other: String
    /**
     * Id of the swim that other likes and comments on, set by users().
     */
    private var post = ""

    @Before
    fun setUp() {
        // Reading the lazy server starts it and points the app's base URLs at it before any
        // activity is built.
        Backend.server
    }

    /** Another swimmer follows me, likes my swim and comments on it [comments] times; my goggles report a call. */
    private fun users(phone: String, comments: Int) {
        other = Backend.signIn(app, phone + "1")
        Backend.call("user/detail", """{"user_nickname":"Eel$phone"}""", other)
        me = Backend.signIn(app, phone + "0")
        val lap = """[[{"type":"LAP","length":"50","time":"01:00:00","strokeNum":"20","number":"1","swimTime":"26-12-01  07:30:00","unit":"m"}]]"""
        Backend.call("swim/upload", JsonObject().apply { addProperty("info", lap); addProperty("deviceMac", "AA:8B") }.toString(), me)
        // Takes the id of the first entry in me's swim list, which is the swim just uploaded.
        post = Backend.call("swim/list", "{}", me).getAsJsonObject("data").getAsJsonArray("data")[0].asJsonObject.get("id").asString
        Backend.call("follow", """{"user_id":"${MyApplication.getUserId(app)}"}""", other)
        Backend.call("circle/like", """{"id":"$post"}""", other)
        (1..comments).forEach { comment("c$it") }
        Backend.call("device/call", """{"phone":"10086"}""", me)
    }

    private fun comment(text: String) = Backend.call("circle/comment", """{"id":"$post","content":"$text"}""", other)

    /** Circle tab, then the messages button. */
    private fun openFromCircle(): ActivityController<MessageActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // Pops every activity MainActivity started on launch, so the next nextStartedActivity is
        // the one the messages button starts.
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.findViewById<View>(R.id.ivMsg).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, intent.component!!.className)
        // Builds MessageActivity from the captured intent, so it gets exactly the extras the
        // button sent.
        return Robolectric.buildActivity(MessageActivity::class.java, intent).setup()
    }

    /**
     * Reads the text of view id from each row, in row order.
     */
    private fun View.texts(id: Int) = rows().map { it.findViewById<TextView>(id).text.toString() }

    @Test
    fun eachListShowsItsMessagesWithLoadMoreFollowBackAndEmptyState() {
        // With 11 comments the first page holds 10 rows, newest first, so c11 is at index 0; load
        // more adds the last one, c1, at index 10.
        users("1380820040", 11)
        val activity = openFromCircle().get()
        val pl = activity.page<MsgPlFragment>()
        val gz = activity.page<MsgGzFragment>()
        Backend.waitFor { pl.rows().size == 10 && gz.rows().size == 1 }
        assertEquals("c11", pl.texts(R.id.tvContent)[0])
        assertEquals("Eel1380820040", pl.texts(R.id.tvName)[0])
        pl.findViewById<SmartRefreshLayout>(R.id.smart).autoLoadMore()
        Backend.waitFor { pl.rows().size == 11 }
        assertEquals("c1", pl.texts(R.id.tvContent)[10])

        assertEquals(listOf("关注了你"), gz.texts(R.id.tvContent))
        assertEquals(activity.getString(R.string.en_tips_294), gz.texts(R.id.btnSubmit)[0])
        // Tapping the follow-back button should turn its label from en_tips_294 into en_tips_293
        // and leave me following one user on the server.
        gz.rows()[0].findViewById<View>(R.id.btnSubmit).performClick()
        Backend.waitFor { gz.texts(R.id.btnSubmit)[0] == activity.getString(R.string.en_tips_293) }
        assertEquals(1, Backend.call("follow/list", """{"type":"1"}""", me).getAsJsonObject("data").get("total").asInt)

        assertEquals(listOf("赞了你的游泳记录"), activity.page<MsgXhFragment>().texts(R.id.tvContent))
        assertEquals(1, activity.page<MsgYyFragment>().rows().size)
        assertEquals(1, activity.page<MsgDhFragment>().rows().size)
        // Nothing was seeded for this page, so it must show its empty view and hide the list.
        val mb = activity.page<MsgMbFragment>()
        assertEquals(View.VISIBLE, mb.findViewById<View>(R.id.llEmpty).visibility)
        assertEquals(View.GONE, mb.findViewById<View>(R.id.smart).visibility)
    }

    @Test
    fun refreshAndReturnReloadAndShowWhatIsUnread() {
        users("1380820050", 2)
        val controller = openFromCircle()
        val pl = controller.get().page<MsgPlFragment>()
        Backend.waitFor { pl.rows().size == 2 }
        // Both comments are new on the first load, so each row shows its ivStatus marker.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), pl.rows().map { it.findViewById<View>(R.id.ivStatus).visibility })

        comment("c3")
        pl.findViewById<SmartRefreshLayout>(R.id.smart).autoRefresh()
        Backend.waitFor { pl.rows().size == 3 }
        assertEquals(listOf("c3", "c2", "c1"), pl.texts(R.id.tvContent))
        // After the refresh only c3, which arrived after the first load, still shows the marker.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), pl.rows().map { it.findViewById<View>(R.id.ivStatus).visibility })

        // Back from another screen, every list loads again.
        comment("c4")
        // Stopping and restarting without a pull must reload the list, so c4 appears at the top.
        controller.pause().stop().restart().resume()
        Backend.waitFor { pl.rows().size == 4 }
        assertEquals("c4", pl.texts(R.id.tvContent)[0])
    }

    @Test
    fun leavingWhileTheListsAreAskedForThenTheirAnswersCrashNothing() {
        users("1380820060", 1)
        // Every list asks while the server holds its answers; the screen is left, then the answers come.
        Backend.stalled {
            // Built directly, not from the circle tab, so the only requests counted are the six
            // lists' own.
            val controller = Robolectric.buildActivity(MessageActivity::class.java).setup()
            val calls = OkGo.getInstance().okHttpClient.dispatcher()
            assertEquals(6, calls.runningCallsCount() + calls.queuedCallsCount())
            // The screen is destroyed while all six answers are still held.
            controller.pause().stop().destroy()
        }
        // Waits until OkHttp has no running calls, then idles the looper, so every late answer
        // reaches its callback; the test passes if none of them throws.
        Backend.settle()
    }

    @Test
    fun aFailedRefreshLeavesNoRowOnScreenThatItsListLost() {
        users("1380820070", 1)
        val activity = openFromCircle().get()
        // The five lists that each got one seeded row; the empty MsgMbFragment is left out.
        val pages = listOf(activity.page<MsgPlFragment>(), activity.page<MsgGzFragment>(), activity.page<MsgXhFragment>(),
            activity.page<MsgYyFragment>(), activity.page<MsgDhFragment>())
        Backend.waitFor { pages.all { it.rows().size == 1 } }
        // Offline: each refresh fails.
        Backend.offline {
            val smart = pages.map { it.findViewById<SmartRefreshLayout>(R.id.smart).apply { autoRefresh() } }
            // Every refresh targets a port where nothing answers, and the wait ends once all five
            // stop refreshing; BASE_URL is restored when offline returns.
            Backend.waitFor { smart.none { it.isRefreshing } }
        }
        // A failed refresh must leave no stale row, so each recycler has zero children.
        assertEquals(listOf(0, 0, 0, 0, 0), pages.map { it.findViewById<RecyclerView>(R.id.recycler).childCount })
    }
}
