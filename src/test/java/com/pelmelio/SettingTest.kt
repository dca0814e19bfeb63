/*
 * Checks SettingActivity against the local PanelServer: the reminder switches, changing the
 * password, the version checks, the links, the admin-only authorization dialog and the handling of
 * server errors. Every test calls open, which restarts the server with fresh state and logs in
 * through the login screen. It then saves the control data and launches the screen with the
 * reminder and group extras. Changes made by the server are read back from PanelServer.state,
 * because the server keeps its users in memory and changes them on update and on a password
 * change. Toasts and dialogs are awaited, since answers arrive on server threads.
 */
package com.pelmelio

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import com.google.gson.JsonObject
import com.pelmelio.app.ENV
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.mvp.response.ControlBean
import com.pelmelio.panel.PanelServer
import com.pelmelio.ui.mine.SettingActivity
import com.pelmelio.utils.GsonUtils
import com.pelmelio.view.LoadingDialog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    private lateinit var setting: SettingActivity
    /**
     * Read on each use, so assertions see the values the server wrote into its first seeded user.
     */
    private val user get() = PanelServer.state.users[0]

    /**
     * The control lambda edits PanelServer.state.control in place through apply. The same change
     * therefore reaches both the saved ControlBean and any later control answer from the server.
     * Calling open again reseeds the server state and drops such edits.
     */
    private fun open(email: String = "user@example.com", password: String = "password123", tgGroup: String = "https://t.me/g", control: JsonObject.() -> Unit = {}) {
        panelUp()
        logIn(email, password)
        // The control JSON is converted to a ControlBean and saved straight into ConfigHelper, so
        // the screen has it at creation without waiting for a fetch.
        ConfigHelper.instance.saveControlData(GsonUtils.instance.gson.fromJson(PanelServer.state.control.apply(control), ControlBean::class.java))
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingActivity::class.java)
            .putExtra("remind_expire", 1).putExtra("remind_traffic", 0).putExtra("tg_group", tgGroup)
        setting = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
    }

    private fun click(id: Int) = setting.findViewById<View>(id).performClick()

    /**
     * Resetting after the match keeps this toast from satisfying a later wait for the same text.
     */
    private fun toast(text: String) {
        waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }
        ShadowToast.reset()
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the activity started
     * after the previous call, or null.
     */
    private fun browsed() = shadowOf(setting).nextStartedActivity?.dataString

    private fun changePassword(old: String, new: String): Dialog {
        click(R.id.tv_change_pwd)
        // Throws a NullPointerException if the click opened no dialog.
        val dialog = shownDialog()!!
        dialog.findViewById<EditText>(R.id.et_old_password).setText(old)
        dialog.findViewById<EditText>(R.id.et_new_password).setText(new)
        dialog.findViewById<View>(R.id.tv_positive).performClick()
        return dialog
    }

    @Test
    fun reminderSwitchUpdatesTheUserWhileLoadingShows() {
        open()
        // PanelServer answers every request while holding its own monitor. Holding that monitor
        // here stalls the update request and keeps the loading dialog up long enough to check it.
        // idle runs the work the click posted first.
        synchronized(PanelServer) {
            click(R.id.switch_traffic)
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(shownDialog() is LoadingDialog)
            assertEquals("请稍候…", shownDialog()!!.text(R.id.tv_msg))
        }
        // Once the lock is released the update is answered and the loading dialog closes.
        waitFor("the update") { shownDialog() == null }
        // The traffic switch started off (extra 0), so the click turns it on and the server stores
        // 1.
        assertEquals(1, user.remind_traffic)
    }

    @Test
    fun changePasswordSucceedsAndClosesTheDialog() {
        open()
        val dialog = changePassword("password123", "new-password")
        toast("修改成功")
        assertFalse(dialog.isShowing)
        // The server's change-password handler wrote the new password into its user record.
        assertEquals("new-password", user.password)
    }

    @Test
    fun newerVersionOpensTheUpdaterThatDownloadsTheApk() {
        open()
        click(R.id.ll_version)
        // Polls because the version check is answered on a server thread before the dialog can
        // appear.
        waitFor("the update dialog") { shownDialog() is AlertDialog }
        (shownDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The download runs on a background thread. The server serves the APK as the text "APK "
        // plus its android_version, so this waits for a cached file holding the 1.3.0 body.
        waitFor("the apk") { File(ENV.APP.UPDATE_APK_CACHE_FOLDER).listFiles()?.any { it.readText() == "APK 1.3.0" } == true }
    }

    @Test
    fun versionJumpOpensTheBrowserAndTheSameVersionIsLatest() {
        // With versionUpdateJump set, the test expects the app's own dialog and a browser opened
        // at android_download_url, in place of the updater.
        open { addProperty("versionUpdateJump", true) }
        click(R.id.ll_version)
        waitFor("the jump dialog") { shownDialog()?.text(R.id.tv_title) == "发现新版本" }
        shownDialog()!!.findViewById<View>(R.id.tv_positive).performClick()
        assertEquals(PanelServer.state.version["android_download_url"].asString, browsed())

        // The test name treats 1.2.7 as the app's own version, so a check against it should report
        // that the app is up to date.
        PanelServer.state.version.addProperty("android_version", "1.2.7")
        click(R.id.ll_version)
        toast("已是最新版本")
    }

    @Test
    fun linksOpenInTheBrowserOnlyWhenGivenAndBackCloses() {
        open()
        click(R.id.sl_tg_group)
        // The group link is the tg_group extra that open passed.
        assertEquals("https://t.me/g", browsed())
        click(R.id.tv_agreement_service)
        // The agreement links are built from the base URL that panelUp saved.
        assertEquals("${PanelServer.URL}/terms", browsed())
        click(R.id.tv_agreement_privacy)
        assertEquals("${PanelServer.URL}/privacy", browsed())
        click(R.id.ib_back)
        assertTrue(setting.isFinishing)

        // A second open restarts the server with fresh state. An empty group and agreements.show
        // set to false hide the group row and the agreement links.
        open(tgGroup = "") { getAsJsonObject("agreements").addProperty("show", false) }
        assertFalse(setting.findViewById<View>(R.id.ll_other).isShown)
        assertFalse(setting.findViewById<View>(R.id.tv_agreement_service).isShown)
    }

    @Test
    fun onlyAnAdminsLongPressShowsTheAuthorization() {
        open()
        // The seeded plain user is not an admin, so a long press on the build time opens nothing.
        setting.findViewById<View>(R.id.ll_build_time).performLongClick()
        assertNull(shownDialog())

        // The admin account logs in against a reseeded server, so is_admin true is in place before
        // the screen opens.
        open("admin@example.com", "admin12345")
        setting.findViewById<View>(R.id.ll_build_time).performLongClick()
        assertEquals("Authorization Information", shownDialog()?.text(R.id.tv_title))
        assertTrue(shownDialog()!!.text(R.id.tv_content)!!.contains("API Domain：\n${PanelServer.URL}"))
    }

    @Test
    fun errorsToastThePanelsMessageAndRevertTheSwitch() {
        open()
        // A wrong old password gets status 400 and the server's message, and the dialog stays open
        // for another try.
        val dialog = changePassword("wrong", "new-password")
        toast("旧密码有误")
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.et_old_password).setText("password123")
        // The server rejects a new password shorter than 8 characters with status 422.
        dialog.findViewById<EditText>(R.id.et_new_password).setText("short")
        dialog.findViewById<View>(R.id.tv_positive).performClick()
        toast("密码必须大于8个字符")

        // The listed paths now answer 500 with the server's message, so both the version check and
        // the switch's update fail.
        PanelServer.down += listOf("/api/v1/guest/app/version", "/api/v1/user/update")
        click(R.id.ll_version)
        toast("服务暂不可用")
        click(R.id.switch_expired)
        toast("服务暂不可用")
        // The expiry switch started on. The click turned it off, and the failed update puts it
        // back on.
        assertTrue(setting.findViewById<SwitchCompat>(R.id.switch_expired).isChecked)
    }
}
