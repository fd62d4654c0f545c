// Stand-in for the camera view library's CameraView and the camera device behind it: no registry here
// serves the library's 1.x API, and a camera is a device. Each stand-in camera has its own picture sizes
// and takes a plain frame in two solid colours: red | green from the back camera, blue | yellow from the front.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraView extends View {
    // Largest first.
    private static final List<Size> BACK_SIZES = Arrays.asList(new Size(3024, 4032), new Size(1080, 1920),
            new Size(720, 1280), new Size(480, 640), new Size(640, 360), new Size(320, 480), new Size(240, 320));
    private static final List<Size> FRONT_SIZES = Arrays.asList(new Size(1080, 1920), new Size(480, 640),
            new Size(360, 400), new Size(240, 320), new Size(150, 200));

    private final List<CameraListener> listeners = new ArrayList<>();
    private SizeSelector pictureSize;
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private boolean started;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setPictureSize(SizeSelector selector) {
        pictureSize = selector;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void setPlaySounds(boolean playSounds) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        started = false;
        listeners.clear();
    }

    public Facing toggleFacing() {
        facing = facing == Facing.BACK ? Facing.FRONT : Facing.BACK;
        return facing;
    }

    public Facing getFacing() {
        return facing;
    }

    /** The front camera has no flash unit, so it has no flash mode. */
    public Flash getFlash() {
        return facing == Facing.BACK ? flash : null;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    /** Takes a picture of the largest size that the selector accepts, when the camera is started. */
    public void capturePicture() {
        if (!started) return;
        List<Size> sizes = facing == Facing.BACK ? BACK_SIZES : FRONT_SIZES;
        List<Size> accepted = pictureSize == null ? sizes : pictureSize.select(sizes);
        Size size = accepted.isEmpty() ? sizes.get(sizes.size() - 1) : accepted.get(0);

        Bitmap frame = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(facing == Facing.BACK ? Color.GREEN : Color.YELLOW);
        Canvas canvas = new Canvas(frame);
        canvas.clipRect(0, 0, size.getWidth() / 2, size.getHeight());
        canvas.drawColor(facing == Facing.BACK ? Color.RED : Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] picture = jpeg.toByteArray();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onPictureTaken(picture);
                }
            }
        });
    }
}
