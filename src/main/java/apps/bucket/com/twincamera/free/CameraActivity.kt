/*
 * Builds one picture from the left half of a first capture and the right half of a second capture.
 * onCreate limits picture size to the display, then the camera listener decodes each shot and uses
 * shotNumber to pick which half it fills and which view shows it. After the second shot, the save
 * control joins the halves with combineImages, asks for storage write permission, writes a JPEG
 * under a TwinCam folder and passes its path to FinalActivity. The lifecycle overrides start, stop
 * and destroy the camera, and onRequestPermissionsResult forwards results so the pending save
 * action can run.
 */
package apps.bucket.com.twincamera.free

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Toast

import com.anthonycr.grant.PermissionsManager
import com.anthonycr.grant.PermissionsResultAction
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraUtils
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.Flash
import com.otaliastudios.cameraview.SizeSelectors

import kotlinx.android.synthetic.main.activity_camera.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CameraActivity : Activity() {
    /**
     * Left half from the first shot; save builds an image only when this and croppedBitmap2 are
     * both non-null.
     */
    var croppedBitmap1: Bitmap? = null;
    var croppedBitmap2: Bitmap? = null;
    /**
     * 1 means the next decoded picture fills the left slot, 2 the right; nothing shown resets it,
     * so each activity instance takes one pair.
     */
    var shotNumber: Int = 1;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        val displayMetrics = DisplayMetrics()
        windowManager.getDefaultDisplay().getMetrics(displayMetrics)
        val heightPix = displayMetrics.heightPixels
        val widthPix = displayMetrics.widthPixels


        // Joined with and, so a capture size qualifies only if its width is at most widthPix and
        // its height at most heightPix.
        val widthSelector = SizeSelectors.maxWidth(widthPix)
        val heightSelector = SizeSelectors.maxHeight(heightPix)
        val dimensions = SizeSelectors.and(widthSelector, heightSelector)

        cameraView.setPictureSize(dimensions)

        cameraView.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(pic: ByteArray?) {
                if (pic != null) {

                    // Decoding is scaled to at most the display size, and the cropping below runs
                    // when the bitmap is ready.
                    CameraUtils.decodeBitmap(pic, widthPix, heightPix, object : CameraUtils.BitmapCallback {
                        override fun onBitmapReady(toBeCropped: Bitmap) {
                            // First shot keeps the left half, second shot keeps the right half
                            if (shotNumber == 1) {
                                // Integer division: a 1081-wide bitmap gives a 540-wide left half,
                                // columns 0 to 539.
                                croppedBitmap1 = Bitmap.createBitmap(toBeCropped, 0, 0, toBeCropped.width / 2, toBeCropped.height)
                                img1.setImageBitmap(croppedBitmap1)
                                shotNumber = 2;
                                // Hides the second preview until the right half arrives; the
                                // second branch restores full opacity.
                                img2.setAlpha(0.0f);
                            } else if (shotNumber == 2) {
                                // Starts at width / 2 with the same width, so for 1081 columns the
                                // slice is 540 to 1079 and column 1080 is left out.
                                croppedBitmap2 = Bitmap.createBitmap(toBeCropped, toBeCropped.width / 2, 0, toBeCropped.width / 2, toBeCropped.height)
                                img2.setImageBitmap(croppedBitmap2)
                                // Disabling capture after the second shot keeps a third picture
                                // from arriving when shotNumber is 2, where it would be dropped.
                                clickBtn.setEnabled(false)
                                img2.setAlpha(1.0f);
                                activity_capture_iv_save.setVisibility(View.VISIBLE)

                            }



                        }
                    })
                }
            }
        })
        cameraView.setPlaySounds(false)

        clickBtn.setOnClickListener {
            cameraView.capturePicture()
        }

        activity_capture_btn_flipcamera.setOnClickListener {
            cameraView.toggleFacing()

            // toggleFacing runs first, so this reads the new facing; the flash control shows only
            // for the back camera.
            if (cameraView.getFacing() == Facing.BACK) {
                flash.visibility = View.VISIBLE
            } else {
                flash.visibility = View.GONE
            }
        }

        flash.setOnClickListener {
            // A null flash mode is reported as unsupported. Otherwise taps cycle AUTO to ON to
            // OFF, and any other mode goes back to AUTO.
            if (cameraView.getFlash() != null) {
                if (cameraView.getFlash() === Flash.AUTO) {
                    cameraView.setFlash(Flash.ON)
                    flash.setImageResource(R.drawable.ic_flash_on);
                } else if (cameraView.getFlash() === Flash.ON) {
                    cameraView.setFlash(Flash.OFF)
                    flash.setImageResource(R.drawable.ic_flash_off);
                } else {
                    cameraView.setFlash(Flash.AUTO)
                    flash.setImageResource(R.drawable.ic_iflash_auto)
                }
            } else {
                Toast.makeText(this@CameraActivity, "flash not supported", Toast.LENGTH_SHORT).show()
            }
        }

        activity_capture_iv_save.setOnClickListener(View.OnClickListener {

            // Stays null if either half is missing; the compress call below is then skipped, but
            // the file is still created and FinalActivity still started.
            var fullImage: Bitmap? = null;

            if (croppedBitmap1 != null && croppedBitmap2 != null) {
                fullImage = combineImages(croppedBitmap1!!, croppedBitmap2!!);
            }

            // Permission is asked only at save time; the outcome reaches this action through the
            // forwarding in onRequestPermissionsResult.
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this@CameraActivity,
                    arrayOf<String>(WRITE_EXTERNAL_STORAGE),
                    object : PermissionsResultAction() {
                        override fun onGranted() {

                            val out: FileOutputStream
                            val imageFile: File;
                            // Covers only creating the file; if that fails, the callback returns
                            // before any stream exists, so the finally block below never sees an
                            // unopened stream.
                            try {

                                // Named from the current time in milliseconds, so saves made in
                                // different milliseconds get different names.
                                val fileName: String = System.currentTimeMillis().toString() + ".jpeg";
                                val path: String = Environment.getExternalStorageDirectory().toString();
                                val directory: File = File(path + "/TwinCam");
                                // The result is ignored; if the folder is missing and cannot be
                                // made, the FileOutputStream constructor throws and the catch
                                // returns.
                                directory.mkdir();
                                imageFile = File(directory, fileName);
                                out = FileOutputStream(imageFile);
                            } catch (e: Exception) {
                                e.printStackTrace();
                                return
                            }

                            try {
// JPEG at the highest quality (100), to match the .jpeg file name
                                fullImage?.compress(Bitmap.CompressFormat.JPEG, 100, out);

                                // The saved file's absolute path is passed under
                                // FinalActivity.FILE_PATH.
                                val intent: Intent = Intent(this@CameraActivity, FinalActivity::class.java);
                                intent.putExtra(FinalActivity.FILE_PATH, imageFile.absolutePath);
                                this@CameraActivity.startActivity(intent);

                                // Ends this screen after launching the next; the finally block
                                // still closes the stream afterwards.
                                this@CameraActivity.finish();

                                Log.d("chk", imageFile.absolutePath);

                            } catch (e: Exception) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    out.close();

                                } catch (e: IOException) {
                                    e.printStackTrace();
                                }

                            }


                        }

                        override fun onDenied(permission: String) {
                            Log.d("chk", "denied");
                        }
                    })


        });
    }

    /**
     * Places the two halves side by side, as tall as the taller one. From a 1080-pixel-wide
     * decode, each half is 540 wide, so the result is 1080 wide; an odd width such as 1081 still
     * gives 540 + 540.
     */
    fun combineImages(c: Bitmap, s: Bitmap): Bitmap? {
        var width: Int
        var height: Int

        // Both branches compute the same values, so the result is always the summed widths and the
        // larger height.
        if (c.width > s.width) {
            width = c.width + s.width
            height = Math.max(c.height, s.height)
        } else {
            width = c.width + s.width
            height = Math.max(c.height, s.height)
        }

        // ARGB_8888 starts transparent, so if one half is shorter, the area below it stays
        // transparent.
        val cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val comboImage = Canvas(cs)

        comboImage.drawBitmap(c, 0f, 0f, null)
        // Drawn at x = c.width so the halves meet without overlapping, e.g. 540 + 540 fills 0 to
        // 1079.
        comboImage.drawBitmap(s, c.width.toFloat(), 0f, null)


        return cs
    }

    /**
     * The camera runs only while the activity is in the foreground; onPause stops it again.
     */
    override fun onResume() {
        super.onResume()
        cameraView.start()
    }

    override fun onPause() {
        super.onPause()
        cameraView.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraView.destroy()
    }

    /**
     * Without this forwarding the permission manager never calls onGranted or onDenied, and saving
     * would not go on.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
