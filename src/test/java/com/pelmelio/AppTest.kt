/*
 * Robolectric test that boots the application. It checks that MyApp.context is the running
 * application, that the Hilt component was generated, and that MMKV round-trips a value. It then
 * sends the service-recreated broadcast and expects "Service recreated" to be logged.
 */
package com.pelmelio

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.service.util.sendServiceRecreated
import com.pelmelio.app.MyApp
import com.tencent.mmkv.MMKV
import dagger.hilt.internal.GeneratedComponentManagerHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun appStartsAndRemoteHearsServiceRecreated() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, MyApp.context)
        assertNotNull((app as GeneratedComponentManagerHolder).componentManager().generatedComponent())
        MMKV.defaultMMKV().encode("k", "v")
        assertEquals("v", MMKV.defaultMMKV().decodeString("k", ""))

        sendServiceRecreated(app)
        // Broadcasts are delivered on the main looper, so it is idled before the log is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag(Log.TAG).any { it.msg == "Service recreated" })
    }
}
