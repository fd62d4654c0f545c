// Stand-in for the camera view library's Flash (no registry here serves its 1.x API).
package com.otaliastudios.cameraview;

public enum Flash { OFF, ON, AUTO }
