package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.PulseEnrol;

/**
 * The card of a queued pulse: it tells the user's place in the queue. PulseActivity enables Start
 * when the "enroled" status arrives.
 */
public class PulseWaitFragment extends BasePulseFragment {

    public static PulseWaitFragment newInstance(PulseEnrol pulseEnrol) {
        PulseWaitFragment fragment = new PulseWaitFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("pulse_enrol", pulseEnrol);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        PulseEnrol pulseEnrol = getArguments().getParcelable("pulse_enrol");
        TextView text = new TextView(activity);
        text.setGravity(Gravity.CENTER);
        text.setText(getString(R.string.pulse_wait, pulseEnrol.getQueuePosition()));
        // Below the dummy content, which covers the card until it is shown.
        cardView.addView(text, 0);
        showDummyContent(isShowDummyContent, false);
        return view;
    }
}
