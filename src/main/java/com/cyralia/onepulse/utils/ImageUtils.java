/*
 * Wraps Glide requests so that callers pass only a context, a URL and a view or listener. Each
 * load method stores the application context in appContext, which Cache.deleteAllResults needs;
 * before any load, clearing does nothing. View loads build their request with request, which turns
 * off Glide's animation. Loads with a listener finish through into, which tells the listener only
 * after the base target has set the image or error drawable.
 */
package com.cyralia.onepulse.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

/**
 * Loads images from URLs with Glide. Listeners hear the outcome after the view shows it.
 */
public class ImageUtils {

    public interface LoadingListener {
        void onSuccess();

        void onFail();
    }

    public interface LoadingBitmapListener {
        void onSuccess(Bitmap bitmap);

        void onFail();
    }

    /**
     * The results Glide keeps in memory (decoded and transformed images).
     */
    public static class Cache {
        /**
         * Glide's clearMemory must be called on the main thread.
         */
        public void deleteAllResults() {
            if (appContext != null) {
                Glide.get(appContext).clearMemory();
            }
        }
    }

    private static Context appContext;
    private static final Cache cache = new Cache();

    public static Cache getCache() {
        return cache;
    }

    private static DrawableRequestBuilder<String> request(Context context, String url) {
        // Keeps the application context rather than the caller's, so this static field does not
        // hold on to an activity.
        appContext = context.getApplicationContext();
        return Glide.with(context).load(url).dontAnimate();
    }

    private static void into(DrawableRequestBuilder<String> request, ImageView view, final LoadingListener listener) {
        request.into(new GlideDrawableImageViewTarget(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                // super runs first so the drawable is already in the view when the listener hears
                // success. On failure, the error drawable is likewise set before onFail.
                super.onResourceReady(resource, animation);
                // The listener is optional here, while loadToBitmap and preloadImage call theirs
                // without a null check.
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
    }

    public static void loadImage(Context context, String url, ImageView view) {
        request(context, url).into(view);
    }

    public static void loadImage(Context context, String url, ImageView view, LoadingListener listener) {
        into(request(context, url), view, listener);
    }

    public static void loadImage(Context context, String url, ImageView view, Drawable error) {
        request(context, url).error(error).into(view);
    }

    /**
     * centerCrop true fills the view, cropping what sticks out.
     */
    public static void loadImage(Context context, String url, ImageView view, boolean centerCrop) {
        // centerCrop returns a new builder, so the ternary picks either the cropping request or
        // the plain one.
        DrawableRequestBuilder<String> request = request(context, url);
        (centerCrop ? request.centerCrop() : request).into(view);
    }

    public static void loadImage(Context context, String url, ImageView view, LoadingListener listener,
                                 Drawable placeholder, Drawable error) {
        into(request(context, url).placeholder(placeholder).error(error), view, listener);
    }

    /**
     * The image is scaled to fit the screen's width, keeping its proportions. The size is given,
     * not measured, because the view may be hidden (feed cards show their content once it loads).
     */
    public static void loadImageResized(Context context, String url, ImageView view, LoadingListener listener) {
        int width = Utils.getScreenWidth(context);
        // fitCenter with an override of width × width keeps the image inside a square the width of
        // the screen. On a 1080 px screen, a 2000×1000 image becomes 1080×540 and a 1000×2000
        // image becomes 540×1080.
        into(request(context, url).fitCenter().override(width, width), view, listener);
    }

    /**
     * The target can be cancelled with Glide.clear.
     */
    public static SimpleTarget loadToBitmap(Context context, String url, final LoadingBitmapListener listener) {
        appContext = context.getApplicationContext();
        // asBitmap delivers a decoded Bitmap instead of a drawable. The returned target is what
        // Glide.clear needs to cancel the load.
        return Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                listener.onSuccess(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                listener.onFail();
            }
        });
    }

    /**
     * Loads the image into Glide's caches without showing it.
     */
    public static void preloadImage(Context context, String url, final LoadingListener listener) {
        appContext = context.getApplicationContext();
        // The drawable that arrives is dropped; only the load into Glide's caches and the callback
        // matter.
        Glide.with(context).load(url).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                listener.onSuccess();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                listener.onFail();
            }
        });
    }

    public static void preloadImages(Context context, ArrayList<String> urls) {
        appContext = context.getApplicationContext();
        for (String url : urls) {
            // preload gives no callback, so failures for these URLs go unreported.
            Glide.with(context).load(url).preload();
        }
    }
}
