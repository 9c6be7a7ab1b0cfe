/*
 * Blurs a RenderScript allocation with the intrinsic Gaussian blur, then paints the sharp source
 * bitmap back over it through a vertical alpha mask. Call init with the sharp bitmap first, then
 * call runScript as often as needed, then releaseScript. releaseScript destroys the blur script
 * and drops the bitmap, so init must run again before the next runScript.
 */
package com.cyralia.onepulse.render;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Tilt-shift blur: the image is Gaussian-blurred, then a band across the middle is drawn sharp
 * again, fading into the blur towards the top and bottom edges.
 */
public class TiltShiftGaussianBlurFilter {

    /**
     * The blur radius in pixels. ScriptIntrinsicBlur only accepts radii above 0 and up to 25.
     */
    private static final float RADIUS = 15f;

    private final RenderScript rs;
    private ScriptIntrinsicBlur blur;
    private Bitmap source;

    public TiltShiftGaussianBlurFilter(RenderScript rs, Resources res) {
        this.rs = rs;
    }

    /**
     * The sharp image; it must match the allocations runScript gets.
     */
    public void init(Bitmap source) {
        this.source = source;
        blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blur.setRadius(RADIUS);
    }

    public void runScript(Allocation in, Allocation out) {
        blur.setInput(in);
        blur.forEach(out);

        // The blurred output is copied into a bitmap the size of source, so out must be an
        // ARGB_8888 allocation of exactly that size.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        out.copyTo(result);
        int h = source.getHeight();
        // The mask's alpha is 0 above 15% and below 85% of the height, and fully opaque from 40%
        // to 60%, with linear ramps between. For h = 1000, rows 0–150 and 850–1000 stay fully
        // blurred, rows 400–600 are sharp, and rows 150–400 and 600–850 fade.
        Shader band = new LinearGradient(0, 0, 0, h, new int[]{0, 0xFF000000, 0xFF000000, 0},
                new float[]{0.15f, 0.4f, 0.6f, 0.85f}, Shader.TileMode.CLAMP);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN multiplies the bitmap shader's pixels by the band's alpha, so the sharp image is
        // drawn only where the mask is opaque and blends over the blur where it fades.
        paint.setShader(new ComposeShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP),
                band, PorterDuff.Mode.DST_IN));
        new Canvas(result).drawRect(0, 0, source.getWidth(), h, paint);
        // Writes the composite back into out so the caller receives it. The temporary bitmap is
        // then recycled because only out still needs the pixels.
        out.copyFrom(result);
        result.recycle();
    }

    public void releaseScript() {
        if (blur != null) {
            blur.destroy();
            blur = null;
        }
        source = null;
    }
}
