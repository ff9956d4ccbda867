/*
 * Drives the find-friend screen, reached from MainActivity's find button, against the test backend
 * with Robolectric. Contacts is a fake contacts provider registered under the contacts authority.
 * Its shared row list is filled by each test before the screen opens. The screen has several
 * pages: recommended users, matches from the phone book and a third page that is only fetched.
 * Tests search, follow from rows and check the server's follow list. They also cover the empty
 * state and refusing the contacts permission through the permission library's activity.
 */
package com.dalvonix.guangliyongjing.social

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.MainActivity
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.support.page
import com.dalvonix.guangliyongjing.support.rows
import com.dalvonix.guangliyongjing.ui.activity.circle.FindFriendActivity
import com.dalvonix.guangliyongjing.ui.fragment.find.FindLxrFragment
import com.dalvonix.guangliyongjing.ui.fragment.find.FindTjFragment
import com.dalvonix.guangliyongjing.ui.fragment.find.FindWxFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yanzhenjie.permission.PermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2000dp")
class FindFriendTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The phone book as the contacts provider serves it: name and number rows. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        // Ignores the projection, selection and sort order and returns every stored row with only
        // a display-name column and a number column.
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER)).apply { rows.forEach { addRow(it) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        // The companion list outlives each test instance, so setUp clears it before the test adds
        // its own rows.
        companion object { val rows = mutableListOf<Array<String>>() }
    }

    @Before
    fun setUp() {
        Backend.server
        // Registered under the contacts authority, so the app's phone-book queries reach this
        // provider.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        Contacts.rows.clear()
    }

    private fun user(phone: String, nickname: String): String {
        val token = Backend.signIn(app, phone)
        Backend.call("user/detail", """{"user_nickname":"$nickname"}""", token)
        return MyApplication.getUserId(app)
    }

    /** Circle tab, then the find button, as the user goes. */
    private fun openFromCircle(): FindFriendActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // Drains every activity MainActivity started while launching, so the next started activity
        // can only come from the find click.
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.findViewById<View>(R.id.ivFind).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // Fails early if the find button opens anything other than FindFriendActivity.
        assertEquals(FindFriendActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(FindFriendActivity::class.java, intent).setup().get()
    }

    /**
     * Collects the tvName text of every row on this page, in list order.
     */
    private fun View.names() = rows().map { it.findViewById<TextView>(R.id.tvName).text.toString() }

    private fun search(activity: FindFriendActivity, keyword: String) {
        activity.findViewById<EditText>(R.id.etSearch).setText(keyword)
        activity.findViewById<View>(R.id.tvSearch).performClick()
    }

    private fun follows(token: String) = Backend.call("follow/list", """{"type":"1"}""", token)
        .getAsJsonObject("data").getAsJsonArray("data").map { it.asJsonObject.get("user_id").asString }

    @Test
    fun recommendedAndContactUsersFoundAndFollowed() {
        val pike = user("13808200011", "PikeFind8")
        val perch = user("13808200012", "PerchFind8")
        val me = Backend.signIn(app, "13808200010")
        // Stored with a dash and a space, yet Pike is expected as a match for 13808200011, so the
        // lookup has to ignore that formatting.
        Contacts.rows += arrayOf("Pike", "138-0820 0011")
        // This number belongs to no account, so it must not appear in the contacts page.
        Contacts.rows += arrayOf("Stranger", "13999999999")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val activity = openFromCircle()
        val tj = activity.page<FindTjFragment>()
        val lxr = activity.page<FindLxrFragment>()
        Backend.waitFor { lxr.rows().isNotEmpty() && tj.rows().isNotEmpty() }
        assertEquals(listOf("PikeFind8"), lxr.names())
        // Only checks that the third page can be obtained, and nothing is asserted on it.
        activity.page<FindWxFragment>()

        search(activity, "Find8")
        // Both nicknames contain "Find8", and they are expected in the order Pike then Perch.
        Backend.waitFor { tj.names() == listOf("PikeFind8", "PerchFind8") }
        val perchRow = tj.rows()[1].findViewById<TextView>(R.id.btnSubmit)
        assertEquals(activity.getString(R.string.en_tips_55), perchRow.text.toString())
        perchRow.performClick()
        // Waits for the server and the row's button label, since the label only changes after the
        // request succeeds.
        Backend.waitFor { follows(me).contains(perch) && tj.rows()[1].findViewById<TextView>(R.id.btnSubmit).text == activity.getString(R.string.en_tips_289) }
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast())

        lxr.rows()[0].findViewById<View>(R.id.btnSubmit).performClick()
        // Perch was followed first, so it comes before Pike in the server's list.
        Backend.waitFor { follows(me) == listOf(perch, pike) }
    }

    @Test
    fun contactsPageEmptyStateAndRefusedPermission() {
        user("13808200013", "Roach8b")
        user("13808200015", "Rudd8b")
        Backend.signIn(app, "13808200014")
        Contacts.rows += arrayOf("Roach", "13808200013")
        Contacts.rows += arrayOf("Rudd", "13808200015")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        var activity = openFromCircle()
        val lxr = activity.page<FindLxrFragment>()
        // Both phone-book numbers belong to accounts, so both rows are expected.
        Backend.waitFor { lxr.rows().size == 2 }
        // Pulled to refresh and scrolled before the answer comes.
        val list = lxr.findViewById<RecyclerView>(R.id.recycler)
        // Lays the list out at 480 by 1 pixel, so scrolling by 500 moves past rows while the
        // refresh is still pending.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1)
        lxr.findViewById<SmartRefreshLayout>(R.id.smart).autoRefresh()
        list.scrollBy(0, 500)
        // After the refresh the adapter must hold exactly 2 items again, with no rows added twice.
        Backend.waitFor { list.adapter!!.itemCount == 2 }
        search(activity, "nobody-matches")
        // A search matching nobody shows ivEmpty and hides the refresh layout, as asserted next.
        Backend.waitFor { lxr.findViewById<View>(R.id.ivEmpty).visibility == View.VISIBLE }
        assertEquals(View.GONE, lxr.findViewById<View>(R.id.smart).visibility)

        // Contacts refused in the system's dialog: no list, and the user is asked for the permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS)
        activity = openFromCircle()
        ShadowLooper.idleMainLooper()
        var dialog: PermissionActivity? = null
        // Goes through every started activity and keeps the last PermissionActivity among them,
        // which is the permission library's request screen.
        while (true) {
            val ask = shadowOf(activity).nextStartedActivity ?: break
            if (ask.component?.className == PermissionActivity::class.java.name)
                dialog = Robolectric.buildActivity(PermissionActivity::class.java, ask).setup().get()
        }
        // Sends the denial to that request screen with request code 1, as the system dialog would.
        dialog!!.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_DENIED))
        // The toast that asks for the permission must be the latest one shown.
        assertEquals(activity.getString(R.string.en_tips_283), ShadowToast.getTextOfLatestToast())
        // With the permission refused, the contacts page stays empty.
        assertTrue(activity.page<FindLxrFragment>().rows().isEmpty())
    }

    @Test
    fun leavingBeforeTheListsArriveIsSafe() {
        Backend.signIn(app, "13808200016")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Destroys the screen inside Backend.stalled, before its list requests can finish.
        Backend.stalled { Robolectric.buildActivity(FindFriendActivity::class.java).setup().pause().stop().destroy() }
        // Has no assertions, and fails only if letting the outstanding work through after destroy
        // throws.
        Backend.settle()
    }
}
