/*
 * Checks which screen LaunchActivity opens for each stored state. The test launches it again and
 * again, so values saved through MyApplication carry over from one launch to the next. With
 * nothing stored, and with the first-run value "null", it opens language choice. The value "1"
 * leads to login, and a saved cookie on top of that leads to the main screen.
 */
package com.dalvonix.guangliyongjing.ui

import com.dalvonix.guangliyongjing.MainActivity
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.ui.activity.language.ChooseLanguageActivity
import com.dalvonix.guangliyongjing.ui.activity.launch.LaunchActivity
import com.dalvonix.guangliyongjing.ui.activity.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LaunchRoutingTest {

    private fun launch(): String? {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Advances the main looper by 800 ms, so work that LaunchActivity posted with a delay of
        // up to that long runs before isFinishing and the started activity are checked.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS)
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    @Test
    fun appStartsFromItsManifestAndRoutesByWhatIsStored() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        val context = RuntimeEnvironment.getApplication()
        assertEquals(ChooseLanguageActivity::class.java.name, launch())

        MyApplication.setFirst(context, "null")
        assertEquals(ChooseLanguageActivity::class.java.name, launch())

        MyApplication.setFirst(context, "1")
        assertEquals(LoginActivity::class.java.name, launch())

        MyApplication.setCookie(context, "token-1")
        assertEquals(MainActivity::class.java.name, launch())
    }
}
