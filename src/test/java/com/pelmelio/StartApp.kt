/*
 * Launches the activity the manifest marks as the launcher, waits for the app to settle, and
 * prints what it settled on together with the base URL ConfigHelper saved. Setting the panel
 * system property to on starts PanelServer first. The app counts as settled once the same dialog
 * content or the same next started activity has been seen for more than two seconds.
 */
package com.pelmelio

import android.app.Activity
import com.pelmelio.panel.PanelServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric, its host here, and prints what the screen settles on; not part of the
 * test run: `mvn -q test -Dtest=StartApp`, with `-Dpanel=on` to start the panel stand-in first.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        if (System.getProperty("panel") == "on") {
            PanelServer.start()
        }
        val app = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest's launcher entry, and the !! fails if the
        // package declares none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        var shown = ""
        var since = System.currentTimeMillis()
        waitFor("the screen to settle") {
            // A showing dialog wins over a started activity. With neither, the value is empty and
            // the wait goes on. peekNextStartedActivity leaves the intent queued, unlike
            // nextStartedActivity.
            val now = shownDialog()?.let { "dialog: ${it.text(R.id.tv_content)}" }
                ?: shadowOf(activity).peekNextStartedActivity()?.let { "started: ${it.component?.className}" }
                ?: ""
            // Any change restarts the two-second clock, so a screen that moves on after one second
            // is not the one reported.
            if (now != shown) {
                shown = now
                since = System.currentTimeMillis()
            }
            shown.isNotEmpty() && System.currentTimeMillis() - since > 2000
        }
        println("${screen.simpleName} shows $shown")
        println("saved base URL: ${com.pelmelio.helper.ConfigHelper.instance.baseUrl.ifEmpty { "none" }}")
    }
}
