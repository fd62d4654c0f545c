/*
 * Checks MainActivity's start screen. It verifies the banner view and both buttons, that start
 * opens CameraActivity, that more opens a store search for the publisher, and that leaving logs
 * the missing interstitial. The first test also draws the whole window into a PNG.
 */
package apps.bucket.com.twincamera.free

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a freshly set-up activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Also the app's start in its host: it leaves a screenshot of the start screen in target/. */
    @Test
    fun startScreenShowsAdAndButtons() {
        assertTrue(activity.findViewById<View>(R.id.adView) is AdView)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.start).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.more).visibility)

        val root = activity.window.decorView
        // The bitmap is sized from the decor view after setup has laid it out, so the picture
        // covers the whole window.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        // The path is relative to the working directory of the test run.
        File("target/start-screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun startOpensCameraScreen() {
        activity.findViewById<View>(R.id.start).performClick()
        assertEquals(CameraActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun moreSearchesStoreForPublisher() {
        activity.findViewById<View>(R.id.more).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://search?q=pub:apps.bucket.com.twincamera.free", intent.dataString)
    }

    @Test
    fun leavingLogsThatNoInterstitialLoaded() {
        // Clearing the log first means only the pause below can supply the message.
        ShadowLog.clear()
        // Pausing a new activity must log the message, as its interstitial never reports loaded.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause()
        assertTrue(ShadowLog.getLogsForTag("TAG").any { it.msg == "The interstitial wasn't loaded yet." })
    }
}
