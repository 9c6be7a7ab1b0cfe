/*
 * Shows one survey question as a scrolling list page. onCreateView reads the position and question
 * stored by newInstance, picks a header holder and adapter mode from the question's format, and
 * chooses a grid or linear layout manager. For "page" or "video" link types a link header is shown
 * first and is swapped back to the format header by restoreQuestionsView. Answer validity is
 * posted as a Boolean on EventBus, and video clicks are received only between onResume and
 * onPause. The RenderScript made in onCreateView is handed to the adapter and destroyed in
 * onDestroyView.
 */
package com.cyralia.onepulse.fragment;

import android.content.Context;
import android.os.Bundle;
import android.renderscript.RenderScript;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.PulseActivity;
import com.cyralia.onepulse.adapter.PulseAdapter;
import com.cyralia.onepulse.adapter.holder.PulseLinkTypePageHolder;
import com.cyralia.onepulse.adapter.holder.PulseOpenTextHolder;
import com.cyralia.onepulse.adapter.holder.PulseSliderHolder;
import com.cyralia.onepulse.adapter.holder.PulseTextHeaderHolder;
import com.cyralia.onepulse.events.ContentCompletelyVisibleEvent;
import com.cyralia.onepulse.events.OnFirstCardShowedEvent;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.events.OpenExternalLinkEvent;
import com.cyralia.onepulse.listeners.OverScrollListener;
import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.pulse_recyclerview.DividerItemDecoration;
import com.cyralia.onepulse.view.pulse_recyclerview.DragDropTouchHelper;
import com.cyralia.onepulse.view.stackview.StackViewPager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PulseFragment extends BasePulseFragment implements PulseActivity.DetectHeader {

    /**
     * Created for each view in onCreateView, shared with the adapter, and destroyed and nulled in
     * onDestroyView.
     */
    private RenderScript renderScript;

    /**
     * Argument key that newInstance writes and onCreateView reads, so both sides must use the same
     * key.
     */
    public static final String QUESTION = "QUESTION";

    private PulseQuestion question;

    public boolean contentWasScrolled;

    private PulseAdapter adapter;

    public PulseQuestion getQuestion() {
        return question;
    }

    /**
     * Stores the page position under "position" and the question under QUESTION, which are the
     * keys onCreateView reads back.
     */
    public static PulseFragment newInstance(int pos, PulseQuestion question) {
        PulseFragment fragment = new PulseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", pos);
        bundle.putParcelable(QUESTION, question);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Column count of the image grid; items for which adapter.needToSetSpanCount is true take both
     * columns, every other item takes one.
     */
    public static final int MAX_IMAGE_SPAN_COUNT = 2;

    /**
     * Page index from the arguments, 0 if there are none; it is used in TAG and as the root view's
     * tag.
     */
    int pos;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_pulse, container, false);
        if (getArguments() != null) {
            pos = getArguments().getInt("position");
            question = getArguments().getParcelable(QUESTION);
        }

        // Built after the arguments are read, so the log tag carries the position, for example
        // "PulseFragment 3".
        TAG = "PulseFragment " + pos;

        // Binds the annotated views to the inflated layout before they are read below;
        // onDestroyView unbinds them.
        ButterKnife.bind(this, v);
        v.setTag(pos);

        showDummyContent(isShowDummyContent, true);

        boolean isVideo = false;

        renderScript = RenderScript.create(inflater.getContext());

        if (question != null) {
            // Exact string match; a video link hands its URL to the adapter and also selects the
            // link header further down.
            isVideo = question.getLinkType().equals("video");
            String videoUrl = null;

            if (isVideo) {
                videoUrl = question.getLinkUrl();
            }
            adapter = new PulseAdapter(recyclerView, activity, question, videoUrl, renderScript);

            // Format dispatch: slider and open text get their own holders, drag-and-drop gets a
            // text header plus a draggable adapter, and every other format gets a text header with
            // an answer listener.
            if (question.getFormat().equals(PulseQuestion.FORMAT.SLIDER.toString())) {
                View header = inflater.inflate(R.layout.holder_pulse_slider, container, false);
                headerHolder = new PulseSliderHolder(header, question);
            } else if (question.getFormat().equals(PulseQuestion.FORMAT.OPEN_TEXT.toString())) {
                View header = inflater.inflate(R.layout.holder_pulse_open_text, container, false);
                headerHolder = new PulseOpenTextHolder(header, question);
            } else if (question.getFormat().equals(PulseQuestion.FORMAT.DRAG_N_DROP.toString())) {
                View header = inflater.inflate(R.layout.holder_pulse_text, container, false);
                headerHolder = new PulseTextHeaderHolder(header);
                adapter.setType(PulseAdapter.TYPE_LIST_ITEM_DRAGGABLE);

                // The drag callback works on the adapter, the helper is attached to the list, and
                // the adapter keeps a reference to the helper.
                DragDropTouchHelper dragDropTouchCallback = new DragDropTouchHelper(adapter);
                final ItemTouchHelper touchHelper = new ItemTouchHelper(dragDropTouchCallback);
                touchHelper.attachToRecyclerView(recyclerView);
                adapter.setTouchHelper(touchHelper);
           } else {
                View header = inflater.inflate(R.layout.holder_pulse_text, container, false);
                headerHolder = new PulseTextHeaderHolder(header);

                // Posts a Boolean on EventBus saying whether the current selection is acceptable.
                // For non-MULTIPLE formats one selected answer is enough, and an empty list gives
                // false. For MULTIPLE the count must lie in [min, max] inclusive: with min 2 and
                // max 3, selecting 1 posts false, 2 posts true and 4 posts false.
                adapter.setCheckedListener(new PulseAdapter.OnAnswersCheckedListener() {
                    @Override
                    public void onAnswersChecked(List<PulseAnswer> list) {
                        Utils.logd(TAG, "onAnswersChecked. size: " + list.size());
                        if (!question.getFormat().equals(PulseQuestion.FORMAT.MULTIPLE.toString())) {
                            boolean isChecked = false;
                            for (PulseAnswer a: list) {
                                if (a.isSelected()) {
                                    isChecked = true;
                                    break;
                                }
                            }
                            EventBus.getDefault().post(isChecked);
                        } else {
                            int min = question.getMinAnswers();
                            int max = question.getMaxAnswers();

                            int selectedCount = 0;
                            for (PulseAnswer a : list) {
                                if (a.isSelected()) {
                                    selectedCount++;
                                }
                            }

                            Utils.logd(TAG, "selectedCount = " + String.valueOf(selectedCount));

                            if (selectedCount >= min && selectedCount <= max) {
                                EventBus.getDefault().post(true);
                            } else {
                                EventBus.getDefault().post(false);
                            }
                        }
                    }
                });
            }
        }

        // With no question the adapter is never built, so the list stays unconfigured and the bare
        // view is returned.
        if (adapter != null && recyclerView != null) {

            // && binds tighter than ||, so this reads (question present and link type "page") or
            // isVideo; isVideo can only be true when question is present.
            if (question != null && question.getLinkType().equals("page") || isVideo) {
                View headerView = inflater.inflate(R.layout.holder_pulse_link_type, container, false);
                // The link header is shown in place of the format header; headerHolder is kept so
                // restoreQuestionsView can put it back.
                PulseLinkTypePageHolder header = new PulseLinkTypePageHolder(headerView, question);

                if (isVideo) {
                    // For video, the open-link row is hidden and the text points the user at the
                    // image instead.
                    header.openLinkLayout.setVisibility(View.GONE);
                    header.infoText.setText(R.string.tap_on_the_image_above_to_watch_the_video );
                } else {
                    // Posts the link for opening, scrolls to the top, and 500 ms later swaps the
                    // format header back in through restoreQuestionsView.
                    header.openLinkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String link = question.getLinkUrl();
                            EventBus.getDefault().post(new OpenExternalLinkEvent(link));

                            recyclerView.smoothScrollToPosition(0);
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    restoreQuestionsView();
                                }
                            }, 500);
                        }
                    });
                }

                adapter.setHeaderViewHolder(header);
                recyclerView.setHasFixedSize(false);
            } else {
                adapter.setHeaderViewHolder(headerHolder);
                recyclerView.setHasFixedSize(true);
            }

            RecyclerView.LayoutManager layoutManager;
            // The IMAGE format uses a two-column grid; every other format uses a vertical list
            // with dividers.
            if (question != null && question.getFormat().equals(PulseQuestion.FORMAT.IMAGE.toString())) {
                final CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(activity, recyclerView, MAX_IMAGE_SPAN_COUNT);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        // Example: an item flagged by the adapter gets 2 spans and fills the row,
                        // while the others get 1, so two of them share a row.
                        return adapter.needToSetSpanCount(position) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
                layoutManager = gridLayoutManager;

            } else {
                layoutManager = new CustomLinearLayoutManager(activity, recyclerView, LinearLayoutManager.VERTICAL, false);

                recyclerView.addItemDecoration(new DividerItemDecoration(activity));
            }

            // Turns off the cross-fade on item changes, so notifyDataSetChanged and similar
            // rebinds redraw in place.
            if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // Removes itself on its first call, so OnFirstCardShowedEvent is posted once per
            // created view, after the list's first layout pass.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            EventBus.getDefault().post(new OnFirstCardShowedEvent());
                        }
                    });
        }

        return v;
    }

    private RecyclerView.ViewHolder headerHolder;

    /**
     * Returns the format header holder, which is null when no question was given.
     */
    public RecyclerView.ViewHolder getHeaderHolder() {
        return headerHolder;
    }

    /**
     * True while the last item of the adapter is not yet fully visible. Example: with 6 items and
     * position 3 as the last fully visible one, it returns true; at 5 it returns false. With 0
     * items both sides are -1 (NO_POSITION), so it returns false, and it is also false with no
     * adapter or another layout manager.
     */
    public boolean isListCouldScroll() {
        boolean isListCouldScroll = false;

        if (recyclerView != null && adapter != null) {

            if (recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager) {
                isListCouldScroll = (((CustomLinearLayoutManager) recyclerView.getLayoutManager()).
                        findLastCompletelyVisibleItemPosition() != adapter.getItemCount() - 1);
            } else if (recyclerView.getLayoutManager() instanceof CustomGridLayoutManager) {
                isListCouldScroll = (((CustomGridLayoutManager) recyclerView.getLayoutManager()).
                        findLastCompletelyVisibleItemPosition() != adapter.getItemCount() - 1);
            }
        }
        return isListCouldScroll;
    }

    /**
     * Sets the pager's preventScroll flag while a touch that started over a list item is in
     * progress, and clears it on UP or CANCEL or when the touch is elsewhere. onTouch returns
     * false, so the event still reaches other handlers.
     */
    private void preventScroll(View view_container) {
        view_container.setOnTouchListener(new View.OnTouchListener() {

            // False when no child is under the touch point, or when that child has no
            // pulse_list_item view.
            private boolean needToCalculateBehavior(View destView) {
                boolean needToCalculate = true;

                if (destView == null || destView.findViewById(R.id.pulse_list_item) == null) {
                    needToCalculate = false;
                }
                return needToCalculate;
            }

            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                // Used only as a label in the debug log.
                String user_touches_log = "NON_DRAGABLE";

                View destView = recyclerView.findChildViewUnder(ev.getX(), ev.getY());

                boolean isTouchFinished = true;

                if (needToCalculateBehavior(destView)) {

                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            user_touches_log = "ACTION_DOWN_FR";
                            break;
                        case MotionEvent.ACTION_UP:
                            user_touches_log = "ACTION_UP_FR";
                            break;
                        case MotionEvent.ACTION_MOVE:
                            user_touches_log = "ACTION_MOVE_FR";
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            user_touches_log = "ACTION_CANCEL_FR";
                            break;
                        case MotionEvent.ACTION_SCROLL:
                            user_touches_log = "ACTION_SCROLL_FR";
                            break;
                        default:
                            user_touches_log = "ACTION_OTHER_FR";
                            break;
                    }

                    // DOWN, MOVE and other actions keep the touch open; only UP and CANCEL end it.
                    isTouchFinished = ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL;
                }

                // The view's context must be a PulseActivity, or the cast throws.
                StackViewPager pager = ((PulseActivity) v.getContext()).mViewPager;
                pager.preventScroll = !isTouchFinished;
                Log.d("PREVENT_SCROLL", "PREVENT_SCROLL, event " + user_touches_log + ", pager.preventScroll " + pager.preventScroll);

                return false;
            }
        });
    }

    /**
     * True when the last or second-to-last item is fully shown. Example: with 6 items, position 4
     * gives true and position 3 gives false. Unlike isListCouldScroll, the final item itself need
     * not be fully visible.
     */
    public boolean isContentCompletelyVisible() {
        boolean visible = false;
        if (recyclerView != null && adapter != null) {
            if (recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager) {
                visible = ((CustomLinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() >= adapter.getItemCount() - 2;
            } else if (recyclerView.getLayoutManager() instanceof CustomGridLayoutManager) {
                visible = ((CustomGridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() >= adapter.getItemCount() - 2;
            }
        }
        return visible;
    }

    /**
     * Runs only while the fragment is resumed; a play click carrying this question's data token
     * brings the format header back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPulseVideoClicked(OnVideoPlayClickEvent event) {
        if (question != null && question.getDataToken().equals(event.getDataToken())) {
            restoreQuestionsView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with unregister in onPause, so events posted while the fragment is paused are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Reached only when a question exists, which also means the adapter exists. Restores the
     * answers, puts the format header back, then redraws every item.
     */
    private void restoreQuestionsView() {
        adapter.restoreQuestions();
        adapter.setHeaderViewHolder(headerHolder);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);

        // Nulling the field means a second onDestroyView skips the destroy call.
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    /**
     * Toggles the adapter's comment editing flag and redraws every item; it does nothing before
     * the adapter exists.
     */
    public void enableCommentField(boolean isEnable) {
        if (adapter != null) {
            adapter.isAllowTouchEditText = isEnable;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasHeaderUrl() {
        // False before an adapter exists.
        return adapter != null && adapter.hasHeaderUrl();
    }

    /**
     * Vertical list that only scrolls after setCanScrollVertically(true). On each scroll step it
     * may post ContentCompletelyVisibleEvent and reports overscroll to its listener.
     */
    public static class CustomLinearLayoutManager extends LinearLayoutManager {

        private RecyclerView recyclerView;

        public CustomLinearLayoutManager(Context context, RecyclerView recyclerView, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            this.recyclerView = recyclerView;
        }

        /**
         * Starts false, so the list does not scroll vertically until a caller enables it.
         */
        boolean canScrollVertically = false;

        public void setCanScrollVertically(boolean flag) {
            this.canScrollVertically = flag;
        }

        @Override
        public boolean canScrollVertically() {
            return canScrollVertically;
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

            // Runs before each scroll step and uses the last even partly visible position.
            // Example: with 6 items, a last visible position of 4 gives 4 >= 4, so the event is
            // posted, and it is posted again on every later step while this holds.
            if (recyclerView != null && recyclerView.getAdapter().getItemCount() - 2 <= findLastVisibleItemPosition()) {
                EventBus.getDefault().post(new ContentCompletelyVisibleEvent());
            }

            int result = super.scrollVerticallyBy(dy, recycler, state);

            // delta is the scroll that was asked for but not used. dy 30 with 10 used gives 20,
            // reported as 1 (end reached going down). dy -30 with -10 used gives -20, reported as
            // 0 (top reached). A fully used scroll reports nothing.
            int delta = dy - result;
            if (delta > 0) {
                if (listener != null) {
                    listener.onOverScrollDetected(1);
                }
            } else if (delta < 0){
                if (listener != null) {
                    listener.onOverScrollDetected(0);
                }
            }

            return result;
        }

        /**
         * Optional; when it is null, overscroll is not reported.
         */
        private OverScrollListener listener;

        public OverScrollListener getListener() {
            return listener;
        }

        public void setListener(OverScrollListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Image-grid version of CustomLinearLayoutManager with the same scroll gate, end event and
     * overscroll reporting.
     */
    public static class CustomGridLayoutManager extends GridLayoutManager {

        private RecyclerView recyclerView;

        public CustomGridLayoutManager(Context context, RecyclerView recyclerView, int spanCount) {
            super(context, spanCount);
            this.recyclerView = recyclerView;
        }

        boolean canScrollVertically = false;

        public void setCanScrollVertically(boolean flag) {
            this.canScrollVertically = flag;
        }

        @Override
        public boolean canScrollVertically() {
            return canScrollVertically;
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

            // Same near-end rule as the linear manager: the event is posted when the last visible
            // position is within two of the item count.
            if (recyclerView != null && recyclerView.getAdapter().getItemCount() - 2 <= findLastVisibleItemPosition()) {
                EventBus.getDefault().post(new ContentCompletelyVisibleEvent());
            }

            int result = super.scrollVerticallyBy(dy, recycler, state);

            // Same sign rule as the linear manager: positive reports 1, negative reports 0, and
            // zero reports nothing.
            final int delta = dy - result;
            if (delta > 0) {
                if (listener != null) {
                    listener.onOverScrollDetected(1);
                }
            } else if (delta < 0){
                if (listener != null) {
                    listener.onOverScrollDetected(0);
                }
            }

            return result;
        }

        private OverScrollListener listener;

        public OverScrollListener getListener() {
            return listener;
        }

        public void setListener(OverScrollListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            // disable predictive item animations on pre-Lollipop
            return Utils.isPreLollipop() ? false : super.supportsPredictiveItemAnimations();
        }
    }
}
