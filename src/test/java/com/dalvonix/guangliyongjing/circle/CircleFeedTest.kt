/*
 * Drives the circle tab of MainActivity against Backend. Each test seeds users, swims, follows and
 * likes through Backend.call, then builds activities, clicks through Robolectric and waits until
 * lists reach a count. The top-level helpers build upload JSON, lay views out so rows bind, read
 * the latest dialog, and click with the main looper drained; CirclePostTest in the same package
 * uses them too. A getUserId read right after signIn gives the user just signed in.
 */
package com.dalvonix.guangliyongjing.circle

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.MainActivity
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.ui.activity.circle.CircleDetail1Activity
import com.dalvonix.guangliyongjing.ui.activity.circle.CircleDetail2Activity
import com.dalvonix.guangliyongjing.ui.activity.circle.OtherInfoActivity
import com.dalvonix.guangliyongjing.ui.fragment.CircleFragment
import com.dalvonix.guangliyongjing.ui.fragment.circle.CircleAttentionFragment
import com.dalvonix.guangliyongjing.ui.fragment.circle.CircleMineFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.greenrobot.eventbus.EventBus
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Swims as the goggles' upload sends them (DeviceFragment.processingData): one group of laps a swim. */
internal fun swims(vararg groups: String) = com.google.gson.Gson().toJson(mapOf("info" to "[" + groups.joinToString(",") + "]", "deviceMac" to "AA:BB:CC:00:00:01", "deviceName" to "goggles"))

/**
 * Builds one lap as a JSON object with every number sent as a string. Day 3 makes date "24-06-03",
 * and swimTime puts two spaces before the time, as in "24-06-03  08:00:00".
 */
internal fun lap(type: String, post: String, number: Int, length: Int, time: String, strokes: Int, day: Int, date: String = "24-06-%02d".format(day)) =
    """{"type":"$type","length":"$length","unit":"m","post":"$post","number":"$number","time":"$time","strokeNum":"$strokes","swimTime":"$date  08:00:00"}"""

/** The texts shown under [root], laid out on a tall screen so every row of its lists is bound. */
internal fun texts(root: View): List<String> {
    // Exact specs of 1080 by 20000 give lists room to bind every row before the walk. Without this
    // layout pass a RecyclerView would hold no child views to read.
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 20000)
    fun walk(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        // Blank texts are kept, so callers can match whole entries.
        v is TextView -> listOf(v.text.toString())
        v is android.view.ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
        else -> emptyList()
    }
    return walk(root)
}

/** The swims of [token]'s user, newest first, as the server holds them. */
internal fun postsOf(token: String): List<JsonObject> =
    Backend.call("swim/list", "{}", token).getAsJsonObject("data").getAsJsonArray("data").map { it.asJsonObject }

/**
 * Looks in the most recently shown dialog; with no dialog shown this throws.
 */
internal fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

internal fun click(view: View) {
    view.performClick()
    // Draining the looper makes the dialogs, toasts and started activities from the click exist
    // before the next line runs.
    ShadowLooper.idleMainLooper()
}

