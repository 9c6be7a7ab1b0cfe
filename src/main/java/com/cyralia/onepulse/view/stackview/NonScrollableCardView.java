/*
 * A CardView that can paint a blurred copy of its first child over its own children, and that
 * gates vertical scrolling of the RecyclerView found at inflate time. The blur needs a
 * RenderScript context, which init and onAttachedToWindow create and onDetachedFromWindow
 * destroys. It is built once, on the first global layout, if the parent pager is idle; otherwise
 * it waits for the next scroll state change. Touches are consumed by the card itself rather than
 * intercepted from children, though interception can post an event letting the card be scrolled
 * down.
 */
package com.cyralia.onepulse.view.stackview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.widget.CardView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.AllowScrollDownCard;
import com.cyralia.onepulse.fragment.PulseFragment;

import org.greenrobot.eventbus.EventBus;

public class NonScrollableCardView extends CardView implements ViewTreeObserver.OnGlobalLayoutListener,
        StackViewPager.OnScrollStateChangeListener {

    /**
     * Passed to ScriptIntrinsicBlur.setRadius, which accepts radii up to 25.
     */
    public static final int BLUR_RADIUS = 20;

    private Bitmap blurredBitmap;
    private Paint paint;
    private RenderScript renderScript;
    private ScriptIntrinsicBlur intrinsicBlur;

    private boolean isScrollable;
    private boolean isLockScroll;
    private RecyclerView mRecyclerView;
    private View child;

    private boolean enableBlur;
    /**
     * Last state reported by the parent pager; 0 matches ViewPager.SCROLL_STATE_IDLE, so a card
     * that has not yet seen a scroll event counts as idle.
     */
    private int parentScrollState = 0;

    private static final String TAG = "NonScrollableCardView";
    /**
     * Set when a blur is wanted but could not be built yet; the next onScrollStateChanged clears
     * it and builds the bitmap once.
     */
    private boolean createBlurredBitmapDelayed;
    private boolean allowScrollDownAlways;

    public NonScrollableCardView(Context context) {
        super(context);
        init();
    }

    public NonScrollableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NonScrollableCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // RenderScript and its blur are recreated here because onDetachedFromWindow destroys
            // them; if the RenderScript class is missing, the fields stay null.
            if (renderScript == null) {
                renderScript = RenderScript.create(getContext());
                intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            }
        } catch (NoClassDefFoundError e) {
            // Do nothing.
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Layout previews run in edit mode, where RenderScript is not created, so
        // createBlurredBitmap must not be reached there.
        if (!isInEditMode()) {
            renderScript = RenderScript.create(getContext());
            intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // ViewGroups skip their own drawing by default; clearing the flag lets this card draw.
            setWillNotDraw(false);
        }
    }

    public boolean isScrollable() {
        return isScrollable;
    }

    public void setScrollable(boolean mScrollable) {
        // While scrolling is locked, neither the flag nor the layout manager changes.
        if (isLockScroll)
            return;

        isScrollable = mScrollable;
        // The RecyclerView only scrolls when its layout manager is one of the two custom types
        // from PulseFragment; any other layout manager is left alone and only the flag changes.
        if (mRecyclerView != null) {
            if (mRecyclerView.getLayoutManager() instanceof PulseFragment.CustomLinearLayoutManager) {
                ((PulseFragment.CustomLinearLayoutManager) mRecyclerView.getLayoutManager())
                        .setCanScrollVertically(mScrollable);
            } else if (mRecyclerView.getLayoutManager() instanceof PulseFragment.CustomGridLayoutManager) {
                ((PulseFragment.CustomGridLayoutManager) mRecyclerView.getLayoutManager())
                        .setCanScrollVertically(mScrollable);
            }
        }
    }

    public void setEnableBlur(boolean enableBlur) {
        this.enableBlur = enableBlur;
        // Enabling defers the build to the next scroll state change; disabling keeps any existing
        // bitmap but stops dispatchDraw from painting it.
        if (enableBlur)
            createBlurredBitmapDelayed = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A scaleX of exactly 1.0 means the card is shown at full size, not shrunk during a stack
        // transition. Returning false keeps every touch going to the children.
        if (allowScrollDownAlways && getScaleX() == 1.0f) {
            EventBus.getDefault().post(new AllowScrollDownCard(true));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes whatever children leave unhandled, so touches on the card never fall through to
        // views behind it.
        return true;
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        child = getChildAt(0);
        mRecyclerView = (RecyclerView) findViewById(R.id.pulse_recyclerview);
        // Removed again in onGlobalLayout, so the blur is attempted only on the first layout after
        // inflation.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (enableBlur) {
            if (blurredBitmap != null) {
                // Drawn after the children, so the blurred copy covers them, offset by the start
                // and top padding.
                canvas.drawBitmap(blurredBitmap, getPaddingStart(), getPaddingTop(), paint);
            }
        }
    }

    @Override public void onScrollStateChanged(int scrollState) {
        parentScrollState = scrollState;
        if (createBlurredBitmapDelayed) {
            createBlurredBitmapDelayed = false;
            // An existing bitmap is kept; a deferred request never replaces it.
            if (blurredBitmap == null && enableBlur) {
                createBlurredBitmap();
            }
        }
    }

    @Override public void onGlobalLayout() {
        if (getViewTreeObserver() != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (enableBlur) {
            // Blur only while the parent is idle; otherwise wait for the next scroll state change
            if (parentScrollState == ViewPager.SCROLL_STATE_IDLE) {
                createBlurredBitmap();
            } else {
                createBlurredBitmapDelayed = true;
            }
        }
    }

    public void createBlurredBitmap() {
        try {
            // Each successful call replaces blurredBitmap with a fresh blur of the child's current
            // drawing cache.
            if (enableBlur && child != null) {
                child.setDrawingCacheEnabled(true);
                // A white cache background gives transparent areas of the child a solid colour
                // before blurring.
                child.setDrawingCacheBackgroundColor(Color.WHITE);
                final Bitmap viewBitmap = child.getDrawingCache();
                if (viewBitmap != null) {
                    final Allocation inAlloc = Allocation.createFromBitmap(renderScript, viewBitmap);
                    // Same size as the source and ARGB_8888, matching the U8_4 element of the blur
                    // script, so both allocations share one layout.
                    blurredBitmap = Bitmap.createBitmap(viewBitmap.getWidth(), viewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    final Allocation outAlloc = Allocation.createFromBitmap(renderScript, blurredBitmap);
                    intrinsicBlur.setRadius(BLUR_RADIUS);
                    intrinsicBlur.setInput(inAlloc);
                    intrinsicBlur.forEach(outAlloc);
                    // The output allocation is copied back into the bitmap, then both allocations
                    // are destroyed to free their RenderScript memory.
                    outAlloc.copyTo(blurredBitmap);

                    inAlloc.destroy();
                    outAlloc.destroy();
                }
                // Turning the cache off releases the captured child bitmap; the blurred copy stays
                // in its own bitmap.
                child.setDrawingCacheEnabled(false);
            }
        } catch (RSIllegalArgumentException e) {
            Log.d(TAG, "RSIllegalArgumentException in createBlurredBitmap");
        }
    }

    public void setAllowScrollDownAlways(boolean allowScrollDownAlways) {
        this.allowScrollDownAlways = allowScrollDownAlways;
    }
}
