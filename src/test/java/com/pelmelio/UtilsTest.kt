/*
 * Checks small utilities and the welcome picture view under Robolectric: the signing-certificate
 * fingerprint, YAML parsing, the flavour's product settings, and how PictureScrollView scrolls,
 * wraps and stops. The picture tests draw the view into a bitmap with native graphics and sample
 * pixel colours. They turn scroll distances measured in picture pixels into looper time.
 */
package com.pelmelio

import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.util.Base64
import com.pelmelio.app.ENV
import com.pelmelio.ui.WelcomeActivity
import com.pelmelio.utils.CertUtils
import com.pelmelio.utils.ProductUtils
import com.pelmelio.utils.YamlUtils
import com.pelmelio.view.PictureScrollView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    /**
     * Base64 text of the certificate that the test installs as the package's signature.
     */
    private val cert = "MIIBezCCASGgAwIBAgIUN7U9r3srqgJjqONY98gHq3tMpL8wCgYIKoZIzj0EAwIwEzERMA8GA1UEAwwIcGVsbWVsaW8wHhcNMjYxMjE2MDUy" +
        "NjQzWhcNMzYxMjEzMDUyNjQzWjATMREwDwYDVQQDDAhwZWxtZWxpbzBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABF6++yjQdoKcOSgBWFquoQb/" +
        "4WI//0TetZWphU/hO4dB6VXsGFUyeyQ+xdaaCxBrB3D6UQPOgT5BuuaY4ldA/uijUzBRMB0GA1UdDgQWBBR0ZVjEzwigF6ajcOgtY1/qb3s/azAf" +
        "BgNVHSMEGDAWgBR0ZVjEzwigF6ajcOgtY1/qb3s/azAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCICRNuyV3rwxbvXWHi0DZorhJ" +
        "WeolRF4gYw9+KFEzjmBiAiEAzaGJur6D/w93qvD6bo32E3EFA/yzei1AIczVLO4eBHQ="

    @Test
    fun certSha1OfTheSigningCertificateOrEmpty() {
        val app = RuntimeEnvironment.getApplication()
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        // Before any signature is set the package has none, and getCertSHA1 gives an empty string.
        assertEquals("", CertUtils.getCertSHA1(app))
        // getInternalMutablePackageInfo returns the info the package manager serves, so setting
        // signatures on it changes what getCertSHA1 reads.
        info.signatures = arrayOf(Signature(Base64.decode(cert, Base64.DEFAULT)))
        // as `openssl x509 -fingerprint -sha1` prints it
        assertEquals("AD:3A:82:F6:80:D0:0E:13:5C:4C:B2:8B:2C:10:27:12:69:08:36:73", CertUtils.getCertSHA1(app))
    }

    @Test
    fun yamlToBeanOrNull() {
        assertEquals(mapOf("a" to listOf(1, 2)), YamlUtils.instance.yaml2Bean<Map<String, Any>>("a: [1, 2]"))
        // Malformed YAML gives null and does not throw.
        assertNull(YamlUtils.instance.yaml2Bean<Any>("a: [1, 2"))
    }

    @Test
    fun productItemForTheFlavorAndTheControlUrlSplit() {
        assertEquals("corcol", ProductUtils.item.id)
        assertFalse(ENV.APP.PERMANENT)
        // CONTROL_URL is the same address as PanelServer.URL, so control fetches reach the local
        // server.
        assertEquals("http://127.0.0.1:18090", ENV.API.CONTROL_URL)
        assertEquals("/control/primary.json", ENV.API.CONTROL_SUFFIX)
        assertEquals("/control/spare.json", ENV.API.CONTROL_SPARE_SUFFIX)
    }

    /**
     * The two colours of the welcome picture, used to tell its parts apart.
     */
    private val amber = 0xFFFFB300.toInt()
    private val navy = 0xFF1A237E.toInt()

    // a screen tall enough for the picture to decode whole
    @Config(qualifiers = "h1280dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun welcomePictureScrollsWrapsAroundAndStops() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        val view = welcome.get().findViewById<PictureScrollView>(R.id.psv)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Redraws the view, then samples the pixel at fraction x of its width, halfway down.
        val shown = { x: Float -> view.draw(Canvas(bitmap)); bitmap.getPixel((x * view.width).toInt(), view.height / 2) }
        // the 1200 x 400 picture: amber from 0 to 300, navy after; each 30 ms moves it 4 x (view height / 400)
        // picture pixels, and the view spans `window` picture pixels
        val window = view.width * 400f / view.height
        // Turns picture pixels into looper time. In a 1280-pixel-high view each 30 ms tick moves
        // 12.8 picture pixels, so 600 picture pixels take 46.875 ticks, about 1406 ms.
        val scroll = { picturePixels: Float ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((picturePixels * 400 / view.height / 4 * 30).toLong()))
        }
        // At the start the left edge shows picture x near 0, inside the amber part.
        assertEquals(amber, shown(0.01f))
        scroll(600f)
        // After 600 picture pixels the left edge sits at picture x 600, in the navy part.
        assertEquals(navy, shown(0.01f))
        // The left edge now sits at 1200 − window / 2. The left half of the view shows the navy
        // end of the picture, and the right half has wrapped round to its amber start.
        scroll(600f - window / 2)
        assertEquals(navy, shown(0.25f))
        assertEquals(amber, shown(0.75f))
        // Pausing the activity stops the scroll, so another 600 pixels' worth of looper time
        // leaves the same frame.
        welcome.pause()
        scroll(600f)
        assertEquals(amber, shown(0.75f))
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun pictureSetBeforeTheFirstDrawShowsInAWiderViewAndFitsTheScreen() {
        val view = PictureScrollView(RuntimeEnvironment.getApplication())
        // The image is set before the view has any size, the case the test name refers to.
        view.setImageId(com.pelmelio.maomao.R.drawable.welcome_bg)
        view.layout(0, 0, 1600, 400)
        val bitmap = Bitmap.createBitmap(1600, 400, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // the 1200 x 400 picture decodes at 300 x 100 under this 470-pixel-high screen (amber to 75), and this
        // branch draws it at its decoded width, scaled to the view's height
        assertEquals(amber, bitmap.getPixel(10, 200))
        assertEquals(navy, bitmap.getPixel(200, 200))
        // Nothing is painted past the 300 pixels the picture is drawn across, so this pixel stays
        // 0, fully transparent.
        assertEquals(0, bitmap.getPixel(800, 200))
    }
}
