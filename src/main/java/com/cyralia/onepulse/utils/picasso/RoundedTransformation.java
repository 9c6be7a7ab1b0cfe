/*
 * Draws the source bitmap into a new bitmap of the same size as a round-cornered rectangle. The
 * rectangle is inset by margin on every side, so the border of that width and the area outside the
 * corners stay transparent. For example, with a 100×100 source, margin 4 and radius 10, the
 * picture fills the rectangle from (4,4) to (96,96) with 10px corner arcs.
 */
package com.cyralia.onepulse.utils.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of a loaded image with the given radius, inset by margin pixels.
 */
public class RoundedTransformation implements Transformation {

    private final int radius;
    private final int margin;

    public RoundedTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The CLAMP shader maps source pixels one-to-one onto the output, so the rounded rectangle
        // only masks the picture and never scales it.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(output).drawRoundRect(new RectF(margin, margin, source.getWidth() - margin,
                source.getHeight() - margin), radius, radius, paint);
        // Picasso requires a transformation that returns a different bitmap to recycle the source.
        // Any other return would leave the input unusable.
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so each radius/margin pair must give a distinct
        // string, such as "rounded(10,4)".
        return "rounded(" + radius + "," + margin + ")";
    }
}
