/*
 * Opens FinalActivity on a saved photo and checks how it shows the photo, shares it to each app
 * and asks for a rating on leaving. Before each test, the FileProvider root cache is cleared, a 40
 * x 10 image is written to TwinCam/1.jpeg under external storage, and the activity is built with
 * that path in FILE_PATH. Tests act through clicks and the back key, then read what the shadow
 * activity started. A chooser is unwrapped to its target intent, and the photo is expected as a
 * content URI for that file. Installed apps and share targets are faked through the shadow package
 * manager.
 */
package apps.bucket.com.twincamera.free

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.ImageView
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FinalActivityTest {
    private val photo = File(Environment.getExternalStorageDirectory(), "TwinCam/1.jpeg")
    private lateinit var controller: ActivityController<FinalActivity>
    /**
     * A getter, so each use reads the controller of the running test.
     */
    private val activity get() = controller.get()

    /**
     * Only the width varies, so the shown bitmap's width tells which write was decoded.
     */
    private fun writePhoto(width: Int) = photo.outputStream().use {
        Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    @Before
    fun openWithSavedPhoto() {
        // The support FileProvider keeps its roots in a static cache, and each test has a new storage folder.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
        // The TwinCam folder must exist before the image can be written into it.
        photo.parentFile!!.mkdirs()
        writePhoto(40)
        controller = Robolectric.buildActivity(FinalActivity::class.java,
                Intent().putExtra(FinalActivity.FILE_PATH, photo.path)).setup()
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    /**
     * Each call takes the next started intent off the shadow's queue and gives null when nothing
     * more was started.
     */
    private fun started() = shadowOf(activity).nextStartedActivity
    /**
     * Fails unless the next started intent is a chooser, then returns the intent wrapped inside
     * it.
     */
    private fun chosen() = started().also { assertEquals(Intent.ACTION_CHOOSER, it.action) }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    /**
     * Makes the package known to the package manager, so a check for that app finds it.
     */
    private fun install(name: String) = shadowOf(activity.packageManager).installPackage(
            PackageInfo().apply { packageName = name; applicationInfo = ApplicationInfo().apply { packageName = name } })
    /**
     * This is the URI the activity is expected to share for TwinCam/1.jpeg; its authority is the
     * app package plus ".provider".
     */
    private fun photoUri() = Uri.parse("content://apps.bucket.com.twincamera.free.provider/twincam/1.jpeg")
    /**
     * Reads the flag rate_app from the preferences file "add", giving false when it was never
     * written.
     */
    private fun rated() = activity.getSharedPreferences("add", Context.MODE_PRIVATE).getBoolean("rate_app", false)
    private fun clickDialog(which: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        // Idling runs whatever the button's handler posted before the test checks it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsPhotoDecodedOnEveryResumeWithBanner() {
        val image = activity.findViewById<ImageView>(R.id.finalImage)
        assertEquals(40, (image.drawable as BitmapDrawable).bitmap.width)
        writePhoto(20)
        // After the file is rewritten at width 20, a pause and resume must show 20, so the image
        // is decoded again on each resume rather than kept.
        controller.pause().resume()
        assertEquals(20, (image.drawable as BitmapDrawable).bitmap.width)
        assertTrue(activity.findViewById<View>(R.id.adView) is AdView)
        // The interstitial here never reports loaded, so the activity logs this message under tag
        // "TAG".
        assertTrue(ShadowLog.getLogsForTag("TAG").any { it.msg == "The interstitial wasn't loaded yet." })
    }

    @Test
    fun photoIsSharedAsFileProviderUriThatOpensTheFile() {
        click(R.id.othIV)
        val uri = chosen().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        assertEquals(photoUri(), uri)
        // Opening the URI through the content resolver must give the file's own bytes.
        assertArrayEquals(photo.readBytes(), activity.contentResolver.openInputStream(uri!!)!!.use { it.readBytes() })
    }

    @Test
    fun facebookInstalledGetsPhotoAndTextDirectly() {
        install("com.facebook.katana")
        click(R.id.fbIV)
        val sent = started()
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.facebook.katana", sent.`package`)
        assertEquals(photoUri(), sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("I created this awesome image using Twin Camera"))
    }

    @Test
    fun facebookMissingOffersInstallNowOrLater() {
        click(R.id.fbIV)
        // The negative button only closes the dialog, so nothing is started.
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        assertNull(started())
        click(R.id.fbIV)
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.facebook.katana", started().dataString)
    }

    @Test
    fun twitterGoesToFirstClientOfPriorityListByPrefix() {
        for (name in listOf("com.thedeck.android", "com.twitter.android.beta")) {
            // Both apps answer an image send, and the deck app is added first, yet the beta
            // Twitter client is chosen. So the order comes from the activity's own list, and a
            // package whose name starts with a listed one still counts.
            shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("image/*"),
                    ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = name; this.name = "Share" } })
        }
        click(R.id.twIV)
        val sent = started()
        assertEquals("com.twitter.android.beta", sent.`package`)
        assertEquals(photoUri(), sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=apps.bucket.com.twincamera.free"))
    }

    @Test
    fun twitterMissingSaysNotInstalled() {
        // No resolver answers an image send here, so the activity shows this toast.
        click(R.id.twIV)
        assertEquals("Twitter not Installed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun whatsAppGetsTextOnClipboardAndPhotoThroughChooser() {
        click(R.id.waIV)
        // The share text is put on the clipboard as well as in EXTRA_TEXT.
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        val sent = chosen()
        assertEquals("com.whatsapp", sent.`package`)
        assertEquals(clip, sent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(photoUri(), sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun instagramInstalledGetsChooserLimitedToIt() {
        install("com.instagram.android")
        click(R.id.igIV)
        val sent = chosen()
        assertEquals("com.instagram.android", sent.`package`)
        assertEquals(photoUri(), sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun instagramMissingSaysNotInstalled() {
        click(R.id.igIV)
        assertEquals("Instagram Application is not installed", ShadowToast.getTextOfLatestToast())
        // A missing app gets only the toast, with nothing started.
        assertNull(started())
    }

    @Test
    fun othersGetChooserForAnyAppWithSubjectAndText() {
        click(R.id.othIV)
        val sent = chosen()
        // No package is set, so the chooser may list any app that takes an image.
        assertNull(sent.`package`)
        assertEquals("image/*", sent.type)
        assertEquals("Check out this wonderful image created using: Twin Camera", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=apps.bucket.com.twincamera.free"))
    }

    @Test
    fun backThenLaterClosesWithoutRating() {
        activity.onBackPressed()
        // Back shows the rating dialog instead of leaving, and its negative button finishes
        // without setting rate_app.
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
        assertFalse(rated())
    }

    @Test
    fun backThenNeedsWorkRatesAndMailsDeveloper() {
        activity.onBackPressed()
        // The neutral button sets rate_app, opens a mail chooser addressed to dev_email and
        // finishes.
        clickDialog(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(rated())
        assertArrayEquals(arrayOf(activity.getString(R.string.dev_email)), chosen().getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backThenLoveItRatesAndOpensStorePageThenBackLeaves() {
        activity.onBackPressed()
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(rated())
        assertEquals("market://details?id=apps.bucket.com.twincamera.free", started().dataString)
        // The positive button sets rate_app and opens the store page, but the activity stays open.
        // A second back press, made once rate_app is true, finishes at once.
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
