/*
 * Checks the welcome, login and main screens end to end under Robolectric, against the local
 * PanelServer that setUp starts, reseeds and saves as the base URL before every test. Each test
 * builds an activity, clicks its views as a user would, and then checks the activity it started,
 * the extras it passed, the latest toast, and what UserHelper and ConfigHelper kept. Answers come
 * back on the server's own threads. Any check that depends on one therefore goes through waitFor,
 * which keeps idling the main looper until the check holds.
 */
package com.pelmelio

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper
import com.pelmelio.panel.PanelServer
import com.pelmelio.ui.MainActivity
import com.pelmelio.ui.WelcomeActivity
import com.pelmelio.ui.login.LoginActivity
import com.pelmelio.ui.mine.SettingActivity
import com.pelmelio.view.MyTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Before
    fun setUp() = panelUp()

    @Test
    fun welcomeClearsFirstStartAndOpensLogin() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.btn_start).performClick()
        assertFalse(ConfigHelper.instance.firstStart)
        assertEquals(LoginActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component?.className)
    }

    @Test
    fun loginStoresTheUserAndMainOpensSettingsWithItsExtras() {
        val login = logIn("user@example.com", "password123")
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        // The token is the seeded user's own token, which the server's login answer returns along
        // with is_admin.
        assertEquals("t-user", UserHelper.instance.token)
        assertFalse(UserHelper.instance.admin)
        // A second, fresh LoginActivity fills its email field with the address that last logged
        // in, which shows the address was saved and not only held by the first screen.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("user@example.com", again.findViewById<EditText>(R.id.et_email).text.toString())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var setting = Intent()
        // Each pass clicks again and takes the newest started intent. The wait ends only when a
        // click made after the user's info and the config have arrived carries a non-empty
        // tg_group, and the email is on screen.
        waitFor("the user's info and config") {
            main.findViewById<View>(R.id.ib_setting).performClick()
            setting = shadowOf(main).nextStartedActivity
            main.findViewById<MyTextView>(R.id.tv_email).text == "user@example.com" && !setting.getStringExtra("tg_group").isNullOrEmpty()
        }
        assertEquals(SettingActivity::class.java.name, setting.component?.className)
        assertEquals(1, setting.getIntExtra("remind_expire", -1))
        assertEquals(0, setting.getIntExtra("remind_traffic", -1))
        assertEquals("https://t.me/pelmelio_group", setting.getStringExtra("tg_group"))
    }

    @Test
    fun wrongPasswordToastsThePanelsMessage() {
        // The server answers a wrong password with status 400 and its message. The screen shows
        // that message as a toast, stays open and stores no auth.
        val login = logIn("user@example.com", "wrong")
        assertEquals("邮箱或密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertEquals("", UserHelper.instance.auth)
    }
}
