/*
 * Robolectric tests of signing in by phone code, by e-mail code and through WeChat. Each path ends
 * with the main screen opened and the server holding the account's details. open() records every
 * controller in screens. started() polls the app's started-activity queue for one class, then
 * destroys every recorded screen that is finishing, so a test can follow the app screen by screen.
 * enterCode submits the code the test server last issued for an address, and server() reads the
 * account back with the stored cookie. The WeChat helpers install a package the SDK accepts and
 * replay its sign-in answer into WXEntryActivity.
 */
package com.dalvonix.guangliyongjing.login

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.dalvonix.guangliyongjing.MainActivity
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.ui.activity.login.BindPhoneActivity
import com.dalvonix.guangliyongjing.ui.activity.login.EmailLoginActivity
import com.dalvonix.guangliyongjing.ui.activity.login.InputCodeActivity
import com.dalvonix.guangliyongjing.ui.activity.login.LoginActivity
import com.dalvonix.guangliyongjing.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        Backend.server
        MyApplication.setFirst(app, "open")
    }

    /**
     * Every controller built by open(), kept so that started() can drive finished screens through
     * to destroy.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()

    /**
     * Without an intent a plain one for cls is used; passing the intent the app started keeps its
     * extras.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).also { screens.add(it) }.setup().get()

    /** The next screen the app starts of [cls], once the app's answers have come in; finished screens are destroyed. */
    private fun started(cls: Class<*>): Intent {
        var found: Intent? = null
        // Drains nextStartedActivity until one targets cls, discarding others started in between.
        // waitFor repeats this until the app has started it. found is set inside the lambda so the
        // match outlives the wait.
        Backend.waitFor { found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }; found != null }
        // Screens the app finished are paused, stopped and destroyed, so their teardown runs as it
        // would on a device.
        screens.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        return found!!
    }

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling runs whatever the click handler posted to the main looper before the next
        // assertion.
        ShadowLooper.idleMainLooper()
    }

    /**
     * setText still notifies the field's TextWatchers, which is how the code screen's submit
     * button gets enabled.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Types the code the server sent to [to] on the code screen and submits it. */
    private fun enterCode(intent: Intent, to: String): InputCodeActivity {
        val screen = open(InputCodeActivity::class.java, intent)
        // The code screen shows the trimmed address it was given, not the text as typed.
        assertEquals(to, screen.findViewById<TextView>(R.id.tvPhone).text.toString())
        // The code is read from the test server, so the test never depends on a fixed value.
        type(screen, R.id.etCode, Backend.server.lastCode(to))
        tap(screen, R.id.btnSubmit)
        return screen
    }

    private fun server(path: String) = Backend.call(path, token = MyApplication.getCookie(app), get = true).getAsJsonObject("data")

    @Test
    fun phoneCodeSignsInBindsPushSetsLanguageAndOpensMain() {
        // With the language stored as EN, the server later holds language "2" for the account.
        MyApplication.setLanguage(app, "EN")
        val login = open(LoginActivity::class.java)
        // The spaces around the number must be trimmed before sending; enterCode checks that the
        // code screen shows the bare number.
        type(login, R.id.etPhone, " 13707000001 ")
        // The agreement box is ticked first; without it, submit only toasts, as
        // agreementPhoneAndCodeRules shows.
        tap(login, R.id.iv_check)
        tap(login, R.id.btnSubmit)
        val code = started(InputCodeActivity::class.java)
        // "sj" marks the phone route; the e-mail test expects "em" and the WeChat test expects
        // "wx".
        assertEquals("sj", code.getStringExtra("type"))
        val screen = enterCode(code, "13707000001")

        started(MainActivity::class.java)
        // The code screen and the login screen are both finishing only by the time the main screen
        // has started.
        assertTrue(screen.isFinishing && login.isFinishing)
        val me = server("user/detail")
        assertEquals("13707000001", me.get("mobile").asString)
        // Sign-in sends the JPush registration id, and the server stores it as client_id.
        assertEquals(JPushInterface.getRegistrationID(app), me.get("client_id").asString)
        assertEquals("2", me.get("language").asString)
        // The user id stored locally must equal the id the server reports for the same cookie.
        assertEquals(Backend.call("user/info", "{}", MyApplication.getCookie(app)).getAsJsonObject("data").get("id").asString,
            MyApplication.getUserId(app))
    }

    @Test
    fun agreementPhoneAndCodeRules() {
        val login = open(LoginActivity::class.java)
        type(login, R.id.etPhone, "13707000002")
        tap(login, R.id.btnSubmit)
        // Without the tick, submit, the e-mail link and the WeChat button each only toast
        // en_tips_383 and start nothing.
        assertEquals(app.getString(R.string.en_tips_383), ShadowToast.getTextOfLatestToast())
        tap(login, R.id.tvEmail)
        assertEquals(app.getString(R.string.en_tips_383), ShadowToast.getTextOfLatestToast())
        tap(login, R.id.ivWechatLogin)
        assertEquals(app.getString(R.string.en_tips_383), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)

        tap(login, R.id.iv_check)
        // Empty, ten digits, a 12 prefix, twelve digits and a trailing letter are each refused
        // locally with en_tips_370. The bad value doubles as the assertion message.
        for (bad in listOf("", "1370700000", "12707000002", "137070000021", "1370700000a")) {
            ShadowToast.reset()
            type(login, R.id.etPhone, bad)
            tap(login, R.id.btnSubmit)
            assertEquals(bad, app.getString(R.string.en_tips_370), ShadowToast.getTextOfLatestToast())
        }
        // The bad prefix never reached the server, so no code was issued for it.
        assertNull(Backend.server.lastCode("12707000002"))

        type(login, R.id.etPhone, "13707000002")
        tap(login, R.id.btnSubmit)
        val screen = open(InputCodeActivity::class.java, started(InputCodeActivity::class.java))
        val submit = screen.findViewById<View>(R.id.btnSubmit)
        // Five digits keep submit disabled; the six-digit wrong code enables it.
        type(screen, R.id.etCode, "12345")
        assertFalse(submit.isEnabled)
        // Picks a six-digit code that differs from the real one, whatever the server issued.
        val wrong = if (Backend.server.lastCode("13707000002") == "000000") "111111" else "000000"
        type(screen, R.id.etCode, wrong)
        assertTrue(submit.isEnabled)
        tap(screen, R.id.btnSubmit)
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(screen.isFinishing)
        // A wrong code leaves the code screen open and stores no cookie.
        assertEquals("", MyApplication.getCookie(app))

        // Asking again once the minute is up, then leaving before the answer comes.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        // After 61 idle seconds the resend link is tapped and the code screen is destroyed at
        // once. The wait then needs the latest dialog to be closed even though the answer arrives
        // after the screen is gone.
        screen.findViewById<View>(R.id.tvGetCode).performClick()
        screens.last().pause().stop().destroy()
        Backend.waitFor { !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun emailCodeSignsIn() {
        val login = open(LoginActivity::class.java)
        tap(login, R.id.iv_check)
        tap(login, R.id.tvEmail)
        val email = open(EmailLoginActivity::class.java, started(EmailLoginActivity::class.java))
        // No dot after the @, no @ at all, and an inner space each toast en_tips_357.
        for (bad in listOf("", "job7@mail", "job7.mail.com", "job 7@mail.com")) {
            ShadowToast.reset()
            type(email, R.id.etPhone, bad)
            tap(email, R.id.btnSubmit)
            assertEquals(bad, app.getString(R.string.en_tips_357), ShadowToast.getTextOfLatestToast())
        }
        // The trailing space must be trimmed; enterCode expects the bare address on the code
        // screen.
        type(email, R.id.etPhone, "job7.swim@mail.com ")
        tap(email, R.id.btnSubmit)
        val code = started(InputCodeActivity::class.java)
        assertEquals("em", code.getStringExtra("type"))
        // Unlike the phone route, the e-mail screen is already finishing as soon as the code
        // screen starts.
        assertTrue(email.isFinishing)
        enterCode(code, "job7.swim@mail.com")
        started(MainActivity::class.java)
        assertEquals("job7.swim@mail.com", server("user/detail").get("user_email").asString)
    }

    /** WeChat as the SDK sees it: installed, signed with WeChat's certificate. */
    private fun installWeChat() {
        // Reads the SDK's private WX_APP_SIGNATURE constant by reflection and signs the fake
        // package with it, so the SDK's own check sees the value it expects.
        val field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
        field.isAccessible = true
        val info = PackageInfo()
        info.packageName = "com.tencent.mm"
        // PackageInfo.signatures is deprecated in favour of signingInfo, hence the suppression.
        @Suppress("DEPRECATION")
        info.signatures = arrayOf(Signature(field.get(null) as String))
        shadowOf(app.packageManager).installPackage(info)
    }

    /** WeChat's answer to the sign-in request, as it reaches WXEntryActivity. */
    private fun weChatAnswers(code: String) {
        // code is what the test server turns into account keys; for "job7wx" it answers union id
        // "ujob7wx" and open id "ojob7wx".
        val resp = SendAuth.Resp()
        resp.code = code
        resp.state = "wechat_sdk_demo_test"
        val extras = Bundle()
        resp.toBundle(extras)
        // The bytes this reflective call returns, given the same content, version and package the
        // intent carries below, are sent as _mmessage_checksum.
        val checksum = Class.forName("com.tencent.mm.opensdk.channel.a.a")
            .getMethod("a", String::class.java, Int::class.java, String::class.java)
            .invoke(null, "weixin://sendresp", 0x28000000, "com.tencent.mm") as ByteArray
        // The extras reproduce how a message from the WeChat app reaches WXEntryActivity.
        val intent = Intent(app, WXEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", "weixin://sendresp")
            .putExtra("_mmessage_sdkVersion", 0x28000000)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", checksum)
            .putExtra("_wxapi_command_type", 1)
        // The entry screen finishes itself as soon as it has handled the answer.
        assertTrue(open(WXEntryActivity::class.java, intent).isFinishing)
    }

    @Test
    fun weChatBindsANewAccountByPhoneAndSignsAKnownOneIn() {
        val login = open(LoginActivity::class.java)
        tap(login, R.id.iv_check)
        tap(login, R.id.ivWechatLogin)
        // With WeChat not installed, the button only toasts en_tips_279.
        assertEquals(app.getString(R.string.en_tips_279), ShadowToast.getTextOfLatestToast())

        installWeChat()
        ShadowToast.reset()
        tap(login, R.id.ivWechatLogin)
        // Once the package is installed no toast appears, and the request goes out.
        assertNull(ShadowToast.getTextOfLatestToast())
        weChatAnswers("job7wx")
        val bindIntent = started(BindPhoneActivity::class.java)
        assertEquals("ujob7wx", bindIntent.getStringExtra("unionId"))
        assertTrue(login.isFinishing)
        val bind = open(BindPhoneActivity::class.java, bindIntent)
        // Ten digits are refused here with the same en_tips_370 rule as on the login screen.
        type(bind, R.id.etPhone, "1370700003")
        tap(bind, R.id.btnSubmit)
        assertEquals(app.getString(R.string.en_tips_370), ShadowToast.getTextOfLatestToast())
        type(bind, R.id.etPhone, "13707000003")
        tap(bind, R.id.btnSubmit)
        val code = started(InputCodeActivity::class.java)
        // The code screen carries the route "wx" and the open id, so the phone is bound to that
        // WeChat account.
        assertEquals("wx", code.getStringExtra("type"))
        assertEquals("ojob7wx", code.getStringExtra("openId"))
        enterCode(code, "13707000003")
        started(MainActivity::class.java)
        val userId = MyApplication.getUserId(app)
        assertEquals("13707000003", server("user/detail").get("mobile").asString)

        // Clearing the local session makes the same code sign straight in to the bound account:
        // same user id, push id bound again, no bind screen.
        MyApplication.setCookie(app, "")
        MyApplication.setUserId(app, "")
        val again = open(LoginActivity::class.java)
        weChatAnswers("job7wx")
        started(MainActivity::class.java)
        assertTrue(again.isFinishing)
        assertEquals(userId, MyApplication.getUserId(app))
        assertEquals(JPushInterface.getRegistrationID(app), server("user/detail").get("client_id").asString)

        // An answer without a union id gives no account key, so binding a phone to it is refused.
        MyApplication.setCookie(app, "")
        open(LoginActivity::class.java)
        weChatAnswers("nounion7")
        val unbound = open(BindPhoneActivity::class.java, started(BindPhoneActivity::class.java))
        type(unbound, R.id.etPhone, "13707000004")
        tap(unbound, R.id.btnSubmit)
        enterCode(started(InputCodeActivity::class.java), "13707000004")
        // The refusal arrives as a toast, and no cookie is stored.
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "微信授权失败" }
        assertEquals("", MyApplication.getCookie(app))
    }
}
