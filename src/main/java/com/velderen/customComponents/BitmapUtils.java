package com.velderen.customComponents;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Picture helpers for profile headers.
 */
public class BitmapUtils {

    /** A blurred copy of the bitmap: shrunk to an eighth and filtered back up to its size. */
    public static Bitmap blur(Context context, Bitmap bitmap) {
        // Math.max keeps each side at least 1 pixel; a 5x5 bitmap would otherwise shrink to 0x0,
        // which createScaledBitmap rejects.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8),
                Math.max(1, bitmap.getHeight() / 8), true);
        // Filtering back up spreads the lost detail into a blur, e.g. 800x400 goes to 100x50 and
        // back to 800x400.
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }
}
