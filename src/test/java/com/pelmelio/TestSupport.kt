/*
 * Helpers shared by the Robolectric tests. waitFor polls a condition while idling the main looper,
 * logIn goes through the login screen, panelUp starts the server and saves its address, and the
 * dialog helpers read the latest visible dialog. Server answers arrive on other threads, so tests
 * call panelUp before opening any screen and use waitFor for anything that depends on an answer.
 */
package com.pelmelio

import android.app.Dialog
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.panel.PanelServer
import com.pelmelio.ui.login.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**Runs the main looper until the condition holds, while the panel stand-in answers on its own threads*/
fun waitFor(what: String, condition: () -> Boolean) {
    // Twenty seconds in all. A timeout throws IllegalStateException naming what was awaited.
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        // Idling first runs posted callbacks, such as the handler for an answer, before each
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // The short sleep gives the server's threads time to answer between passes.
        Thread.sleep(10)
    }
}

/**
 * Only the latest dialog counts, and only while it is showing, so a dismissed dialog reads as
 * null.
 */
fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/**
 * Null when the dialog has no view with that id.
 */
fun Dialog.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

/**Logs in through the login screen, as a user does, and returns the screen*/
fun logIn(email: String, password: String): LoginActivity {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.et_email).setText(email)
    login.findViewById<EditText>(R.id.et_password).setText(password)
    login.findViewById<TextView>(R.id.btn_login).performClick()
    // Finishing means the login succeeded, and any toast means an answer came back with a message,
    // so the call returns either way.
    waitFor("login answer") { login.isFinishing || ShadowToast.getLatestToast() != null }
    return login
}

/**The panel stand-in up, and its address saved as Boot saves it before the licence check*/
fun panelUp() {
    PanelServer.start()
    // start reseeds the server state on every call, so each test begins with the seeded users and
    // no sessions.
    ConfigHelper.instance.saveBaseUrl(PanelServer.URL)
}
