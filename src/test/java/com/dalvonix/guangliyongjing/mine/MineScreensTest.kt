/*
 * Robolectric tests of the mine tab and the screens it leads to: profile editing, settings, push
 * and privacy switches, swim history, statistics and weekly targets. Each test signs in a fresh
 * account and seeds the test server through Backend.call, with swims via swim(), follows, targets
 * and blacklist entries. It then drives the screens and checks both what they show and what the
 * server stored. pick() works the dialog pickers, views and withText find views by text, and
 * Robolectric's shadows supply dialogs, toasts and the activities each screen started.
 * Backend.waitFor covers every answer or save that arrives asynchronously.
 */
package com.dalvonix.guangliyongjing.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalvonix.guangliyongjing.BuildConfig
import com.dalvonix.guangliyongjing.MainActivity
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.ui.activity.circle.CircleDetail2Activity
import com.dalvonix.guangliyongjing.ui.activity.circle.ShareActivity
import com.dalvonix.guangliyongjing.ui.activity.launch.LaunchActivity
import com.dalvonix.guangliyongjing.ui.activity.login.LoginActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.AboutActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.BlacklistActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.ModNameOrEmailActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.PushSetting2Activity
import com.dalvonix.guangliyongjing.ui.activity.mine.PushSettingActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.SetPrivateActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.MySwimHistoryActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.SetTargetActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.SettingActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.StatisticsActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.WeekTargetCalActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.WeekTargetTimeActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.UserInfoActivity
import com.dalvonix.guangliyongjing.ui.activity.mine.WeekTargetDisActivity
import com.dalvonix.guangliyongjing.ui.fragment.MineFragment
import com.dalvonix.guangliyongjing.view.CirclePercentView
import com.github.mikephil.charting.charts.BarChart
import com.google.gson.JsonObject
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MineScreensTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        // Read before each test only for what its getter or initializer does; every test then
        // signs in its own account number.
        Backend.server
    }

    /** One swim of [laps] laps of 25 m, a minute each, as the goggles' upload sends it. */
    private fun swim(token: String, at: LocalDateTime, laps: Int, post: String = "FR自由泳") {
        // Every lap is 25 m in 01:00:00, counted as one minute. So 4 laps give the 100 m and 4
        // minutes the mine tab shows, and 6 laps give 150 m and 6 minutes.
        val lap = """{"type":"LAP","length":"25","unit":"m","post":"$post","number":"1","time":"01:00:00","strokeNum":"20",""" +
            """"swimTime":"${at.format(DateTimeFormatter.ofPattern("yy-MM-dd  HH:mm:ss"))}"}"""
        val body = JsonObject().apply {
            // info is a list holding one list of laps, with the same lap repeated laps times.
            addProperty("info", "[[" + List(laps) { lap }.joinToString(",") + "]]")
            addProperty("deviceMac", "C0:11:22:33:44:55")
            addProperty("deviceName", "Goggles")
        }
        // An upload counts as accepted only when the server's code is "1"; anything else fails the
        // test here.
        assertEquals("1", Backend.call("swim/upload", body.toString(), token).get("code").asString)
    }

    private fun detail(token: String) = Backend.call("user/detail", token = token, get = true).getAsJsonObject("data")

    private fun idle() = ShadowLooper.idleMainLooper()

    /**
     * Depth-first list of root and every view below it, root first.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /**
     * Finds the first TextView whose whole text matches; first throws NoSuchElementException when
     * none does.
     */
    private fun withText(root: View, text: String) = views(root).first { it is TextView && it.text.toString() == text }

    /**
     * Views of the dialog most recently shown, which is how menus and confirmations opened by a
     * click are reached.
     */
    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /** Turns the picker's wheels as a person would and confirms. */
    private fun pick(vararg wheels: Pair<String, Int>) {
        // Wheels are found by tag in the latest dialog's window. Setting value in code does not
        // call the OnValueChangeListener, so the picker's own listener is called by hand with the
        // old and new value, as a scroll would.
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        for ((tag, value) in wheels) {
            val wheel = root.findViewWithTag<NumberPicker>(tag)
            val old = wheel.value
            wheel.value = value
            shadowOf(wheel).onValueChangeListener?.onValueChange(wheel, old, value)
        }
        // Confirming through the button tagged btnSubmit hands the chosen values to the screen;
        // idling runs what that posts.
        root.findViewWithTag<View>("btnSubmit").performClick()
        idle()
    }

    @Test
    fun mineTabShowsProfileCountsWeekTargetAndChartFromTheServer() {
        // The other account follows the signed-in one, so the tab should show 1 follower and 0
        // followed.
        val (fanToken, _) = Backend.login("1010000001")
        val token = Backend.signIn(context, "1010000002")
        val myId = MyApplication.getUserId(context)
        Backend.call("follow", """{"user_id":"$myId"}""", fanToken)
        // Type "2" is the distance target; 400 m with time and calories at 0.
        Backend.call("target/set", """{"type":"2","week_distance":"400","week_time":"0","week_cal":"0"}""", token)
        swim(token, LocalDateTime.now().withNano(0), 4)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rlMine).performClick()
        idle()
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        val root = mine.requireView()
        fun text(id: Int) = root.findViewById<TextView>(id).text.toString()
        // The server names a new account Swimmer plus its id; the name appearing shows the profile
        // answer has arrived.
        Backend.waitFor { text(R.id.tvName) == "Swimmer$myId" }

        assertEquals("1", text(R.id.tvFsNum))
        assertEquals("0", text(R.id.tvGzNum))
        assertEquals("1", text(R.id.tvTj))
        assertEquals("4", text(R.id.tvYy))
        // 4 laps make 100 m this week. Against the 400 m target that is 25.00% done and 300.0 m to
        // go, as the two tips below show.
        assertEquals("100m", text(R.id.tvWeekLength))
        assertEquals("4min", text(R.id.tvThisTime))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.rlDistance).visibility)
        assertEquals("400m", text(R.id.tvDisNum))
        assertEquals(context.getString(R.string.en_tips_47) + "25.00%", text(R.id.tvTargetTips1))
        assertEquals(context.getString(R.string.en_tips_48) + "300.0m", text(R.id.tvTargetTips2))
        val bars = root.findViewById<BarChart>(R.id.chart1).data.getDataSetByIndex(0)
        // Seven bars, one per weekday starting Monday; today's bar at dayOfWeek - 1 holds the 100
        // m.
        assertEquals(7, bars.entryCount)
        assertEquals(100f, bars.getEntryForIndex(LocalDate.now().dayOfWeek.value - 1).y)

        root.findViewById<View>(R.id.tvSetTarget).performClick()
        val change = shadowOf(main).nextStartedActivity
        // The set-target screen is handed the current type and value.
        assertEquals("2" to "400", change.getStringExtra("type") to change.getStringExtra("data"))
        // The target's week opens with what the tab holds.
        root.findViewById<View>(R.id.llTargetData).performClick()
        val week = shadowOf(main).nextStartedActivity
        assertEquals(WeekTargetDisActivity::class.java.name, week.component!!.className)
        assertEquals("400", week.getStringExtra("target"))
        // complete is this week's 100 m as the tab holds it.
        assertEquals("100", week.getStringExtra("complete"))
        val dis = Robolectric.buildActivity(WeekTargetDisActivity::class.java, week).setup().get()
        val rows = dis.findViewById<RecyclerView>(R.id.recyclerView)
        // Two rows: the week's progress as done/target, then the distance swum.
        Backend.waitFor { rows.childCount == 2 }
        assertEquals(context.getString(R.string.en_tips_62) to "100/400", rowTexts(rows, 0))
        assertEquals("100m", rowTexts(rows, 1).second)
    }

    @Test
    fun profileChangesAndANewAvatarAreSavedAtTheServer() {
        val token = Backend.signIn(context, "1010000011")
        val myId = MyApplication.getUserId(context)
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java, Intent(context, UserInfoActivity::class.java)).setup().get()
        fun text(id: Int) = profile.findViewById<TextView>(id).text.toString()
        Backend.waitFor { text(R.id.tvUserName) == "Swimmer$myId" }

        // Name and e-mail are typed on their own screen and sent as each comes back.
        for ((row, typed) in listOf(R.id.llUserName to "Lena", R.id.llEmail to "lena@example.com")) {
            profile.findViewById<View>(row).performClick()
            // The editor is opened for a result; its result code and intent are fed back with
            // receiveResult, as the framework would.
            val asked = shadowOf(profile).nextStartedActivityForResult
            val edit = Robolectric.buildActivity(ModNameOrEmailActivity::class.java, asked.intent).setup().get()
            // The editor is titled and labelled as the row that opened it.
            val label = (profile.findViewById<ViewGroup>(row).getChildAt(0) as TextView).text.toString()
            assertEquals(label, edit.findViewById<TextView>(R.id.tvType).text.toString())
            assertTrue(edit.findViewById<QMUITopBarLayout>(R.id.topBar).titleView!!.text.contains(label, ignoreCase = true))
            edit.findViewById<EditText>(R.id.etContent).setText(typed)
            withText(edit.window.decorView, context.getString(R.string.en_tips_96)).performClick()
            assertTrue(edit.isFinishing)
            shadowOf(profile).receiveResult(asked.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        }
        // Each edit is sent as soon as it returns, without pressing Save on the profile.
        Backend.waitFor { detail(token).get("user_email").asString == "lena@example.com" }
        assertEquals("Lena", detail(token).get("user_nickname").asString)

        profile.findViewById<View>(R.id.llSex).performClick()
        // Sex option 1 is saved as "2". Weight index 55 shows 75 KG and height index 60 saves 180,
        // offsets of 20 and 120. Birthday indexes year 90, month 4 and day 6 give 1990-05-07.
        pick("options1" to 1)
        profile.findViewById<View>(R.id.llWeight).performClick()
        pick("options1" to 55)
        profile.findViewById<View>(R.id.llHight).performClick()
        pick("options1" to 60)
        profile.findViewById<View>(R.id.llBirthday).performClick()
        pick("year" to 90, "month" to 4, "day" to 6)
        profile.findViewById<View>(R.id.llUserAddress).performClick()
        pick("options1" to 2, "options2" to 1)
        assertEquals("75 KG", text(R.id.tvWeight))
        // The two address wheels give province and city, joined by a space, both on screen and at
        // the server.
        assertEquals("广东省 深圳市", text(R.id.tvAddress))
        // Saved with the default avatar the server gave the new account.
        withText(profile.window.decorView, context.getString(R.string.en_tips_96)).performClick()
        Backend.waitFor { profile.isFinishing }

        val saved = detail(token)
        assertEquals("2", saved.get("sex").asString)
        assertEquals("75", saved.get("weight").asString)
        assertEquals("180", saved.get("stature").asString)
        assertEquals("1990-05-07", saved.get("birthday").asString)
        assertEquals("广东省 深圳市", saved.get("address").asString)
        // head_img names the server's default picture, and it can be downloaded.
        assertTrue(saved.get("head_img").asString.endsWith("/none.png") && URL(saved.get("head_img").asString).readBytes().isNotEmpty())

        // A picture picked from the album becomes the avatar once saved.
        val again = Robolectric.buildActivity(UserInfoActivity::class.java, Intent(context, UserInfoActivity::class.java)).setup().get()
        // The sex saved above showing as en_tips_106 proves the new screen has loaded the profile.
        Backend.waitFor { again.findViewById<TextView>(R.id.tvSex).text.toString() == context.getString(R.string.en_tips_106) }
        // A small file whose exact bytes are later compared with the uploaded avatar.
        val picture = File(context.cacheDir, "avatar.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) }
        again.findViewById<View>(R.id.llHead).performClick()
        idle()
        dialogView(R.id.tvPhotoList).performClick()
        idle()
        val album = shadowOf(again).nextStartedActivityForResult
        // The album is opened for a result with request code 101.
        assertEquals(101, album.requestCode)
        val photos = arrayListOf(Photo("avatar.png", Uri.fromFile(picture), picture.path))
        // keyOfEasyPhotosResult is the extra the answer carries its list of Photo entries under.
        shadowOf(again).receiveResult(album.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos))
        // A rename before Save sends the avatar the server holds, not the picture's path on the phone.
        again.findViewById<View>(R.id.llUserName).performClick()
        // The name editor's answer comes back with result code 1002 and a content extra, and is
        // saved at once.
        shadowOf(again).receiveResult(shadowOf(again).nextStartedActivityForResult.intent, 1002, Intent().putExtra("content", "Lena B"))
        Backend.waitFor { detail(token).get("user_nickname").asString == "Lena B" }
        // The picked picture is not uploaded by the rename; only Save sends it.
        assertTrue(detail(token).get("head_img").asString.endsWith("/none.png"))
        withText(again.window.decorView, context.getString(R.string.en_tips_96)).performClick()
        Backend.waitFor { again.isFinishing }
        assertEquals("2", detail(token).get("sex").asString)
        // The server's avatar must match the picked file byte for byte.
        assertEquals(picture.readBytes().toList(), URL(detail(token).get("head_img").asString).readBytes().toList())
    }

    @Test
    fun settingsSwitchLanguageShowAboutSignOutAndCancelTheAccount() {
        val token = Backend.signIn(context, "1010000021")
        val setting = Robolectric.buildActivity(SettingActivity::class.java, Intent(context, SettingActivity::class.java)).setup().get()
        // A new account's language shows as the first option, before any choice.
        assertEquals("简体中文", setting.findViewById<TextView>(R.id.tvLanguage).text.toString())
        setting.findViewById<View>(R.id.llLanguage).performClick()
        pick("options1" to 1)
        // Option 1 is stored locally as EN and sent to the server as language "2".
        assertEquals("EN", MyApplication.getLanguage(context))
        Backend.waitFor { detail(token).get("language").asString == "2" }
        // Idling 100 ms lets work posted after the change run, which starts LaunchActivity.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals(LaunchActivity::class.java.name, shadowOf(setting).nextStartedActivity.component!!.className)

        setting.findViewById<View>(R.id.llAbout).performClick()
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(setting).nextStartedActivity).setup().get()
        // The version label is "V" followed by BuildConfig.VERSION_NAME.
        assertEquals("V" + BuildConfig.VERSION_NAME, about.findViewById<TextView>(R.id.tvVersion).text.toString())
        about.findViewById<View>(R.id.llPrivacy).performClick()
        assertEquals("隐私政策", shadowOf(about).nextStartedActivity.getStringExtra("type"))

        setting.findViewById<View>(R.id.tvLogout).performClick()
        idle()
        // Confirming the logout dialog clears the cookie and starts LoginActivity.
        dialogView(R.id.tvConfirm).performClick()
        Backend.waitFor { MyApplication.getCookie(context).isEmpty() }
        // Logging out keeps the "open" value that the main-screen and sign-in tests store through
        // setFirst.
        assertEquals("open", MyApplication.getFirst(context))
        assertEquals(LoginActivity::class.java.name, shadowOf(setting).nextStartedActivity.component!!.className)

        val other = Backend.signIn(context, "1010000022")
        val again = Robolectric.buildActivity(SettingActivity::class.java, Intent(context, SettingActivity::class.java)).setup().get()
        again.findViewById<View>(R.id.tvCancelAccount).performClick()
        idle()
        // Cancelling the account asks first, titled en_tips_385.
        assertEquals(context.getString(R.string.en_tips_385), (dialogView(R.id.tv_title) as TextView).text.toString())
        dialogView(R.id.tvConfirm).performClick()
        Backend.waitFor { MyApplication.getUserId(context).isEmpty() }
        // After the cancel, the server answers the old token's user/info with code "-203".
        assertEquals("-203", Backend.call("user/info", "{}", other).get("code").asString)
    }

    @Test
    fun pushSwitchesAreReadFromAndSavedAtTheServer() {
        val token = Backend.signIn(context, "1010000031")
        fun push() = Backend.call("settings/push", token = token, get = true).getAsJsonObject("data")
        // Cleared so the wait below shows that the push screen itself sets it.
        MyApplication.phoneNotify = false
        val setting = Robolectric.buildActivity(SettingActivity::class.java, Intent(context, SettingActivity::class.java)).setup().get()
        setting.findViewById<View>(R.id.llMessage).performClick()
        val screen = Robolectric.buildActivity(PushSettingActivity::class.java, shadowOf(setting).nextStartedActivity).setup().get()
        Backend.waitFor { MyApplication.phoneNotify }

        // The fourth switch turns likes off: the server stores switch_like 0, and the icon becomes
        // check_f.
        screen.findViewById<View>(R.id.ivStatus4).performClick()
        Backend.waitFor { push().get("switch_like").asInt == 0 }
        Backend.waitFor { shadowOf(screen.findViewById<ImageView>(R.id.ivStatus4).drawable).createdFromResId == R.mipmap.check_f }

        // Who may reach one socially is chosen on its own screen: "following" is sent as 2.
        screen.findViewById<View>(R.id.llSocial).performClick()
        val asked = shadowOf(screen).nextStartedActivityForResult
        // The chooser is opened with the current social setting as status 1, which reads as the
        // llAll option.
        assertEquals(1, asked.intent.getIntExtra("status", -1))
        val social = Robolectric.buildActivity(PushSetting2Activity::class.java, asked.intent).setup().get()
        // The setting reads as the option the chooser ticks and the option chosen.
        fun option(row: Int) = (social.findViewById<ViewGroup>(row).getChildAt(1) as TextView).text.toString()
        assertEquals(option(R.id.llAll), screen.findViewById<TextView>(R.id.tvStatus).text.toString())
        social.findViewById<View>(R.id.llFollowing).performClick()
        // The chooser's result is fed back; "following" is saved as switch_gx 2 and shown by its
        // label.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(social).resultCode, shadowOf(social).resultIntent)
        Backend.waitFor { push().get("switch_gx").asInt == 2 }
        Backend.waitFor { screen.findViewById<TextView>(R.id.tvStatus).text.toString() == option(R.id.llFollowing) }

        // Turning everything off silences the phone alerts and locks the other rows.
        screen.findViewById<View>(R.id.ivStatus1).performClick()
        // switch_all 1 turns every alert off, clears phoneNotify and makes the last row
        // unclickable.
        Backend.waitFor { push().get("switch_all").asInt == 1 && !MyApplication.phoneNotify && !screen.findViewById<View>(R.id.ivStatus8).isClickable }
    }

    @Test
    fun circlePrivacyIsSavedAndABlacklistedUserIsRemoved() {
        val (_, blockedId) = Backend.login("1010000041")
        val token = Backend.signIn(context, "1010000042")
        // The other account is blacklisted before the screens open, so the list starts with one
        // row.
        Backend.call("blacklist/add", """{"user_id":"$blockedId"}""", token)
        val setting = Robolectric.buildActivity(SettingActivity::class.java, Intent(context, SettingActivity::class.java)).setup().get()
        setting.findViewById<View>(R.id.llPrivacy).performClick()
        val privacy = Robolectric.buildActivity(SetPrivateActivity::class.java, shadowOf(setting).nextStartedActivity).setup().get()
        // Ticking the box saves dynamic_state 1; a freshly built screen reads it back as checked.
        privacy.findViewById<View>(R.id.checkbox).performClick()
        Backend.waitFor { Backend.call("settings/circle", token = token, get = true).getAsJsonObject("data").get("dynamic_state").asInt == 1 }
        val reopened = Robolectric.buildActivity(SetPrivateActivity::class.java, Intent(context, SetPrivateActivity::class.java)).setup().get()
        Backend.waitFor { reopened.findViewById<CheckBox>(R.id.checkbox).isChecked }

        privacy.findViewById<View>(R.id.llBlacklist).performClick()
        val blacklist = Robolectric.buildActivity(BlacklistActivity::class.java, shadowOf(privacy).nextStartedActivity).setup().get()
        val rows = blacklist.findViewById<RecyclerView>(R.id.recycler)
        // One row, named Swimmer plus the blocked account's id.
        Backend.waitFor { rows.childCount == 1 }
        assertEquals("Swimmer$blockedId", rows.getChildAt(0).findViewById<TextView>(R.id.tvName).text.toString())
        rows.getChildAt(0).findViewById<View>(R.id.btnDelete).performClick()
        // Deleting the row removes the entry at the server and from the adapter.
        Backend.waitFor { Backend.call("blacklist/list", token = token, get = true).getAsJsonObject("data").getAsJsonArray("data").size() == 0 }
        Backend.waitFor { rows.adapter!!.itemCount == 0 }
    }

    /**
     * The server's list of userId's swims; its index 0 is the same swim as the screen's first row.
     */
    private fun swims(token: String, userId: String) =
        Backend.call("swim/list", """{"user_id":"$userId"}""", token).getAsJsonObject("data").getAsJsonArray("data")

    @Test
    fun swimHistoryListsEditsLikesSharesOpensAndDeletesSwims() {
        val (otherToken, otherId) = Backend.login("1010000051")
        // The other account's swim of 2 laps is 50 m, which its history shows later.
        swim(otherToken, LocalDateTime.now().withNano(0), 2)
        val token = Backend.signIn(context, "1010000052")
        val myId = MyApplication.getUserId(context)
        // Own swims: 2 laps half an hour ago, then 4 laps now, so the newer 100 m swim is listed
        // first.
        swim(token, LocalDateTime.now().withNano(0).minusMinutes(30), 2)
        swim(token, LocalDateTime.now().withNano(0), 4)
        val mine = Intent(context, MySwimHistoryActivity::class.java).putExtra("type", "mine").putExtra("id", myId)
        val history = Robolectric.buildActivity(MySwimHistoryActivity::class.java, mine).setup().get()
        val rows = history.findViewById<RecyclerView>(R.id.recycler)
        Backend.waitFor { rows.childCount == 2 }
        val newest = rows.getChildAt(0)
        assertEquals("100", newest.findViewById<TextView>(R.id.tvLengthItemC2).text.toString())
        // Each row holds exactly one CirclePercentView.
        assertEquals(1, views(newest).count { it is CirclePercentView })

        // The row's menu entry tvReport opens an edit box for the swim's title.
        newest.findViewById<View>(R.id.rlCircelMoreItemC1).performClick()
        idle()
        dialogView(R.id.tvReport).performClick()
        idle()
        (dialogView(R.id.edContent) as EditText).setText("Easy laps")
        dialogView(R.id.tvOk).performClick()
        // The text is saved as time_str and shown as the row's group name.
        Backend.waitFor { swims(token, myId)[0].asJsonObject.get("time_str").asString == "Easy laps" }
        Backend.waitFor { (rows.getChildAt(0).findViewById<TextView>(R.id.tvGroupNameItemC1)).text.toString() == "Easy laps" }

        rows.getChildAt(0).findViewById<View>(R.id.llLikeItemC).performClick()
        // A like raises like_number to 1 at the server and on the row.
        Backend.waitFor { swims(token, myId)[0].asJsonObject.get("like_number").asInt == 1 }
        Backend.waitFor { rows.getChildAt(0).findViewById<TextView>(R.id.tvScNumItemC).text.toString() == "1" }

        rows.getChildAt(0).findViewById<View>(R.id.llShareItemC).performClick()
        val share = shadowOf(history).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, share.component!!.className)
        // Sharing passes the swim's length and calories as the server gives them: 100 and 32 for
        // the 4-lap swim.
        assertEquals("100" to "32", share.getStringExtra("swimLength") to share.getStringExtra("swimCal"))
        rows.getChildAt(0).performClick()
        val opened = shadowOf(history).nextStartedActivity
        assertEquals(CircleDetail2Activity::class.java.name, opened.component!!.className)
        // Opening the row passes the swim's server id to the detail screen.
        assertEquals(swims(token, myId)[0].asJsonObject.get("id").asString, opened.getStringExtra("id"))

        rows.getChildAt(1).findViewById<View>(R.id.rlCircelMoreItemC1).performClick()
        idle()
        // The first tvDelete is the menu's entry; the second, in the dialog that follows,
        // confirms.
        dialogView(R.id.tvDelete).performClick()
        idle()
        dialogView(R.id.tvDelete).performClick()
        Backend.waitFor { swims(token, myId).size() == 1 && rows.adapter!!.itemCount == 1 }

        // Another swimmer's history: theirs only, and no menu to change it.
        val theirs = Intent(context, MySwimHistoryActivity::class.java).putExtra("type", "other").putExtra("id", otherId)
        val other = Robolectric.buildActivity(MySwimHistoryActivity::class.java, theirs).setup().get()
        val otherRows = other.findViewById<RecyclerView>(R.id.recycler)
        Backend.waitFor { otherRows.childCount == 1 }
        // For another swimmer only their own 50 m swim is listed, and the row's menu is gone.
        assertEquals("50", otherRows.getChildAt(0).findViewById<TextView>(R.id.tvLengthItemC2).text.toString())
        assertEquals(View.GONE, otherRows.getChildAt(0).findViewById<View>(R.id.rlCircelMoreItemC1).visibility)
    }

    @Test
    fun statisticsShowTheWeekYearAndAllTimeTotalsOfTheStoredSwims() {
        val (_, otherId) = Backend.login("1010000061")
        val token = Backend.signIn(context, "1010000062")
        swim(token, LocalDateTime.now().withNano(0), 4)
        // The second swim is two years old and uses the BK stroke, so it counts only in the
        // all-time totals.
        swim(token, LocalDateTime.now().withNano(0).minusYears(2), 6, "BK仰泳")
        val intent = Intent(context, StatisticsActivity::class.java).putExtra("type", "mine").putExtra("id", MyApplication.getUserId(context))
        val screen = Robolectric.buildActivity(StatisticsActivity::class.java, intent).setup().get()
        fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()
        // All-time count 2 shows both swims were read.
        Backend.waitFor { text(R.id.tvAllData) == "2" }
        // This week holds only today's swim: 1 swim, 100 m, 00:04:00 and type en_tips_148.
        assertEquals(listOf("1", "100", "00:04:00", context.getString(R.string.en_tips_148)),
            listOf(text(R.id.tvWeekData), text(R.id.tvWeekDis), text(R.id.tvWeekTime), text(R.id.tvWeekType)))
        // The two-year-old swim is outside this year's count.
        assertEquals("1", text(R.id.tvYearData))
        // All-time distance 250 = 100 + 150 m and time 00:10:00 = 4 + 6 minutes, with type
        // en_tips_149.
        assertEquals(listOf("250", "00:10:00", context.getString(R.string.en_tips_149)),
            listOf(text(R.id.tvAllDis), text(R.id.tvAllTime), text(R.id.tvAllType)))

        // Another swimmer's figures: none yet.
        val theirs = Intent(context, StatisticsActivity::class.java).putExtra("type", "other").putExtra("id", otherId)
        val other = Robolectric.buildActivity(StatisticsActivity::class.java, theirs).setup().get()
        // An account with no swims shows en_tips_230 as its type and 0 swims.
        Backend.waitFor { other.findViewById<TextView>(R.id.tvAllType).text.toString() == context.getString(R.string.en_tips_230) }
        assertEquals("0", other.findViewById<TextView>(R.id.tvAllData).text.toString())
    }

    /**
     * Empty type and data open the set-up screen with no target to show.
     */
    private fun setTarget(type: String, data: String, page: Int, vararg typed: Pair<Int, String>) =
        setTarget(Intent(context, SetTargetActivity::class.java).putExtra("type", type).putExtra("data", data), page, *typed)

    private fun setTarget(intent: Intent, page: Int, vararg typed: Pair<Int, String>) {
        val screen = Robolectric.buildActivity(SetTargetActivity::class.java, intent).setup().get()
        // The pages are used here as 0 distance, 1 time and 2 calories. Switching before typing
        // makes the page's fields the ones saved.
        screen.findViewById<ViewPager>(R.id.viewpager).currentItem = page
        idle()
        for ((id, text) in typed) screen.findViewById<EditText>(id).setText(text)
        withText(screen.window.decorView, context.getString(R.string.en_tips_96)).performClick()
        // Saving finishes the screen only after the server accepted the target.
        Backend.waitFor { screen.isFinishing }
    }

    /**
     * A target row's left and right texts, used to compare labels with values.
     */
    private fun rowTexts(list: RecyclerView, row: Int) = list.getChildAt(row).let {
        it.findViewById<TextView>(R.id.tvLeft).text.toString() to it.findViewById<TextView>(R.id.tvRight).text.toString()
    }

    @Test
    fun weeklyTargetsAreSetShownWithTheirProgressAndDeleted() {
        val token = Backend.signIn(context, "1010000071")
        fun info() = Backend.call("user/info", "{}", token).getAsJsonObject("data")
        // 4 laps this week give 100 m, 4 minutes and, as the server counts them, 32 cal.
        swim(token, LocalDateTime.now().withNano(0), 4)

        setTarget("", "", 2, R.id.etCal to "500")
        // The calorie target is saved as week_type "1" with week_cal 500.
        assertEquals("1" to "500", info().get("week_type").asString to info().get("week_cal").asString)
        val calIntent = Intent(context, WeekTargetCalActivity::class.java).putExtra("target", "500")
            .putExtra("complete", info().get("week_cal_complete").asString).putExtra("distance", "100").putExtra("swimming_number", 1)
        val cal = Robolectric.buildActivity(WeekTargetCalActivity::class.java, calIntent).setup().get()
        assertEquals("32 cal", cal.findViewById<TextView>(R.id.tvWeekCal).text.toString())
        val calRows = cal.findViewById<RecyclerView>(R.id.recyclerView)
        Backend.waitFor { calRows.childCount == 2 }
        // Progress reads done/target, 32/500.
        assertEquals(context.getString(R.string.en_tips_62) to "32/500", rowTexts(calRows, 0))
        // ivStatus stays invisible on this row.
        assertEquals(View.INVISIBLE, calRows.getChildAt(0).findViewById<View>(R.id.ivStatus).visibility)
        assertEquals("32cal", rowTexts(calRows, 1).second)

        // 2 h 30 min is sent as 150 minutes, with week_type "3".
        setTarget("1", "500", 1, R.id.etHour to "2", R.id.etMinute to "30")
        assertEquals("3" to "150", info().get("week_type").asString to info().get("week_time").asString)
        val timeIntent = Intent(context, WeekTargetTimeActivity::class.java).putExtra("target", "150")
            .putExtra("complete", "4").putExtra("distance", "100").putExtra("swimming_number", 1)
        val time = Robolectric.buildActivity(WeekTargetTimeActivity::class.java, timeIntent).setup().get()
        val timeRows = time.findViewById<RecyclerView>(R.id.recyclerView)
        Backend.waitFor { timeRows.childCount == 2 }
        assertEquals(context.getString(R.string.en_tips_62) to "4/150", rowTexts(timeRows, 0))
        assertEquals("4min", rowTexts(timeRows, 1).second)

        // The calorie week's Reset opens the set-up with no target to show.
        views(cal.findViewById(R.id.topBar)).filterIsInstance<ImageButton>().last().performClick()
        // Clicking the last top-bar button, then idling, shows the menu whose tvRest entry resets
        // the target.
        idle()
        dialogView(R.id.tvRest).performClick()
        val reset = shadowOf(cal).nextStartedActivity
        // The reset screen is started with no extras at all.
        assertEquals(SetTargetActivity::class.java.name to null, reset.component!!.className to reset.extras)
        setTarget(reset, 0, R.id.etDistance to "400")
        // The distance page saves week_type "2" with 400 m.
        assertEquals("2" to "400", info().get("week_type").asString to info().get("week_distance").asString)
        // The mine tab shows it; the two kinds not typed were sent empty and count as 0.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Switching to the mine tab loads the new target into tvDisNum.
        main.findViewById<View>(R.id.rlMine).performClick()
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()
        Backend.waitFor { mine.findViewById<TextView>(R.id.tvDisNum).text.toString() == "400m" }
        // The calorie and time fields left empty on the distance page were sent empty and are
        // stored as 0.
        assertEquals(listOf(0, 0), listOf(info().get("week_cal").asInt, info().get("week_time").asInt))
        views(time.findViewById(R.id.topBar)).filterIsInstance<ImageButton>().last().performClick()
        idle()
        // tvDelete in the menu opens a confirmation; tvConfirm there deletes the target, clears
        // week_is_set and finishes the screen.
        dialogView(R.id.tvDelete).performClick()
        idle()
        dialogView(R.id.tvConfirm).performClick()
        Backend.waitFor { info().get("week_is_set").asInt == 0 && time.isFinishing }
    }

    @Test
    fun inputRulesRefuseBadValuesAndATakenPhotoBecomesTheAvatar() {
        val token = Backend.signIn(context, "1010000081")
        val email = Intent(context, ModNameOrEmailActivity::class.java).putExtra("type", "email").putExtra("content", "")
        val edit = Robolectric.buildActivity(ModNameOrEmailActivity::class.java, email).setup().get()
        val save = withText(edit.window.decorView, context.getString(R.string.en_tips_96))
        // No dot after the @ and no @ at all toast en_tips_357; spaces only toast en_tips_280.
        for ((typed, tip) in listOf("lena@example" to R.string.en_tips_357, "lena.example.com" to R.string.en_tips_357, "   " to R.string.en_tips_280)) {
            edit.findViewById<EditText>(R.id.etContent).setText(typed)
            save.performClick()
            assertEquals(context.getString(tip), ShadowToast.getTextOfLatestToast())
        }
        assertTrue(!edit.isFinishing)
        val name = Intent(context, ModNameOrEmailActivity::class.java).putExtra("type", "name").putExtra("content", "")
        val nameEdit = Robolectric.buildActivity(ModNameOrEmailActivity::class.java, name).setup().get()
        nameEdit.findViewById<EditText>(R.id.etContent).setText("Lena Maria Sophie Charlotte")
        // The field drops spaces and keeps at most 20 characters: the 27 typed characters come
        // back as 20 letters.
        assertEquals("LenaMariaSophieCharl", nameEdit.findViewById<EditText>(R.id.etContent).text.toString())

        // A week has 10080 minutes, and a target of nothing is no target.
        for ((typed, tip) in listOf((R.id.etHour to "170") to R.string.en_tips_372, (R.id.etDistance to "0") to R.string.en_tips_373)) {
            // 170 hours are 10200 minutes, over the 10080 a week has, so the time field toasts
            // en_tips_372; a distance of 0 toasts en_tips_373.
            val target = Robolectric.buildActivity(SetTargetActivity::class.java,
                Intent(context, SetTargetActivity::class.java).putExtra("type", "").putExtra("data", "")).setup().get()
            target.findViewById<EditText>(typed.first).setText(typed.second)
            withText(target.window.decorView, context.getString(R.string.en_tips_96)).performClick()
            assertEquals(context.getString(tip), ShadowToast.getTextOfLatestToast())
            assertTrue(!target.isFinishing)
        }
        // Neither refusal saved a target.
        assertEquals(0, Backend.call("user/info", "{}", token).getAsJsonObject("data").get("week_is_set").asInt)

        // The camera's picture is saved on the device, then uploaded as the avatar.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        val picture = File(context.cacheDir, "camera.png")
        // A real 4×4 PNG.
        picture.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val profile = Robolectric.buildActivity(UserInfoActivity::class.java, Intent(context, UserInfoActivity::class.java)).setup().get()
        Backend.waitFor { profile.findViewById<TextView>(R.id.tvUserName).text.isNotEmpty() }
        profile.findViewById<View>(R.id.llHead).performClick()
        idle()
        dialogView(R.id.tvTakePhoto).performClick()
        idle()
        val camera = shadowOf(profile).nextStartedActivityForResult
        // The camera is asked with ACTION_IMAGE_CAPTURE under request code 257.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE to 257, camera.intent.action to camera.requestCode)
        // An answer with extras but no picture in them changes nothing.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("mode", 1))
        // Only the answer whose data points at the saved file sets the new avatar.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        withText(profile.window.decorView, context.getString(R.string.en_tips_96)).performClick()
        Backend.waitFor { profile.isFinishing }
        val avatar = detail(token).get("head_img").asString
        // The uploaded avatar is stored under a name ending in .jpg, and it can be downloaded.
        assertTrue(avatar.endsWith(".jpg") && URL(avatar).readBytes().isNotEmpty())
    }
}
