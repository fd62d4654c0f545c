// Stand-in for the camera view library's Facing (no registry here serves its 1.x API).
package com.otaliastudios.cameraview;

public enum Facing { BACK, FRONT }
