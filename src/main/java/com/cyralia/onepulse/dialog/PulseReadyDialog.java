/*
 * A dialog that cannot be cancelled by back or outside touches and announces that a pulse is
 * ready, showing the title and image of the PulseEnrol from its arguments. Start marks the enrol
 * as enrolled and opens PulseActivity. Cancel, or a 10 second timeout, dismisses the dialog and
 * unsubscribes from the pulse through the application. The timeout is posted in onCreateDialog and
 * removed on Start and in onDestroyView.
 */
package com.cyralia.onepulse.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.PulseActivity;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.utils.ImageUtils;

public class PulseReadyDialog extends DialogFragment{
    /**
     * Milliseconds, so 10 seconds.
     */
    public static final int DIALOG_SHOW_TIMEOUT = 10_000;
    @Bind (R.id.ready_title)
    TextView title;
    @Bind (R.id.ready_image)
    ImageView image;
    private Handler mHandler;
    private Runnable mRunnable;
    private PulseEnrol pulseEnrol;



    public static PulseReadyDialog newInstance(PulseEnrol pulseEnrol) {
        PulseReadyDialog fragment = new PulseReadyDialog();
        Bundle b = new Bundle();
        // The enrol travels as a Parcelable argument, so a recreated fragment reads it again in
        // onCreateDialog.
        b.putParcelable("pulse_enrol", pulseEnrol);
        fragment.setArguments(b);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pulse_ready, null);
        // Must run before title and image are used, or they are still null.
        ButterKnife.bind(this,v);
        pulseEnrol = getArguments().getParcelable("pulse_enrol");
        title.setText(pulseEnrol.getPulseTitle());

        ImageUtils.loadImage(image.getContext(),pulseEnrol.getPulseFeedItem().getImage(),image);

        builder.setView(v);
        mHandler = new Handler();
        // auto-dismiss the dialog after the timeout
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // dismissAllowingStateLoss avoids an exception when the timer fires after the
                // activity has saved its state.
                PulseReadyDialog.this.dismissAllowingStateLoss();
                unsubscribeFromPusher();
            }
        };
        mHandler.postDelayed(mRunnable, DIALOG_SHOW_TIMEOUT);
        // The style is applied to the builder's context theme before create, so the dialog is
        // built with it.
        builder.getContext().getTheme().applyStyle(R.style.PulseReadyDialogStyle, true);

        return builder.create();
    }
    @OnClick(R.id.ready_cancel)
    public void onCancelClicked(){
        // The pending timeout is not removed here. onDestroyView removes it once the dismissed
        // view is torn down.
        dismiss();
        unsubscribeFromPusher();
    }

    private void unsubscribeFromPusher() {
        // Unsubscribes only when the application is a OnePulseApp, and needs the fragment to still
        // have an activity.
        if(getActivity().getApplication() instanceof OnePulseApp){
            ((OnePulseApp)getActivity().getApplication()).unsubscribeFromPulse();
        }
    }

    @OnClick(R.id.ready_start)
    public void onStartClicked(){
        // Removed first so the timeout cannot unsubscribe after the pulse has been started.
        mHandler.removeCallbacks(mRunnable);
        pulseEnrol.setQueueStatus(PulseEnrol.QUEUE_STATUS_ENROLED);
        PulseActivity.PulseIntentBuilder builder = new  PulseActivity.PulseIntentBuilder();
        builder.setEnrol(pulseEnrol).setShowPrequalifying(false);
        Intent intent = builder.build(getActivity());
        startActivity(intent);
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timeout from firing against a destroyed dialog.
        mHandler.removeCallbacks(mRunnable);
    }
}
