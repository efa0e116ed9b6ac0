package com.velderen.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.velderen.NuCash.NL.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageUtils {

    /**
     * Returns a copy of the bitmap cropped to a centred circle, or null for a null or recycled
     * bitmap. The source bitmap is only read, never drawn into.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            /**
             * Create a new image bitmap and attach a brand new canvas to it
             */
             int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay
            // transparent.
            Bitmap outputBitmap =
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    /* Bitmap shader that clamps the source image
     */
            BitmapShader shader;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            /**
             * Instantiate a new Paint and assign the shader to it.
             */
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);

            /**
             * Instantiate a new Canvas instance and bind it to the new bitmap.
             * It will now draw into the output bitmap.
             */
            Canvas canvas = new Canvas(outputBitmap);

            /**
             * Draw a circle that fills the output bitmap.
             */
            float radius = width > height ? height : width;
            radius /= 2;

            // Integer halves round down for odd sizes, so the centre can sit half a pixel off.
            canvas.drawCircle(
                    width / 2,
                    height / 2,
                    radius,
                    paint);

    /* Clear the shader and switch the paint to stroke style
     */
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);


            /**
             * Draw the border on the canvas.
             */
            int borderWidth = 0;
            // With borderWidth 0 the stroke follows the edge of the filled circle.
            canvas.drawCircle(
                    width / 2,
                    height / 2,
                    radius - borderWidth,
                    paint);

    /*Return the output bitmap
     */
            return outputBitmap;
        }
        return null;
    }


    /**
     * Loads the url into the view, cropped by CircleTransform, with the user drawable as
     * placeholder. A null or empty url leaves the view untouched.
     */
    public void loadUserImage(String url, ImageView imageView, Context context){
        if (url != null && !url.equalsIgnoreCase("")) {
            RequestCreator requestCreator = Picasso.with(context).load(url);
            requestCreator.placeholder(R.drawable.user);
            requestCreator.transform(new CircleTransform());
            requestCreator.into(imageView);
        }
    }

    /**
     * Like loadUserImage but uncropped and with a caller-chosen placeholder. It also does nothing
     * when the context is null.
     */
    public void loadImage(int placeholder,  String url, ImageView imageView, Context context){
        if (url != null && !url.equalsIgnoreCase("") && context != null) {
            RequestCreator requestCreator =  Picasso.with(context).load(url);
            requestCreator.placeholder(placeholder);
            requestCreator.into(imageView);
        }
    }
}
