/*
 * Checks the swim share card. open() starts ShareActivity with the extras a circle row passes, and
 * installWeChat() puts a WeChat package into the shadow package manager, signed with the signature
 * the SDK itself checks. With that package installed, the friend and timeline tiles start WeChat
 * with scenes 0 and 1. Without it, the screen shows a toast and stays open.
 */
package com.dalvonix.guangliyongjing.social

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.widget.TextView
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.ui.activity.circle.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class ShareTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.server
    }

    /** The share screen with the extras a circle row's share button puts in. */
    private fun open(): ShareActivity {
        // The place extra is not shown as is: tvPlace shows en_tips_201; swimLength 1500 with unit
        // m is shown as "1500m", and swimCal 200 as "200cal".
        val intent = Intent(app, ShareActivity::class.java).putExtra("place", "开阔水域").putExtra("userName", "Swimmer8")
            .putExtra("createTime", "2026-12-01,07:30:00").putExtra("headImg", "").putExtra("unit", "m")
            .putExtra("swimTime", "00:25:00").putExtra("swimLength", "1500").putExtra("swimCal", "200")
        return Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    /** WeChat as the SDK recognises it: its package, signed with WeChat's certificate. */
    private fun installWeChat() {
        // Reads the SDK's own private signature constant by reflection, so the installed package
        // passes the SDK's signature check.
        val field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
        field.isAccessible = true
        val info = PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(field.get(null) as String))
        }
        shadowOf(app.packageManager).installPackage(info)
    }

    @Test
    fun swimCardGoesToWeChatChatOrTimeline() {
        installWeChat()
        var activity = open()
        assertEquals("Swimmer8", activity.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(activity.getString(R.string.en_tips_201), activity.findViewById<TextView>(R.id.tvPlace).text.toString())
        assertEquals("1500m", activity.findViewById<TextView>(R.id.tvSwimLength).text.toString())
        assertEquals("200cal", activity.findViewById<TextView>(R.id.tvSwimCal).text.toString())

        activity.findViewById<View>(R.id.llFriend).performClick()
        // Tapping the friend tile must start WeChat's package with scene 0 and an image object,
        // and must close the share screen.
        val chat = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", chat.component!!.packageName)
        assertEquals(0, chat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))
        assertEquals("com.tencent.mm.sdk.openapi.WXImageObject", chat.getStringExtra("_wxobject_identifier_"))
        assertTrue(activity.isFinishing)

        // The first screen has finished, so a fresh one is opened before tapping the timeline
        // tile, which must send scene 1.
        activity = open()
        activity.findViewById<View>(R.id.llQuan).performClick()
        assertEquals(1, shadowOf(app).nextStartedActivity.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))
    }

    @Test
    fun withoutWeChatTheAppSaysSo() {
        // installWeChat() is not called here, so no WeChat package is installed.
        val activity = open()
        activity.findViewById<View>(R.id.llFriend).performClick()
        // The screen must show the en_tips_279 toast, start nothing and stay open.
        assertEquals(activity.getString(R.string.en_tips_279), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }
}
