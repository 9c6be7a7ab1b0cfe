package com.cyralia.onepulse.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

/**
 * Bitmap helpers: reading an image view's picture and cropping to a size.
 */
public class BitmapHelper {

    /**
     * The picture an image view shows, or null when it shows none that has a size.
     */
    public static Bitmap getBitmapFrom(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof GlideBitmapDrawable) {
            return ((GlideBitmapDrawable) drawable).getBitmap();
        }
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the source to cover newWidth x newHeight and crops the middle; null when that fails
     * (e.g. a size of 0).
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        try {
            int width = source.getWidth();
            int height = source.getHeight();
            float scale = Math.max((float) newWidth / width, (float) newHeight / height);
            float left = (newWidth - scale * width) / 2;
            float top = (newHeight - scale * height) / 2;
            Bitmap dest = Bitmap.createBitmap(newWidth, newHeight,
                    source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
            new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + scale * width, top + scale * height), null);
            return dest;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
