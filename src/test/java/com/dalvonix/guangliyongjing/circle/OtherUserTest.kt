/*
 * Drives another user's profile page and a post's like list in Robolectric against Backend, using
 * accounts created by signing in distinct phone numbers. Each test signs in several accounts in
 * turn, and MyApplication.getUserId(app) returns the id of whichever signed in last, so ids are
 * read right after the matching signIn. swimmer gives an account a post by uploading two 50 m laps
 * dated today. The first test runs from likes to follow, swim history and blacklist; the second
 * checks a refused follow and an unfollow that needs a dialog's confirmation.
 */
package com.dalvonix.guangliyongjing.circle

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.ui.activity.circle.CircleDetail2Activity
import com.dalvonix.guangliyongjing.ui.activity.circle.GiveLikeListActivity
import com.dalvonix.guangliyongjing.ui.activity.circle.OtherInfoActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.MySwimHistoryActivity
import com.github.mikephil.charting.charts.BarChart
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class OtherUserTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        Backend.server
    }

    /**
     * Returns the token with the id read right after signIn, before another account can change it;
     * the lap date is today in yy-MM-dd form, which puts the 100 m on today's bar of the weekly
     * chart checked below.
     */
    private fun swimmer(phone: String): Pair<String, String> {
        val token = Backend.signIn(app, phone)
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("yy-MM-dd"))
        Backend.call("swim/upload", swims("[" + lap("LAP", "FR自由泳", 1, 50, "00:50:00", 30, 0, today) + "," +
                lap("LAP", "FR自由泳", 2, 50, "00:50:00", 30, 0, today) + "]"), token)
        return token to MyApplication.getUserId(app)
    }

    /** OtherInfoActivity as the circle list opens it from a poster's head. */
    private fun page(userId: String) = Robolectric.buildActivity(OtherInfoActivity::class.java,
        Intent(app, OtherInfoActivity::class.java).putExtra("id", userId)).setup().get()

    @Test
    fun whoLikedIsListedAndAnotherUsersPageFollowsAndBlacklists() {
        val (other, otherId) = swimmer("8105000001")
        val postId = postsOf(other)[0].get("id").asString
        val fan = Backend.signIn(app, "8105000002")
        val fanId = MyApplication.getUserId(app)
        Backend.call("circle/like", """{"id":"$postId"}""", fan)
        val me = Backend.signIn(app, "8105000003")
        Backend.call("circle/like", """{"id":"$postId"}""", me)

        // Share tapped before the post's detail has come: there is nothing to share yet.
        val post = Backend.stalled {
            Robolectric.buildActivity(CircleDetail2Activity::class.java, Intent(app, CircleDetail2Activity::class.java)
                .putExtra("type_name", "叠绕模式").putExtra("id", postId).putExtra("type", "attention")).setup().get()
                .also { click(it.findViewById(R.id.llShare)) }
        }
        assertNull(shadowOf(post).nextStartedActivity)
        // The fan and me liked the post, in that order, so the page must count 2 before its like
        // count is tapped.
        Backend.waitFor { post.likeNum == 2 }
        click(post.findViewById(R.id.tvLike))
        val likes = Robolectric.buildActivity(GiveLikeListActivity::class.java, shadowOf(post).nextStartedActivity).setup().get()
        val rows = likes.findViewById<RecyclerView>(R.id.recycler)
        Backend.waitFor { rows.adapter!!.itemCount == 2 }
        // The later like comes first: MyApplication.getUserId(app) now gives me's id, since me
        // signed in last, and the fan's row follows; rows not starting with Swimmer are ignored.
        assertEquals(listOf("Swimmer" + MyApplication.getUserId(app), "Swimmer$fanId"),
            texts(rows).filter { it.startsWith("Swimmer") })
        // Pulled to refresh and scrolled before the answer comes.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 480, 1)
        likes.findViewById<SmartRefreshLayout>(R.id.smart).autoRefresh()
        rows.scrollBy(0, 500)
        Backend.waitFor { rows.adapter!!.itemCount == 2 }

        val profile = page(otherId)
        fun shown(id: Int) = profile.findViewById<TextView>(id).text.toString()
        Backend.waitFor { shown(R.id.tvName) == "Swimmer$otherId" }
        assertEquals("100m", shown(R.id.tvWeekLength))
        assertEquals("1", shown(R.id.tvTj))
        val week = profile.findViewById<BarChart>(R.id.chart1).data.getDataSetByIndex(0)
        assertEquals(7, week.entryCount)
        // The week has 7 entries, Monday first: dayOfWeek.value runs 1 (Monday) to 7 (Sunday), so
        // minus one gives index 0 to 6, and today's entry must hold the 100 m uploaded.
        assertEquals(100f, week.getEntryForIndex(LocalDate.now().dayOfWeek.value - 1).y)
        assertEquals(app.getString(R.string.en_tips_55), shown(R.id.btnSubmit))
        click(profile.findViewById(R.id.btnSubmit))
        Backend.waitFor { shown(R.id.btnSubmit) == app.getString(R.string.en_tips_289) }
        assertEquals(1, Backend.call("follow/list", """{"type":"1"}""", me).getAsJsonObject("data").get("total").asInt)

        click(profile.findViewById(R.id.cvYy))
        val posts = shadowOf(profile).nextStartedActivity
        assertEquals(MySwimHistoryActivity::class.java.name, posts.component!!.className)
        assertEquals(otherId, posts.getStringExtra("id"))

        // The menu opens from the last ImageButton in the top bar; the dialog's tvBlack blacklists
        // the poster and closes the profile, then blacklist/list, fetched with get = true, must
        // list the poster first.
        click(lastImageButton(profile.findViewById(R.id.topBar))!!)
        click(dialogView(R.id.tvBlack))
        Backend.waitFor { profile.isFinishing }
        val black = Backend.call("blacklist/list", "{}", me, get = true).getAsJsonObject("data").getAsJsonArray("data")
        assertEquals(otherId, black[0].asJsonObject.get("uid").asString)
    }

    @Test
    fun followRefusedByTheOtherSideLeavesTheButtonAndUnfollowAsksFirst() {
        val (other, otherId) = swimmer("8105000011")
        val me = Backend.signIn(app, "8105000012")
        // MyApplication.getUserId(app) is me's id here, as me signed in on the line before; the
        // poster blacklists me with its own token.
        Backend.call("blacklist/add", """{"user_id":"${MyApplication.getUserId(app)}"}""", other)
        var profile = page(otherId)
        Backend.waitFor { profile.findViewById<TextView>(R.id.tvName).text.isNotEmpty() }
        click(profile.findViewById(R.id.btnSubmit))
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "无法关注该用户" }
        assertEquals(app.getString(R.string.en_tips_55), profile.findViewById<TextView>(R.id.btnSubmit).text.toString())

        Backend.call("blacklist/remove", """{"user_id":"${MyApplication.getUserId(app)}"}""", other)
        Backend.call("follow", """{"user_id":"$otherId"}""", me)
        profile = page(otherId)
        Backend.waitFor { profile.findViewById<TextView>(R.id.btnSubmit).text == app.getString(R.string.en_tips_289) }
        // The first tap is cancelled and must change nothing; only the second, confirmed,
        // unfollows and closes the page, after which me follows nobody.
        click(profile.findViewById(R.id.btnSubmit))
        click(dialogView(R.id.tvCancel))
        click(profile.findViewById(R.id.btnSubmit))
        click(dialogView(R.id.tvConfirm))
        Backend.waitFor { profile.isFinishing }
        assertEquals(0, Backend.call("follow/list", """{"type":"1"}""", me).getAsJsonObject("data").get("total").asInt)
    }

    /**
     * Searches depth-first from the last child back to the first and returns the first ImageButton
     * found in a subtree; a view comes back itself only if nothing below matched and it is an
     * ImageButton. A tree with no ImageButton gives null, which the caller's !! turns into a test
     * failure.
     */
    private fun lastImageButton(v: View): View? =
        (v as? ViewGroup)?.let { g -> (g.childCount - 1 downTo 0).firstNotNullOfOrNull { lastImageButton(g.getChildAt(it)) } }
            ?: v.takeIf { it is ImageButton }
}
