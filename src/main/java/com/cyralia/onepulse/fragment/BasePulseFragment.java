/*
 * Abstract base for pulse card pages, each inflated from fragment_pulse. The root must be a
 * NonScrollableCardView. A "dummy content" view is shown until the user touches the card or the
 * page becomes visible, and then it is hidden. In onResume the fragment registers as the
 * overscroll listener on PulseFragment's custom layout managers. Each overscroll either locks the
 * card's scrolling and posts an AllowScrollDownCard(true) event, or posts
 * AllowScrollDownCard(false).
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.AllowScrollDownCard;
import com.cyralia.onepulse.listeners.OverScrollListener;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.stackview.NonScrollableCardView;

import org.greenrobot.eventbus.EventBus;

public abstract class BasePulseFragment extends BaseFragment implements OverScrollListener {

    @Nullable
    @Bind(R.id.pulse_recyclerview)
    protected RecyclerView recyclerView;

    @Bind(R.id.dummyContent)
    protected View dummyContent;

    /**
     * Records the requested state even when the view is absent, so the flag can differ from what
     * is on screen.
     */
    protected boolean isShowDummyContent = true;
    protected boolean isVisibleToUser;
    protected NonScrollableCardView cardView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pulse, container, false);
        // The layout root is cast directly, so any other root type throws ClassCastException here.
        cardView = (NonScrollableCardView) v;
        ButterKnife.bind(this, v);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the card hides the dummy content. Returning false leaves the event
                // unconsumed, so normal touch handling still runs.
                showDummyContent(false, false);
                return false;
            }
        });
        return v;
    }

    @Nullable
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void showDummyContent(boolean show, boolean log) {
        Log.d("DUMMY_CONTENT", "showDummyContent " + show);
        isShowDummyContent = show;
        // INVISIBLE keeps the placeholder's layout space, so hiding it does not shift the other
        // views.
        if (dummyContent != null)
            dummyContent.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        else if (log) {
            Log.d("ANIMATION_BUG", "showDummyContent DummyContent is null");
            Crashlytics.logException(new Throwable("dummyContent=null"));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Utils.logd("FAKE_DRAG", "setUserVisibleHint " + isVisibleToUser + " fragment " + toString());
        // This can be called before onCreateView; dummyContent is then null and only the flag is
        // updated.
        if (isVisibleToUser)
            showDummyContent(false, false);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView != null) {
            // Only these two manager types accept a listener. With any other manager, or no
            // RecyclerView in the layout, no overscroll callbacks arrive.
            if (recyclerView.getLayoutManager() instanceof PulseFragment.CustomLinearLayoutManager)
                ((PulseFragment.CustomLinearLayoutManager) recyclerView.getLayoutManager())
                        .setListener(this);
            else if (recyclerView.getLayoutManager() instanceof PulseFragment.CustomGridLayoutManager)
                ((PulseFragment.CustomGridLayoutManager) recyclerView.getLayoutManager())
                        .setListener(this);
        }
    }

    @Override
    public void onOverScrollDetected(int direction) {
        // Direction 0 stops the card from scrolling and allows scrolling down through the event.
        // Every other direction posts false and leaves the card's scroll state unchanged.
        if (direction == 0) {
            if (getView() instanceof NonScrollableCardView)
                ((NonScrollableCardView) getView()).setScrollable(false);
            EventBus.getDefault().post(new AllowScrollDownCard(true));
        } else
            EventBus.getDefault().post(new AllowScrollDownCard(false));
    }

    public View getDummyContent() {
        return dummyContent;
    }
}
