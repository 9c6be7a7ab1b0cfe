/*
 * Pulse fragment whose card view is set, after creation, to always allow scrolling down, instead
 * of waiting for overscroll events to allow it.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.view.View;

import com.cyralia.onepulse.view.stackview.NonScrollableCardView;

public abstract class BasePulseNonLockedScrollFragment extends BasePulseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view instanceof NonScrollableCardView)
            ((NonScrollableCardView) view).setAllowScrollDownAlways(true);
    }
}
