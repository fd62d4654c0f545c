/*
 * Drives CameraActivity under Robolectric by clicking its views, then checks the pictures, views,
 * files, logs and started screens that result. The CameraView in use paints each picture as two
 * solid halves: red then green from the back camera, and blue then yellow from the front. A colour
 * at a known pixel therefore shows which half of which shot ended up where. Pictures reach the
 * activity through callbacks posted to the main looper, so every click is followed by idling that
 * looper before anything is checked. JUnit builds a new instance for each test, so each test gets
 * its own activity from the field initialisers.
 */
package apps.bucket.com.twincamera.free

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.Flash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
    /**
     * setup() runs the activity through create, start, resume and visible, so the camera is
     * already started when a test begins.
     */
    private val controller = Robolectric.buildActivity(CameraActivity::class.java).setup()
    private val activity = controller.get()
    private val cameraView = activity.findViewById<CameraView>(R.id.cameraView)
    private val flash = activity.findViewById<ImageView>(R.id.flash)

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        // capturePicture and decodeBitmap both post their results, so without idling
        // croppedBitmap1 would still be null when a test reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** JPEG shifts colours a little. */
    private fun assertNear(expected: Int, actual: Int) =
        assertTrue("%08x".format(actual), listOf(16, 8, 0).all { abs((expected shr it and 255) - (actual shr it and 255)) < 48 })

    @Test
    fun cameraRunsOnlyWhileInFront() {
        // capturePicture does nothing while the camera is stopped, so a shot taken while paused
        // leaves no bitmap.
        controller.pause()
        click(R.id.clickBtn)
        assertNull(activity.croppedBitmap1)
        controller.resume()
        click(R.id.clickBtn)
        assertNotNull(activity.croppedBitmap1)
    }

    @Test
    fun pictureIsLargestSizeThatFitsScreenBothWays() {
        // With inJustDecodeBounds set, the decode only reads the size into outWidth and outHeight
        // and builds no bitmap.
        val taken = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // This listener is added next to the activity's own, and every listener gets the same JPEG
        // bytes.
        cameraView.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(jpeg: ByteArray) {
                BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, taken)
            }
        })
        click(R.id.clickBtn)
        // The 320 x 470 screen passes 240 x 320, but neither 320 x 480 (too tall) nor 640 x 360 (too wide).
        assertEquals(240, taken.outWidth)
        assertEquals(320, taken.outHeight)
    }

    @Test
    fun twoShotsKeepLeftThenRightHalf() {
        val img2 = activity.findViewById<ImageView>(R.id.img2)
        click(R.id.clickBtn)
        val left = activity.croppedBitmap1!!
        // The 240 x 320 picture is cut to its left half, 120 wide, and x 60 lies in that half,
        // which is red.
        assertEquals(120, left.width)
        assertNear(Color.RED, left.getPixel(60, 160))
        // The second image stays invisible until a second shot is taken.
        assertEquals(0f, img2.alpha)

        // The front camera's left half is blue and its right half yellow, so yellow at x 60 shows
        // that the second shot keeps the right half.
        click(R.id.activity_capture_btn_flipcamera)
        click(R.id.clickBtn)
        assertNear(Color.YELLOW, activity.croppedBitmap2!!.getPixel(60, 160))
        assertEquals(activity.croppedBitmap2, (img2.drawable as BitmapDrawable).bitmap)
        assertEquals(1f, img2.alpha)
        // Once both halves exist, the shutter is disabled and the save button appears.
        assertFalse(activity.findViewById<View>(R.id.clickBtn).isEnabled)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activity_capture_iv_save).visibility)
    }

    @Test
    fun flipTogglesCameraAndFlashButtonFollowsBackCamera() {
        click(R.id.activity_capture_btn_flipcamera)
        assertEquals(Facing.FRONT, cameraView.facing)
        assertEquals(View.GONE, flash.visibility)
        click(R.id.activity_capture_btn_flipcamera)
        assertEquals(Facing.BACK, cameraView.facing)
        assertEquals(View.VISIBLE, flash.visibility)
    }

    @Test
    fun flashCyclesAutoOnOffWithItsIconAndFrontCameraHasNone() {
        // The list ends with AUTO again to show that the cycle wraps from OFF back to AUTO.
        for ((mode, icon) in listOf(Flash.AUTO to R.drawable.ic_iflash_auto, Flash.ON to R.drawable.ic_flash_on,
                Flash.OFF to R.drawable.ic_flash_off, Flash.AUTO to R.drawable.ic_iflash_auto)) {
            click(R.id.flash)
            assertEquals(mode, cameraView.flash)
            assertEquals(icon, shadowOf(flash.drawable).createdFromResId)
        }
        // On the front camera getFlash gives null, and the activity answers a flash click with a
        // toast.
        click(R.id.activity_capture_btn_flipcamera)
        click(R.id.flash)
        assertEquals("flash not supported", ShadowToast.getTextOfLatestToast())
    }

    /**
     * This is the shared path to saving: back shot, flip, front shot, save. The answer is handed
     * straight to onRequestPermissionsResult with request code 1, the code the permission request
     * is made with.
     */
    private fun shootTwiceAndSave(answer: Int) {
        click(R.id.clickBtn)
        click(R.id.activity_capture_btn_flipcamera)
        click(R.id.clickBtn)
        click(R.id.activity_capture_iv_save)
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        activity.onRequestPermissionsResult(1, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(answer))
    }

    @Test
    fun saveGrantedWritesJoinedPhotoAndOpensFinalScreen() {
        shootTwiceAndSave(PackageManager.PERMISSION_GRANTED)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(FinalActivity::class.java.name, next.component!!.className)
        val file = File(next.getStringExtra(FinalActivity.FILE_PATH)!!)
        assertEquals(File(Environment.getExternalStorageDirectory(), "TwinCam"), file.parentFile)
        assertTrue(file.name, file.name.matches(Regex("\\d+\\.jpeg")))
        val photo = BitmapFactory.decodeFile(file.path)
        // The width is 120 + 120: the back shot's red left half sits around x 60, and the front
        // shot's yellow right half around x 180.
        assertEquals(240, photo.width)
        assertNear(Color.RED, photo.getPixel(60, 160))
        assertNear(Color.YELLOW, photo.getPixel(180, 160))
        assertTrue(activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun halvesOfDifferentSizesJoinWithNothingCutOrBlank() {
        // Here the back camera takes 320 x 480 and the front one 360 x 400.
        shootTwiceAndSave(PackageManager.PERMISSION_GRANTED)
        val photo = BitmapFactory.decodeFile(shadowOf(activity).nextStartedActivity.getStringExtra(FinalActivity.FILE_PATH))
        // The width is 320 / 2 + 360 / 2 = 160 + 180 = 340, and the height is the taller 480. At x
        // 339, y 200 lies the front half, which is only 400 high, so the pixel is still yellow.
        assertEquals(340 to 480, photo.width to photo.height)
        assertNear(Color.YELLOW, photo.getPixel(339, 200))
        // Front half first: the taller back half is still kept whole.
        val joined = activity.combineImages(activity.croppedBitmap2!!, activity.croppedBitmap1!!)!!
        assertEquals(340 to 480, joined.width to joined.height)
    }

    @Test
    fun saveDeniedLogsAndStaysWithNothingWritten() {
        shootTwiceAndSave(PackageManager.PERMISSION_DENIED)
        // The permission request is the last screen started: the final screen is not.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        // Denial leaves the activity open, creates no TwinCam folder and logs "denied" under tag
        // "chk".
        assertFalse(activity.isFinishing)
        assertFalse(File(Environment.getExternalStorageDirectory(), "TwinCam").exists())
        assertTrue(ShadowLog.getLogsForTag("chk").any { it.msg == "denied" })
    }
}
