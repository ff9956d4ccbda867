/*
 * Drives the fans-and-follows screen against the test backend, with Robolectric standing in for
 * the device. Each test first creates users and follow links through Backend.call. It then opens
 * FansAndAttentionActivity and reads the list rows of its two pages. It clicks buttons on those
 * rows, waits with Backend.waitFor until the rows reflect the change, and checks the server's
 * follow list. The last user signed in is the account the screen is opened for, so sign-in order
 * matters in each test.
 */
package com.dalvonix.guangliyongjing.social

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.support.page
import com.dalvonix.guangliyongjing.support.rows
import com.dalvonix.guangliyongjing.ui.activity.mine.FansAndAttentionActivity
import com.dalvonix.guangliyongjing.ui.fragment.fans.AttentionFragment
import com.dalvonix.guangliyongjing.ui.fragment.fans.FansFragment
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2000dp")
class FansAndAttentionTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Reads Backend.server only for the effect of accessing it, before any sign-in or call in
        // the test.
        Backend.server
    }

    private fun user(phone: String, nickname: String): Pair<String, String> {
        // Signing in also changes the current user, so MyApplication.getUserId below returns this
        // phone's account.
        val token = Backend.signIn(app, phone)
        Backend.call("user/detail", """{"user_nickname":"$nickname"}""", token)
        // Returns the token and the user id of the account just signed in.
        return token to MyApplication.getUserId(app)
    }

    /** The screen as the mine tab's fans entry opens it, with the counts it shows. */
    private fun open(attention: String, fans: String): FansAndAttentionActivity {
        // The counts go in as string extras, and the tab titles are checked against them.
        val intent = Intent(app, FansAndAttentionActivity::class.java).putExtra("attention", attention).putExtra("fans", fans)
        return Robolectric.buildActivity(FansAndAttentionActivity::class.java, intent).setup().get()
    }

    /**
     * Reads the text of view id in the row at index i of this page's list; throws if the list has
     * fewer rows.
     */
    private fun View.row(i: Int, id: Int) = rows()[i].findViewById<TextView>(id).text.toString()

    /**
     * Asks the server for this token's type "1" list and keeps only the user ids, in the order the
     * server returns them.
     */
    private fun follows(token: String) = Backend.call("follow/list", """{"type":"1"}""", token)
        .getAsJsonObject("data").getAsJsonArray("data").map { it.asJsonObject.get("user_id").asString }

    private fun confirm() {
        // Lets the click's dialog be shown before the latest dialog is looked up, otherwise none
        // or an older one would be found.
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
    }

    @Test
    fun fanFollowedBackAndUnfollowedAndFollowedUserDropped() {
        val (fanToken, fan) = user("13808200021", "Carp8b")
        val (_, idol) = user("13808200022", "Tuna8b")
        // Signed in last, so the screen opens as this user.
        val (me, myId) = user("13808200020", "Me8b")
        Backend.call("follow", """{"user_id":"$myId"}""", fanToken)
        Backend.call("follow", """{"user_id":"$idol"}""", me)
        val activity = open("1", "1")
        val tabs = activity.findViewById<TabLayout>(R.id.tab)
        assertEquals(listOf("Following 1", "Fans 1"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        val fans = activity.page<FansFragment>()
        val attention = activity.page<AttentionFragment>()
        // The two pages load on their own, so the test waits for both before reading any row.
        Backend.waitFor { fans.rows().size == 1 && attention.rows().size == 1 }
        assertEquals("Carp8b", fans.row(0, R.id.tvUserName))
        assertEquals("Tuna8b", attention.row(0, R.id.tvUserName))

        // Follow back, then unfollow after confirming.
        assertEquals(activity.getString(R.string.en_tips_294), fans.row(0, R.id.tvSubmit))
        fans.rows()[0].findViewById<View>(R.id.tvSubmit).performClick()
        Backend.waitFor { fans.row(0, R.id.tvSubmit) == activity.getString(R.string.en_tips_293) }
        // The follow of idol was made first, so it is expected first, and the fan is added after
        // it.
        assertEquals(listOf(idol, fan), follows(me))
        fans.rows()[0].findViewById<View>(R.id.tvSubmit).performClick()
        // Unfollowing asks for confirmation first, and nothing changes on the server until
        // tvConfirm is pressed.
        confirm()
        Backend.waitFor { fans.row(0, R.id.tvSubmit) == activity.getString(R.string.en_tips_294) }
        assertEquals(listOf(idol), follows(me))

        // Unfollowing from my follows removes the row.
        attention.rows()[0].findViewById<View>(R.id.tvSubmit).performClick()
        confirm()
        Backend.waitFor { attention.rows().isEmpty() }
        // The text is compared exactly, so any change to the toast's wording breaks this check.
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<String>(), follows(me))
    }

    @Test
    fun fansPageByPageRefreshAndCancelledUnfollow() {
        val (_, myId) = user("13808200030", "Star8b")
        // Phones run 13808200101 to 13808200111, and nicknames run Fan8b1 to Fan8b11.
        val tokens = (1..11).map { user("138082001%02d".format(it), "Fan8b$it").first }
        tokens.forEach { Backend.call("follow", """{"user_id":"$myId"}""", it) }
        // Still the last fan signed in (Fan8b11), read before signing back in as the star.
        val lastFan = MyApplication.getUserId(app)
        // Signs in again as the star so the screen is opened for that account.
        val me = Backend.signIn(app, "13808200030")
        Backend.call("follow", """{"user_id":"$lastFan"}""", me)
        val activity = open("1", "11")
        val fans = activity.page<FansFragment>()
        val attention = activity.page<AttentionFragment>()
        // Only 10 of the 11 fans are expected on the first page, so the test relies on a page size
        // of 10.
        Backend.waitFor { fans.rows().size == 10 && attention.rows().size == 1 }
        // A load-more that fails stops its spinner, and the next one asks for the same page.
        val smart = fans.findViewById<SmartRefreshLayout>(R.id.smart)
        // The load-more starts while the backend is offline, so its request fails.
        Backend.offline { smart.autoLoadMore() }
        Backend.waitFor { !smart.isLoading }
        // A second load-more must still bring row 11, which shows the failed attempt left the page
        // position unchanged.
        smart.autoLoadMore()
        Backend.waitFor { fans.rows().size == 11 }
        assertEquals("Fan8b11", fans.row(10, R.id.tvUserName))

        // A cancelled confirmation keeps the follow; a refresh shows the server's list again.
        attention.rows()[0].findViewById<View>(R.id.tvSubmit).performClick()
        ShadowLooper.idleMainLooper()
        // Presses tvCancel instead of tvConfirm, and the follow count stays at one.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCancel).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, follows(me).size)
        // The first fan sends another follow request, after which the refreshed list is checked.
        Backend.call("follow", """{"user_id":"$myId"}""", tokens[0])
        fans.findViewById<SmartRefreshLayout>(R.id.smart).autoRefresh()
        // After the refresh the page is expected back at 10 rows, starting with Fan8b2.
        Backend.waitFor { fans.rows().size == 10 && fans.row(0, R.id.tvUserName) == "Fan8b2" }
    }

    @Test
    fun leavingBeforeTheListsArriveIsSafe() {
        Backend.signIn(app, "13808200040")
        // The whole lifecycle runs inside Backend.stalled, so the screen is destroyed before its
        // list requests can finish.
        Backend.stalled { Robolectric.buildActivity(FansAndAttentionActivity::class.java).setup().pause().stop().destroy() }
        // There are no assertions, so the test fails only if something throws while the
        // outstanding work is let through here.
        Backend.settle()
    }
}
