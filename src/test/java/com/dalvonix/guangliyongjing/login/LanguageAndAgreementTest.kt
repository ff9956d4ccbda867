/*
 * Follows first run from the launch screen through the notice dialog and language choice to login,
 * checking that the chosen language is stored and then used. Screens are chained by reading the
 * next started intent from the shadow application and building that activity with open, so each
 * step depends on the one before it having started something. Launch moves on after a delay, so
 * the main looper is idled by 800 ms before the next intent is read. The agreement test compares
 * the screen's text with the HTML the server returns for the same path.
 */
package com.dalvonix.guangliyongjing.login

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.jpush.android.api.JPushInterface
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.support.Backend
import com.dalvonix.guangliyongjing.ui.activity.agreement.UserAgreementActivity
import com.dalvonix.guangliyongjing.ui.activity.language.ChooseLanguageActivity
import com.dalvonix.guangliyongjing.ui.activity.launch.LaunchActivity
import com.dalvonix.guangliyongjing.ui.activity.login.LoginActivity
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
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LanguageAndAgreementTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        Backend.server
    }

    /**
     * Builds whatever activity class the intent names. The cast is unchecked, so a wrong T fails
     * only where the caller uses the result.
     */
    private fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Pops the next intent started through the application, in start order.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    /** The first-run screen, reached from the launch screen. */
    private fun firstRun(): ChooseLanguageActivity {
        // The launch screen moves on after a delay, hence the 800 ms idle; on first run the next
        // intent is the language screen.
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS)
        return open(next())
    }

    /**
     * Expects exactly one fragment, the notice dialog; single() throws otherwise.
     */
    private fun dialogView(activity: FragmentActivity, id: Int): View =
        (activity.supportFragmentManager.fragments.single() as DialogFragment).requireView().findViewById(id)

    private fun tap(view: View) {
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The toast LoginActivity shows for a tap on submit with no phone typed. */
    private fun loginToast(login: Activity): String? {
        tap(login.findViewById(R.id.btnSubmit))
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    fun englishIsStoredAndTheRestartedAppSpeaksIt() {
        val choose = firstRun()
        // Confirming the notice makes the app take JPush's registration id.
        tap(dialogView(choose, R.id.tvConfirm))
        assertEquals(JPushInterface.getRegistrationID(app), MyApplication.registrationId)
        tap(choose.findViewById(R.id.cvEnglish))
        assertEquals(View.VISIBLE, choose.findViewById<View>(R.id.ivStatusEnglish).visibility)
        assertEquals(View.GONE, choose.findViewById<View>(R.id.ivStatusChina).visibility)
        tap(choose.findViewById(R.id.btnSubmit))
        // The restart is posted with a short delay, so the looper runs 100 ms forward.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals("open", MyApplication.getFirst(app))
        assertEquals("EN", MyApplication.getLanguage(app))

        val restart = next()
        assertEquals(LaunchActivity::class.java.name, restart.component!!.className)
        // The restart clears the task, so the language screen does not stay beneath it.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        open<Activity>(restart)
        // With first set to open, launch now goes to login instead of the language screen.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS)
        val login = open<LoginActivity>(next())
        assertEquals("Enter a valid phone number", loginToast(login))
    }

    @Test
    fun chineseIsStoredAndLoginSpeaksItAndClosingTheNoticeLeaves() {
        val declined = firstRun()
        // The notice takes most of the screen's width, so its texts show whole.
        val notice = (declined.supportFragmentManager.fragments.single() as DialogFragment).requireDialog().window!!.decorView
        assertTrue(notice.width > declined.window.decorView.width / 2)
        // Closing the notice instead of confirming it ends the screen.
        tap(dialogView(declined, R.id.ivClose))
        assertTrue(declined.isFinishing)

        // Nothing was stored, so launch still leads to the language screen; otherwise the cast in
        // open would fail.
        val choose = firstRun()
        // Chinese, the code's first choice, is shown chosen from the start.
        assertEquals(app.getColor(R.color.language_true), choose.findViewById<CardView>(R.id.cvChina).cardBackgroundColor.defaultColor)
        assertEquals(View.GONE, choose.findViewById<View>(R.id.ivStatusEnglish).visibility)
        // Tapping English and then Chinese leaves Chinese chosen.
        tap(choose.findViewById(R.id.cvEnglish))
        tap(choose.findViewById(R.id.cvChina))
        assertEquals(View.VISIBLE, choose.findViewById<View>(R.id.ivStatusChina).visibility)
        tap(choose.findViewById(R.id.btnSubmit))
        assertEquals("CH", MyApplication.getLanguage(app))
        // Unlike the English choice, choosing Chinese finishes this screen and goes to login
        // without a restart intent.
        assertTrue(choose.isFinishing)
        val login = open<LoginActivity>(next())
        assertEquals("请输入正确的手机号", loginToast(login))
        // The agreement starts unticked and a tap ticks it.
        val tick = login.findViewById<ImageView>(R.id.iv_check)
        // The tick's image is told apart by the resource it was created from.
        assertEquals(R.mipmap.ic_login_o, shadowOf(tick.drawable).createdFromResId)
        tap(tick)
        assertEquals(R.mipmap.ic_login_f, shadowOf(tick.drawable).createdFromResId)
    }

    /**
     * Fetches the text with GET, renders it through Html.fromHtml in legacy mode, and compares the
     * plain text with what the screen shows.
     */
    private fun shown(agreement: UserAgreementActivity, path: String): Boolean {
        val html = Backend.call(path, get = true).get("data").asString
        return agreement.findViewById<TextView>(R.id.tvContent).text.toString() == Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()
    }

    @Test
    fun agreementAndPrivacyTextsComeFromTheServer() {
        val choose = firstRun()
        // tvYh in the notice opens the agreement text, and tvYs opens the privacy text.
        tap(dialogView(choose, R.id.tvYh))
        val agreement = open<UserAgreementActivity>(next())
        Backend.waitFor { shown(agreement, "text/agreement") }
        tap(dialogView(choose, R.id.tvYs))
        val privacy = open<UserAgreementActivity>(next())
        Backend.waitFor { shown(privacy, "text/privacy") }

        // Marking first run as done lets login open directly; its tvAgreement link leads to the
        // privacy text.
        MyApplication.setFirst(app, "open")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        tap(login.findViewById(R.id.tvAgreement))
        val fromLogin = open<UserAgreementActivity>(next())
        Backend.waitFor { shown(fromLogin, "text/privacy") }
    }
}
