package com.velderen.general;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the loaded image to a centred circle.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap circle = ImageUtils.getCircularBitmap(source);
        // The source is recycled here because a new bitmap is returned in its place, as Picasso
        // requires.
        source.recycle();
        return circle;
    }

    @Override
    public String key() {
        // Picasso caches results under this key, so it must change if the transformation changes.
        return "circle";
    }
}
