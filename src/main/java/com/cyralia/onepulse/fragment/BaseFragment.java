/*
 * Base class for the app's fragments. It keeps the host Activity from onAttach and forwards UI
 * helpers such as messages, dialogs, titles, user lookup and bar sizes to that Activity when it is
 * a BaseActivity. App-bar, back-button and double-tap-exit calls go only to a SectionsActivity.
 * When the host is not the needed type, these calls do nothing or return a default: null for
 * objects and 0 for heights. Volley requests tagged with TAG are cancelled in onDestroy.
 */
package com.cyralia.onepulse.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.cyralia.onepulse.activity.BaseActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.api.MyVolley;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.User;

public class BaseFragment extends Fragment {

    /**
     * Set in onAttach(Activity) and null until then, so every forwarding method below checks it
     * with instanceof. instanceof is false on null, so calls made before attach do nothing.
     */
    protected Activity activity;
    /**
     * Not final: a subclass may assign its own name (CodeConfirmationFragment does in onCreate),
     * and onDestroy cancels requests under whatever value TAG holds at that time.
     */
    protected String TAG = BaseFragment.class.getSimpleName();

    /*
     *******************************************************************************************
     * Overrides
     *******************************************************************************************
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued or in-flight Volley requests tagged with TAG, so their listeners do not
        // run against a destroyed fragment.
        MyVolley.getRequestQueue().cancelAll(TAG);
    }


    /*
     *******************************************************************************************
     * BaseActivity Methods
     *******************************************************************************************
     */

    public void hideActiveKeyboard() {
        // Acts only when the focused view is an EditText. It hides the keyboard using that view's
        // window token and then clears focus so the field does not reopen the keyboard.
        if (activity != null && activity.getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            activity.getCurrentFocus().clearFocus();
        }
    }

    public void showMessage(String message) {
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).showMessage(message);
    }

    public void showMessage(int message, int title) {
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).showMessage(message, title);
    }

    public void showProgressDialog() {
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).showProgressDialog();
    }

    public void showErrorDialog(String message) {
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).showErrorDialog(message);
    }

    public void showErrorDialog(int message) {
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).showErrorDialog(message);
    }

    public void dismissProgressDialog() {
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).dismissProgressDialog();
    }

    public Response.ErrorListener getDefaultErrorListener() {
        // Returns null when the host is not a BaseActivity, so callers get no error callback in
        // that case.
        return activity instanceof BaseActivity ? ((BaseActivity) activity).getDefaultErrorListener() : null;
    }

    protected void setProgressBarColorForPreLollipop(final ProgressBar progressView, final int themeColorPrimary) {
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).setProgressBarColorForPreLollipop(progressView, themeColorPrimary);
    }

    protected void dismissProgressBar(ProgressBar progressView) {
        // Only a visible bar is changed. GONE also removes its layout space, unlike INVISIBLE.
        if (progressView != null && progressView.getVisibility() == View.VISIBLE)
            progressView.setVisibility(View.GONE);
    }


    /*
     *******************************************************************************************
     * BaseActivity setTitle methods
     *******************************************************************************************
     */

    private void setTitleForActionBar(String title) {
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).setTitleForActionBar(title);
    }

    protected void setTitle(int title) {
        // getString resolves the resource through the attached Activity, so this must run while
        // the fragment is attached.
        setTitleForActionBar(getString(title));
    }

    protected void setTitle(String title) {
        setTitleForActionBar(title);
    }

    protected User getUser() {
        User user = null;
        if (activity instanceof BaseActivity)
            user = ((BaseActivity) activity).getCurrentUser();
        return user;
    }

    protected Feature getFeature() {
        Feature feature = null;
        if (activity instanceof BaseActivity)
            feature = ((BaseActivity) activity).getFeature();
        return feature;
    }

    protected void showAppBar(boolean animate) {
        // Requires the narrower SectionsActivity type. A plain BaseActivity host ignores this
        // call, doubleTapExit and showBackButton.
        if (activity instanceof SectionsActivity)
            ((SectionsActivity) activity).showAppBar(animate);
    }

    protected int getStatusBarHeight() {
        // Stays 0 when the host is not a BaseActivity, so callers using it as padding add no
        // offset.
        int height = 0;
        if (activity instanceof BaseActivity)
            height = ((BaseActivity) activity).getStatusBarHeight();
        return height;
    }

    protected int getNavBarHeight() {
        int height = 0;
        if (activity instanceof BaseActivity)
            height = ((BaseActivity) activity).getNavBarHeight();
        return height;
    }

    protected void doubleTapExit() {
        if (activity instanceof SectionsActivity)
            ((SectionsActivity) activity).doubleTapExit();
    }

    protected void showBackButton(boolean show) {
        if (activity instanceof SectionsActivity)
            ((SectionsActivity) activity).showBackButton(show);
    }
}
