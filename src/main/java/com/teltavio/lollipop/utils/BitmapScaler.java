package com.teltavio.lollipop.utils;

import android.graphics.Bitmap;

/**
 * Scales bitmaps to a width, keeping their aspect ratio.
 */
public final class BitmapScaler {

    private BitmapScaler() {
    }

    /** The bitmap scaled to width, its height in the same proportion (at least 1 px). */
    public static Bitmap scale(Bitmap bitmap, int width) {
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
