/*
 * Opens another user's open water post in CircleDetail1Activity as a follower would. The tests
 * check comments, likes, the report and more menus, and the follow button, plus a post opened
 * without its data and one deleted while open. openPost sets the shared otherId, otherToken and
 * postId fields, so each test calls it first, with its own phone prefix so the users differ. The
 * swims, lap, postsOf, texts, dialogView and click helpers come from the package.
 */
package com.dalvonix.guangliyongjing.circle

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.bean.MySwimBean
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.ui.activity.circle.CircleDetail1Activity
import com.dalvonix.guangliyongjing.ui.activity.circle.ReportActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CirclePostTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var otherId: String
    private lateinit var otherToken: String
    private lateinit var postId: String

    @Before
    fun server() {
        Backend.server
    }

    /** Another user's open water swim with one comment, opened from the followed feed by a fresh user. */
    private fun openPost(prefix: String): Pair<String, CircleDetail1Activity> {
        val other = Backend.signIn(app, prefix + "1")
        // The author's token is kept for later actions, such as deleting the swim.
        otherToken = other
        otherId = MyApplication.getUserId(app)
        Backend.call("swim/upload", swims("[" + lap("Open water swim", "MX混合泳", 1, 0, "20:00:00", 300, 1) + "]"), other)
        postId = postsOf(other)[0].get("id").asString
        // The author's own comment is the one the list starts with.
        Backend.call("circle/comment", """{"id":"$postId","content":"First!"}""", other)
        val me = Backend.signIn(app, prefix + "2")
        Backend.call("follow", """{"user_id":"$otherId"}""", me)
        // The extras CircleAttentionFragment puts on a tapped open water row.
        val row = Backend.call("circle/list", """{"page":"1"}""", me).getAsJsonObject("data").getAsJsonArray("data")[0].toString()
        // The row goes through fastjson into MySwimBean.DataBeanX.DataBean and back out as Gson
        // JSON, the form put in the data extra.
        val intent = Intent(app, CircleDetail1Activity::class.java).putExtra("type_name", "开阔水域").putExtra("id", postId)
            .putExtra("userId", otherId).putExtra("type", "attention")
            .putExtra("data", Gson().toJson(JSON.parseObject(row, MySwimBean.DataBeanX.DataBean::class.java)))
        // Returns my token together with the started screen.
        return me to Robolectric.buildActivity(CircleDetail1Activity::class.java, intent).setup().get()
    }

    /**
     * The post's comments as the server holds them, newest first, as the check on "Nice swim"
     * relies on.
     */
    private fun comments(token: String) =
        Backend.call("circle/comments", """{"id":"$postId"}""", token).getAsJsonObject("data").getAsJsonArray("data").map { it.asJsonObject }

    @Test
    fun postListsCommentsTakesANewOneLikesReportsAndUnfollowsItsAuthor() {
        val (me, post) = openPost("810200000")
        // The comment field has a row of its own, the header's texts are white on its navy.
        assertTrue(post.findViewById<View>(R.id.etContent).width > post.window.decorView.width / 2)
        assertEquals(app.getColor(R.color.white), post.findViewById<TextView>(R.id.tv_head_content).currentTextColor)
        val list = post.findViewById<RecyclerView>(R.id.recyclerPl)
        Backend.waitFor { list.adapter!!.itemCount == 1 }
        assertTrue(texts(list).contains("First!"))
        assertEquals(View.GONE, post.findViewById<View>(R.id.tvEmpty).visibility)

        // Tapping the comment bar opens a dialog with an input and an OK button.
        click(post.findViewById(R.id.llContent))
        (dialogView(R.id.et_content) as EditText).setText("Nice swim")
        click(dialogView(R.id.tvOk))
        Backend.waitFor { list.adapter!!.itemCount == 2 }
        assertEquals("Nice swim", comments(me)[0].get("content").asString)
        // The count text is the number followed by the en_tips_126 suffix.
        assertEquals("2" + app.getString(R.string.en_tips_126), post.findViewById<TextView>(R.id.tvCommentNum).text.toString())

        click(post.findViewById(R.id.llLike))
        val likers = post.findViewById<RecyclerView>(R.id.recyclerDz)
        Backend.waitFor { likers.adapter!!.itemCount == 1 }
        assertEquals("1" + app.getString(R.string.en_tips_127), post.findViewById<TextView>(R.id.tvLike).text.toString())
        val likes = Backend.call("circle/likes", """{"id":"$postId"}""", me).getAsJsonObject("data")
        // The one liker on the server is the current user, me.
        assertEquals(MyApplication.getUserId(app), likes.getAsJsonArray("data")[0].asJsonObject.get("user_id").asString)

        click(post.findViewById(R.id.rlMore))
        click(dialogView(R.id.tvReport))
        // Report in the more menu opens ReportActivity with the author's id.
        val report = shadowOf(post).nextStartedActivity
        assertEquals(ReportActivity::class.java.name, report.component!!.className)
        assertEquals(otherId, report.getStringExtra("id"))

        // The header's right-hand text unfollows the author. After confirming, the screen finishes
        // and my follow list is empty.
        click(post.findViewById(R.id.tv_head_content_right))
        click(dialogView(R.id.tvConfirm))
        Backend.waitFor { post.isFinishing }
        assertEquals(0, Backend.call("follow/list", """{"type":"1"}""", me).getAsJsonObject("data").get("total").asInt)
    }

    @Test
    fun emptyCommentIsRefusedAndADeletedSwimIsReported() {
        val (me, post) = openPost("810200001")
        // An own post (as the circle's own tab opens it) offers no follow button.
        val own = Robolectric.buildActivity(CircleDetail1Activity::class.java, Intent(post.intent).putExtra("type", "mine")).setup().get()
        assertEquals("", own.findViewById<TextView>(R.id.tv_head_content_right).text.toString())
        // Opened without the post's data: share has nothing to send, report still names the author.
        val bare = Robolectric.buildActivity(CircleDetail1Activity::class.java, Intent(post.intent).apply { removeExtra("data") }).setup().get()
        // Share with no data only has to get through the click without an error.
        click(bare.findViewById(R.id.llShare))
        click(bare.findViewById(R.id.rlMore))
        click(dialogView(R.id.tvReport))
        // Without the data extra, the report still carries the author's id.
        assertEquals(otherId, shadowOf(bare).nextStartedActivity.getStringExtra("id"))
        Backend.waitFor { post.findViewById<RecyclerView>(R.id.recyclerPl).adapter!!.itemCount == 1 }
        click(post.findViewById(R.id.llContent))
        // Pressing OK with nothing typed gives toast en_tips_299 and adds no comment.
        click(dialogView(R.id.tvOk))
        assertEquals(app.getString(R.string.en_tips_299), ShadowToast.getTextOfLatestToast())
        assertEquals(1, comments(me).size)

        // The author deletes the swim while it is open: a like is refused with the server's word.
        Backend.call("swim/delete", """{"id":"$postId"}""", otherToken)
        click(post.findViewById(R.id.llLike))
        // The toast carries the server's message text as sent, and the like count stays at 0.
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "该记录已删除" }
        assertEquals("0" + app.getString(R.string.en_tips_127), post.findViewById<TextView>(R.id.tvLike).text.toString())
    }
}