@RunWith(RobolectricTestRunner::class)
class CircleFeedTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        // Reads Backend.server before anything else in each test.
        Backend.server
    }

    private fun <T : Fragment> page(main: FragmentActivity, type: Class<T>): T {
        // Idling first lets pending fragment transactions commit. Either first call throws if
        // CircleFragment or the wanted child page is missing.
        ShadowLooper.idleMainLooper()
        val circle = main.supportFragmentManager.fragments.first { it is CircleFragment }
        return type.cast(circle.childFragmentManager.fragments.first { type.isInstance(it) })!!
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Lays the list out at 480 by 4000 so the holder at position is bound; the !! fails for a
        // row that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun followedFeedPagesInLikesFromTheListAndOpensEachKindOfPost() {
        // signIn returns the token, and the next line reads the id of the user just signed in.
        val other = Backend.signIn(app, "8101000001")
        val otherId = MyApplication.getUserId(app)
        // These are eleven lap swims on days 1 to 11, timed 01:01:00 to 01:11:00. Each goes into
        // its own group below, so with the open water swim on day 20 the author has 12 swims.
        val laps = (1..11).map { lap("LAP", "FR自由泳", 1, 50, "01:%02d:00".format(it), 30, it) }
        Backend.call("swim/upload", swims(*laps.map { "[$it]" }.toTypedArray(), "[" + lap("Open water swim", "MX混合泳", 1, 0, "20:00:00", 300, 20) + "]"), other)
        val me = Backend.signIn(app, "8101000002")
        Backend.call("follow", """{"user_id":"$otherId"}""", me)

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val feed = page(main, CircleAttentionFragment::class.java)
        val list = feed.requireView().findViewById<RecyclerView>(R.id.recyclerCircle)
        // The first page holds 10 of the 12 swims.
        Backend.waitFor { list.adapter!!.itemCount == 10 }
        // The newest swim first: the open water one, then the lap swims by day.
        assertEquals("Swimmer$otherId", row(list, 0).findViewById<TextView>(R.id.tvName).text.toString())
        // The open water time 20:00:00 is shown as 00:20:00.
        assertEquals("00:20:00", row(list, 0).findViewById<TextView>(R.id.tvTime).text.toString())
        val smart = feed.requireView().findViewById<SmartRefreshLayout>(R.id.smart)
        // The first load-more brings the last 2 swims; the second finds none, so the count stays
        // at 12.
        repeat(2) { smart.autoLoadMore(); Backend.waitFor { !smart.isLoading } }
        assertEquals(12, list.adapter!!.itemCount)

        // A lap swim reads as the lap mode does on its own screen.
        assertEquals(app.getString(R.string.en_tips_197), row(list, 1).findViewById<TextView>(R.id.tvVal1).text.toString())
        click(row(list, 1).findViewById(R.id.llLike))
        Backend.waitFor { row(list, 1).findViewById<TextView>(R.id.tvScNumItemC).text.toString() == "1" }
        // postsOf is newest first, so index 1 is the day 11 lap swim shown in row 1.
        val liked = postsOf(other)[1]
        assertEquals(1, liked.get("like_number").asInt)
        // The server's detail, read with my token, now reports the like.
        assertEquals(1, Backend.call("swim/detail", """{"id":"${liked.get("id").asString}"}""", me).getAsJsonObject("data").get("is_like").asInt)

        click(row(list, 0))
        var next: Intent = shadowOf(main).nextStartedActivity
        // The open water row opens CircleDetail1Activity with the post id and the author's id; the
        // lap row below opens CircleDetail2Activity instead.
        assertEquals(CircleDetail1Activity::class.java.name, next.component!!.className)
        assertEquals(postsOf(other)[0].get("id").asString, next.getStringExtra("id"))
        assertEquals(otherId, next.getStringExtra("userId"))
        click(row(list, 1))
        next = shadowOf(main).nextStartedActivity
        assertEquals(CircleDetail2Activity::class.java.name, next.component!!.className)
        assertEquals(liked.get("id").asString, next.getStringExtra("id"))

        // Back from following someone after opening a post below the third row: the posts stay.
        click(row(list, 3))
        // The second value of Backend.login serves as the profile's user id.
        val profile = Robolectric.buildActivity(OtherInfoActivity::class.java,
            Intent(app, OtherInfoActivity::class.java).putExtra("id", Backend.login("8101000005").second)).setup().get()
        Backend.waitFor { profile.findViewById<TextView>(R.id.tvName).text.isNotEmpty() }
        click(profile.findViewById(R.id.btnSubmit))
        // Following sets the shared MyApplication.isRefreshTj flag. Pause and resume let the feed
        // react to it, and the flag is cleared afterwards so later tests start without it.
        Backend.waitFor { MyApplication.isRefreshTj }
        controller.pause().resume()
        MyApplication.isRefreshTj = false
        // The 12 loaded posts remain; the feed does not fall back to its first page.
        assertEquals(12, list.adapter!!.itemCount)
        // An unfollow elsewhere reloads the followed posts from their first page.
        EventBus.getDefault().post("isRefreshCircle")
        // Posting the "isRefreshCircle" string brings the list back to the first 10.
        Backend.waitFor { list.adapter!!.itemCount == 10 }
    }

    @Test
    fun ownTabShownTwiceStillLoadsItsSecondPage() {
        val me = Backend.signIn(app, "8101000006")
        // Eleven one-lap swims by the same user, on days 1 to 11.
        Backend.call("swim/upload", swims(*(1..11).map { "[" + lap("LAP", "BR蛙泳", 1, 25, "00:40:00", 20, it) + "]" }.toTypedArray()), me)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val circle = main.supportFragmentManager.fragments.first { it is CircleFragment }
        Backend.settle()
        // Each showing asks for the first page again; both answers arrive.
        listOf(1, 0, 1).forEach { circle.requireView().findViewById<TabLayout>(R.id.tab).getTabAt(it)!!.select() }
        Backend.settle()
        val mine = page(main, CircleMineFragment::class.java)
        mine.requireView().findViewById<SmartRefreshLayout>(R.id.smart).autoLoadMore()
        Backend.settle()
        // The count is 10 from the first page plus 1 from the second.
        assertEquals(11, mine.requireView().findViewById<RecyclerView>(R.id.recyclerCircle).adapter!!.itemCount)
    }

    @Test
    fun followingTheOnlyRecommendedUserKeepsTheFeed() {
        val last = Backend.login("8101000007").second
        // This is me. The loop below walks circle/find from page 1 until a page comes back empty
        // and follows every id but last.
        val me = Backend.signIn(app, "8101000008")
        // Everyone else is followed already, so one user is left to recommend.
        generateSequence(1) { it + 1 }.map { Backend.call("circle/find", """{"page":"$it"}""", me).getAsJsonObject("data").getAsJsonArray("data") }
            .takeWhile { it.size() > 0 }.flatten().map { it.asJsonObject.get("id").asString }.filter { it != last }.toList()
            .forEach { Backend.call("follow", """{"user_id":"$it"}""", me) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tiles = page(main, CircleAttentionFragment::class.java).requireView().findViewById<RecyclerView>(R.id.recyclerTj)
        Backend.waitFor { tiles.adapter!!.itemCount == 1 }
        // This follows the only tile. The server then recommends no one, yet the tile list keeps
        // its one entry.
        click(row(tiles, 0).findViewById(R.id.btnSubmit))
        Backend.settle()
        assertEquals(0, Backend.call("circle/recommend", "{}", me).getAsJsonArray("data").size())
        assertEquals(1, tiles.adapter!!.itemCount)
    }

    @Test
    fun ownTabShowsTheEmptyStateThenOwnSwimsWithEditAndDelete() {
        val me = Backend.signIn(app, "8101000003")
        // A like given on a post screen opened elsewhere leaves its state for the lists; the tab starts anyway.
        val other = Backend.signIn(app, "8101000004")
        Backend.call("swim/upload", swims("[" + lap("LAP", "BR蛙泳", 1, 25, "00:40:00", 20, 3) + "]"), other)
        // Signing in again as 8101000003 makes me the current user for the post screen and for
        // MainActivity.
        Backend.signIn(app, "8101000003").let { check(it.isNotEmpty()) }
        val post = Robolectric.buildActivity(CircleDetail2Activity::class.java, Intent(app, CircleDetail2Activity::class.java)
            .putExtra("type_name", "叠绕模式").putExtra("id", postsOf(other)[0].get("id").asString).putExtra("type", "other")).setup().get()
        // Waits for the post's details to load before the like is sent.
        Backend.waitFor { post.detailBean != null }
        click(post.findViewById(R.id.llLike))
        // The like sets MyApplication.isRefreshDz, and the flag is left set as MainActivity
        // starts.
        Backend.waitFor { MyApplication.isRefreshDz }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val circle = main.supportFragmentManager.fragments.first { it is CircleFragment }
        circle.requireView().findViewById<TabLayout>(R.id.tab).getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
        val mine = page(main, CircleMineFragment::class.java)
        val empty = mine.requireView().findViewById<View>(R.id.ivEmpty)
        // A page counter of 2 or more means the answer to the first page was taken. That page was
        // empty, so the empty image shows.
        Backend.waitFor { mine.page >= 2 }
        assertEquals(View.VISIBLE, empty.visibility)

        Backend.call("swim/upload", swims("[" + lap("LAP", "BR蛙泳", 1, 25, "00:40:00", 20, 3) + "]"), me)
        val smart = mine.requireView().findViewById<SmartRefreshLayout>(R.id.smart)
        // Pulling to refresh fetches the newly uploaded swim, which hides the empty image.
        smart.autoRefresh()
        val list = mine.requireView().findViewById<RecyclerView>(R.id.recyclerCircle)
        Backend.waitFor { list.adapter!!.itemCount == 1 }
        assertEquals(View.GONE, empty.visibility)

        // The more menu of one's own swim: edit its text, then delete it.
        click(row(list, 0).findViewById(R.id.rlCircelMoreItemC1))
        // On one's own swim, the menu's tvReport entry opens a text editor. Pressing OK with no
        // text gives toast en_tips_280, and the editor stays the latest dialog.
        click(dialogView(R.id.tvReport))
        click(dialogView(R.id.tvOk))
        assertEquals(app.getString(R.string.en_tips_280), ShadowToast.getTextOfLatestToast())
        dialogView(R.id.edContent).let { (it as EditText).setText("Morning laps") }
        click(dialogView(R.id.tvOk))
        // The server stores the text in time_str, and the row's group name then shows the same
        // text.
        Backend.waitFor { postsOf(me)[0].get("time_str").asString == "Morning laps" }
        Backend.waitFor { row(list, 0).findViewById<TextView>(R.id.tvGroupNameItemC1).text.toString() == "Morning laps" }

        click(row(list, 0).findViewById(R.id.rlCircelMoreItemC1))
        // The first tvDelete opens a confirm dialog, and that dialog's own tvDelete confirms.
        click(dialogView(R.id.tvDelete))
        click(dialogView(R.id.tvDelete))
        Backend.waitFor { list.adapter!!.itemCount == 0 }
        // The server holds no swims for me afterwards.
        assertTrue(postsOf(me).isEmpty())
    }
}
