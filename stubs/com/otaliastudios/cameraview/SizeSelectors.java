// Stand-in for the camera view library's SizeSelectors (no registry here serves its 1.x API).
package com.otaliastudios.cameraview;

import android.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * These selectors filter android.util.Size values, unlike the library's own SizeSelectors, which
 * work on the library's own Size class.
 */
public class SizeSelectors {
    private interface Filter {
        boolean accepts(Size size);
    }

    private static SizeSelector withFilter(final Filter filter) {
        return new SizeSelector() {
            @Override
            public List<Size> select(List<Size> source) {
                List<Size> sizes = new ArrayList<>();
                for (Size size : source) {
                    if (filter.accepts(size)) sizes.add(size);
                }
                return sizes;
            }
        };
    }

    public static SizeSelector maxWidth(final int width) {
        return withFilter(new Filter() {
            @Override
            public boolean accepts(Size size) {
                return size.getWidth() <= width;
            }
        });
    }

    public static SizeSelector maxHeight(final int height) {
        return withFilter(new Filter() {
            @Override
            public boolean accepts(Size size) {
                return size.getHeight() <= height;
            }
        });
    }

    /** Sizes that every one of the selectors accepts. */
    public static SizeSelector and(final SizeSelector... selectors) {
        return new SizeSelector() {
            @Override
            public List<Size> select(List<Size> source) {
                List<Size> sizes = source;
                for (SizeSelector selector : selectors) {
                    sizes = selector.select(sizes);
                }
                return sizes;
            }
        };
    }
}
