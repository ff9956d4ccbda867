/*
 * Checks the report screen against the test server. open() starts ReportActivity with the reported
 * user's id, pick() answers the photo picker as if files had been chosen and returns how many
 * photos the picker was allowed, and submit() clicks the submit button found by its text. One test
 * follows a report with a reason, text and one picture through to the record the server keeps. The
 * other checks that a reason is required and that the picture count stays within six.
 */
package com.dalvonix.guangliyongjing.social

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.ui.activity.circle.ReportActivity
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2000dp")
class ReportTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.server
        // Granted up front so tapping the add tile goes straight to the picker without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** The report screen as OtherInfoActivity's menu opens it. */
    private fun open(reported: String): ReportActivity {
        val intent = Intent(app, ReportActivity::class.java).putExtra("id", reported)
        val activity = Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Depth-first search of the view tree; returns the first TextView whose text matches exactly,
     * or null if there is none.
     */
    private fun View.byText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).byText(text) }
        else -> null
    }

    private fun submit(activity: Activity) {
        // The !! fails the test at once if no view shows the submit text.
        activity.window.decorView.byText(activity.getString(R.string.en_tips_14))!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Taps the "add" tile and answers the picker with [files]; returns the count the picker was allowed. */
    private fun pick(activity: ReportActivity, vararg files: File): Int {
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = recycler.adapter!!
        // Treats the adapter's last position as the add tile; this holds only while fewer than six
        // photos are shown.
        recycler.findViewHolderForAdapterPosition(adapter.itemCount - 1)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EasyPhotosActivity::class.java.name, started.intent.component!!.className)
        val photos = ArrayList(files.map { Photo(it.name, Uri.fromFile(it), it.path) })
        // Delivers the files as the picker's RESULT_OK result, as if the user had chosen them.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos))
        ShadowLooper.idleMainLooper()
        // Returns -1 if the intent carried no count extra.
        return started.intent.getIntExtra(EasyPhotosActivity.EXTRA_COUNT, -1)
    }

    @Test
    fun reportWithReasonTextAndPicturesIsStoredByTheServer() {
        Backend.signIn(app, "13808200001")
        // The second account's id becomes the reported user; the third account is the reporter and
        // stays as the app's stored login.
        Backend.signIn(app, "13808200002")
        val reported = MyApplication.getUserId(app)
        Backend.signIn(app, "13808200003")
        val activity = open(reported)

        activity.findViewById<View>(R.id.radioType3).performClick()
        activity.findViewById<EditText>(R.id.etContent).setText("spam in comments")
        // "spam in comments" is 16 characters long, so the counter reads 16 out of the 200
        // allowed.
        assertEquals("16/200", activity.findViewById<TextView>(R.id.tvNum).text.toString())
        val bytes = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        val picture = File(app.cacheDir, "shot.png").apply { writeBytes(bytes) }
        // With no photos picked yet the picker may return all 6; one file comes back, so the
        // counter reads 1/6.
        assertEquals(6, pick(activity, picture))
        assertEquals("1/6", activity.findViewById<TextView>(R.id.tvImgNum).text.toString())

        submit(activity)
        Backend.waitFor { activity.isFinishing }
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast())
        val report = Backend.server.reports().last()
        assertEquals(reported, report["user_id"])
        assertEquals("涉证敏感", report["reason"])
        assertEquals("spam in comments", report["content"])
        val thumb = report["thumb"] as String
        // A single picture means there is no comma, so thumb is one URL whose download must equal
        // the bytes written to the file.
        assertFalse(thumb.contains(","))
        assertArrayEquals(bytes, URL(thumb).readBytes())
    }

    @Test
    fun reportNeedsAReasonAndPicturesStayWithinSix() {
        Backend.signIn(app, "13808200004")
        val activity = open("1")
        // Counts reports already stored by the shared server, so the refusal below can be checked
        // as adding none.
        val before = Backend.server.reports().size

        // No reason chosen: refused before anything is sent.
        activity.findViewById<EditText>(R.id.etContent).setText("text alone")
        submit(activity)
        // The toast must be en_tips_292, the screen must stay open, and no report may reach the
        // server.
        assertEquals(activity.getString(R.string.en_tips_292), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertEquals(before, Backend.server.reports().size)

        // Four picked leave two slots; six picked open no picker; a deleted one frees a slot.
        val files = (1..6).map { File(app.cacheDir, "p$it.jpg").apply { writeText("p$it") } }
        assertEquals(6, pick(activity, *files.take(4).toTypedArray()))
        // After 4 picks only 6 minus 4, that is 2, remain.
        assertEquals(2, pick(activity, *files.drop(4).toTypedArray()))
        assertEquals("6/6", activity.findViewById<TextView>(R.id.tvImgNum).text.toString())
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // With six photos there may be no tile at position 6, hence the safe call; either way no
        // picker must start.
        recycler.findViewHolderForAdapterPosition(6)?.itemView?.performClick()
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rlDelete).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("5/6", activity.findViewById<TextView>(R.id.tvImgNum).text.toString())
        // Deleting one photo brings the count to 5, so the picker is allowed exactly 1 more.
        assertEquals(1, pick(activity, files[0]))
    }
}
