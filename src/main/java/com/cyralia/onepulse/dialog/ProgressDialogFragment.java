/*
 * Shows a "please wait" ProgressDialog that is not cancelled by touching outside it. Its theme is
 * set through setTheme before showing, written to the saved state and read back when the fragment
 * is recreated; a theme of 0 means the default.
 */
package com.cyralia.onepulse.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.cyralia.onepulse.R;

public class ProgressDialogFragment extends DialogFragment {
    private int theme;

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    /**
     * The superclass is not called, so only the theme is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("theme", theme);
    }

    @Override
    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog;
        // On recreation, the field starts at 0, so the theme has to come from the saved state.
        if (savedInstanceState != null) {
            theme = savedInstanceState.getInt("theme");
        }

        // A theme of 0 uses the default-theme constructor.
        if(theme != 0){
            progressDialog = new ProgressDialog(getActivity(), theme);
        }else{
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(getActivity().getString(R.string.please_wait));
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

}
