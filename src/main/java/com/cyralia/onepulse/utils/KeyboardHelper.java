/*
 * Wraps InputMethodManager to show and hide the soft keyboard. It infers whether the keyboard is
 * open by comparing, after each global layout, the visible window frame with the root view's
 * height.
 */
package com.cyralia.onepulse.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard, and tells when it opens or closes.
 */
public class KeyboardHelper {

    public interface OnKeyboardShowListener {
        void onKeyboardShow(boolean shown);
    }

    /**
     * The keyboard counts as shown while it covers more than 15% of the window below root.
     * The listener hears only changes.
     */
    public static void addKeyboardShowListener(final View root, final OnKeyboardShowListener listener) {
        // The layout listener stays registered on root's tree observer; nothing here removes it.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts as false, so a first layout with the keyboard closed reports nothing, and the
            // first report is an opening.
            private boolean shown;
            private final Rect visible = new Rect();

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                // For example, with a root height of 1920 and visible.bottom at 1100, 820 px are
                // covered, which is more than 288, so the keyboard counts as shown. A 126 px
                // navigation bar alone stays below the 15% threshold.
                boolean nowShown = height - visible.bottom > height * 0.15f;
                if (nowShown != shown) {
                    shown = nowShown;
                    listener.onKeyboardShow(shown);
                }
            }
        });
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies the activity window's token to hide
        // against.
        hideSoftKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(Context context, View view) {
        inputMethodManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context context, View view) {
        // Focus comes first because showSoftInput only works for the view that has input focus.
        view.requestFocus();
        inputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private static InputMethodManager inputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
