// Stand-in for the camera view library's SizeSelector (no registry here serves its 1.x API).
package com.otaliastudios.cameraview;

import android.util.Size;

import java.util.List;

public interface SizeSelector {
    /** Returns the sizes of the source that this selector accepts. */
    List<Size> select(List<Size> source);
}
