// Stand-in for the camera view library's CameraListener (no registry here serves its 1.x API).
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    /** Called on the main thread with the JPEG bytes of a captured picture. */
    public void onPictureTaken(byte[] jpeg) {
    }
}
