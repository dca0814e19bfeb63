/*
 * Robolectric tests that start BootActivity against a local PanelServer and check which dialog
 * ends the boot. The unauthorised message is expected once an address works and control data
 * loads; the address failure message when no address works. Each test lists paths in
 * PanelServer.down to make those endpoints fail, and reads PanelServer.hits to see which ones were
 * requested.
 */
package com.pelmelio

import android.os.Process
import android.view.View
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.mvp.response.ApiBean
import com.pelmelio.panel.PanelServer
import com.pelmelio.ui.BootActivity
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class BootTest {
    private val unauthorised = "当前客户端未授权，请联系客服"
    private val noAddress = "接口地址获取失败，请重试"

    @Before
    fun panelUp() = PanelServer.start()

    /**
     * Builds and resumes BootActivity, waits until a dialog is shown and returns that dialog's
     * content text.
     */
    private fun boot(): String? {
        Robolectric.buildActivity(BootActivity::class.java).setup()
        waitFor("a dialog") { shownDialog() != null }
        return shownDialog()?.text(R.id.tv_content)
    }

    @Test
    fun firstValidAddressIsSavedThenControlEndsAtLicence() {
        assertEquals(unauthorised, boot())
        // Either form of the local address may be saved, so both are accepted.
        assertTrue(ConfigHelper.instance.baseUrl in listOf(PanelServer.URL, "http://localhost:${PanelServer.PORT}"))
        assertTrue("/api/v1/guest/app/control" in PanelServer.hits)
        assertTrue("/control/spare.json" !in PanelServer.hits)
        // The dialog's positive button exits the app, which ShadowProcess records as a kill of
        // this process.
        shownDialog()!!.findViewById<View>(R.id.tv_positive).performClick()
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun primaryControlFailingUsesSpare() {
        // Only the primary control file fails, so the spare has to supply the address list.
        PanelServer.down += "/control/primary.json"
        assertEquals(unauthorised, boot())
        assertTrue("/control/spare.json" in PanelServer.hits)
    }

    @Test
    fun noValidAddressOffersRetryThatRunsApiAgain() {
        // With the config check failing, no address validates. Clearing down before the retry
        // click lets the second api run succeed and reach the licence dialog.
        PanelServer.down += "/api/v1/guest/comm/config"
        assertEquals(noAddress, boot())
        PanelServer.down.clear()
        shownDialog()!!.findViewById<View>(R.id.tv_positive).performClick()
        waitFor("licence dialog") { shownDialog()?.text(R.id.tv_content) == unauthorised }
        assertTrue(ConfigHelper.instance.baseUrl.isNotEmpty())
    }

    @Test
    fun controlEndpointsDownWithoutBaseUrlShowAddressFailure() {
        // Both control files are down and no base URL is saved, so no address is left to try.
        PanelServer.down += listOf("/control/primary.json", "/control/spare.json")
        assertEquals(noAddress, boot())
    }

    @Test
    fun controlFailingWithSavedBaseUrlChecksSavedControlData() {
        // Only control data fails here. The saved base URL still leads to the licence dialog, and
        // no control data is stored.
        PanelServer.down += "/api/v1/guest/app/control"
        assertEquals(unauthorised, boot())
        assertTrue(ConfigHelper.instance.baseUrl.isNotEmpty())
        assertEquals(null, ConfigHelper.instance.controlData)
    }

    @Test
    fun slowAddressLeavesTheScreenFreeAndAnEmptyAnswerOffersRetry() {
        PanelServer.down += listOf("/control/primary.json", "/control/spare.json")
        // Waits for the address failure dialog first, then feeds onApi an address served by a raw
        // socket that accepts one connection.
        val activity = Robolectric.buildActivity(BootActivity::class.java).setup().get()
        waitFor("a dialog") { shownDialog() != null }
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { address ->
            val start = System.currentTimeMillis()
            activity.onApi(ApiBean(listOf("http://127.0.0.1:${address.localPort}")))
            // onApi has to return within five seconds, before the socket accepts anything, which
            // shows the address check does not block the main thread.
            assertTrue(System.currentTimeMillis() - start < 5_000)
            address.accept().use { answer ->
                answer.getInputStream().bufferedReader().let { request -> while (request.readLine().isNotEmpty()) continue }
                answer.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".toByteArray())
            }
        }
        // The second dialog is the retry prompt, shown on top of the first one.
        waitFor("the retry dialog") { ShadowDialog.getShownDialogs().size == 2 }
        assertEquals(noAddress, shownDialog()?.text(R.id.tv_content))
    }
}
