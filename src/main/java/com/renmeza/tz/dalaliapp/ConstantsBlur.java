package com.renmeza.tz.dalaliapp;

import android.graphics.Bitmap;

/**
 * Blur with a fixed radius, for backgrounds made from a small (e.g. 50x50) copy of a photo.
 */
public class ConstantsBlur {

    private static final int RADIUS = 8;

    /**
     * Returns a new blurred bitmap; the one passed in is left as it is.
     */
    public static Bitmap fastblur(Bitmap sentBitmap) {
        return Blur.fastblur(null, sentBitmap, RADIUS);
    }
}
