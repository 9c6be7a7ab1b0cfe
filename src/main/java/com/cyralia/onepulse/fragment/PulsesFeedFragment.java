/*
 * Shows the paged pulse feed in a RecyclerView, loading page 1 on creation, on pull-to-refresh, on
 * return from an opened pulse and on some events, and later pages while scrolling. getPulses sends
 * the request, feedResponseListener records pagination, and ProcessPulsesTask parses the JSON and
 * then replaces or extends the adapter on the main thread, fetching token pulses to prepend
 * through pushPulsesManager. isInProcess and feedRequest keep loads from overlapping;
 * shouldReloadFeed and blockPulseClick keep a second pulse from opening. A tap enrols in a pulse,
 * waits for its first images, then starts PulseActivity; a right swipe deletes an item.
 */
package com.cyralia.onepulse.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.BaseActivity;
import com.cyralia.onepulse.activity.PulseActivity;
import com.cyralia.onepulse.adapter.PulsesFeedAdapter;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.dialog.DialogHelper;
import com.cyralia.onepulse.events.CodeInputNewStatus;
import com.cyralia.onepulse.events.OnResponseErrorEvent;
import com.cyralia.onepulse.events.UpdateFeed;
import com.cyralia.onepulse.listeners.EndlessRecyclerOnScrollListener;
import com.cyralia.onepulse.listeners.PulseClickListener;
import com.cyralia.onepulse.model.Pagination;
import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.model.PushPulsesManager;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.LLManagerWithoutAnimation;
import com.cyralia.onepulse.utils.TimeMeasure;
import com.cyralia.onepulse.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PulsesFeedFragment extends BaseFragment {

    @Bind(R.id.rv)
    RecyclerView recyclerView;
    @Bind(R.id.srPulseFeed)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.emptyView)
    View emptyView;
    /**
     * Used in setUpSwipeRefresh so the refresh spinner comes to rest 5 dp past this height.
     */
    @BindDimen(R.dimen.progress_bar_height)
    int progress_bar_height;

    private PulsesFeedAdapter adapter;
    /**
     * Kept so onPause can cancel a parse that is still running in the background.
     */
    private ProcessPulsesTask processPulsesTask;
    /**
     * Set by getPulses before it sends a request; while it is true, further getPulses calls return
     * without doing anything.
     */
    private boolean isInProcess;
    /**
     * Non-null while a feed request is outstanding; the load-more listener pages only after the
     * response or an OnResponseErrorEvent clears it.
     */
    private Request feedRequest;
    private LLManagerWithoutAnimation llm;
    /**
     * Replaced by each getPulses call, so the token fetches in onPostExecute use the manager of
     * the latest load.
     */
    private PushPulsesManager pushPulsesManager = new PushPulsesManager();

    /**
     * In milliseconds: the code input item is hidden 5 s after initiateUnlockItemHide posts the
     * hide.
     */
    private static final int CODE_INPUT_HIDE_DELAY_TIME = 5 * 1000;
    /**
     * Reused for every swipe frame; only its color filter is set each time.
     */
    private Paint paint = new Paint();

    /**
     * Set once a pulse is opened, so onResume rebuilds the feed on return; cleared when a feed
     * response or error arrives, or when the pulse fails to open.
     */
    private boolean shouldReloadFeed = false;
    /**
     * Set when a tap starts enrolling. Cleared on an enrol error, in onStart, by
     * defaultErrorListener, and 2 s after continuePulseAnswering runs.
     */
    private boolean blockPulseClick = false; // to prevent multiple items click

    public static PulsesFeedFragment newInstance() {
        return new PulsesFeedFragment();
    }
    /**
     * Number of blocking images still to load; loadImage reads the URL at index imagesCount - 1,
     * so images load from last to first.
     */
    int imagesCount;
    View testView;

    public PulsesFeedFragment() {
        TAG = getClass().getSimpleName();
    }

    /**
     * Error listener for feed requests: after the activity's default handling it drops a pending
     * reload and lets pulse taps through again.
     */
    protected Response.ErrorListener defaultErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity)getActivity()).errorDefaultActions(error);
			shouldReloadFeed = false;
			blockPulseClick = false;
		}
	};



    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events are delivered only while the fragment is
        // started.
        EventBus.getDefault().register(this);
        // Taps work again on return, even if the 2 s release posted by continuePulseAnswering has
        // not run yet.
        blockPulseClick = false;

    }

    /**
     * No drag directions and only a swipe to the right, so the only gesture is swiping an item
     * right to delete it.
     */
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0,
            ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            int pos = viewHolder.getAdapterPosition();
            deletePulseByPos(pos);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,

                                float dX, float dY, int actionState, boolean isCurrentlyActive) {

            // Draws only during a swipe; other action states go straight to the default drawing.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                View itemView = viewHolder.itemView;
                float iconPosition;
                float height_calculation = ((float) itemView.getBottom() - itemView.getTop());


                // The icon box comes from the item height. For a 300 px item at left 0,
                // thirdOfHeight is 100, iconPosition is 100 and icon_offset is about 66.7, so
                // icon_dest spans x 33.3 to 133.3 over the middle third of the height: a 100 px
                // square.
                float thirdOfHeight = height_calculation /3 ;
                iconPosition = itemView.getLeft() + (thirdOfHeight);

                float icon_offset = iconPosition / 1.5f;

                // draw the delete icon behind an item swiped to the right
                if (dX > 0) {

                    Bitmap iconDelete = BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_delete);

                    RectF icon_dest = new RectF(iconPosition - icon_offset, itemView.getTop() + thirdOfHeight, itemView.getLeft() + 2*thirdOfHeight - icon_offset, itemView.getBottom() - (thirdOfHeight));


                    // icon_center is the inset that shrinks the box to 48 dp. If 48 dp is 96 px,
                    // the inset is (100 - 96) / 2 = 2, and icon_dest_2 spans x 33.3 to 129.3 and
                    // top + 102 to bottom - 102: a 96 px square kept at the left edge of
                    // icon_dest.
                    float icon_center = (icon_dest.height() - Utils.pxFromDp(getActivity(), 48.f)) / 2;

                    RectF icon_dest_2 = new RectF(icon_dest.left, icon_dest.top + icon_center,
                            icon_dest.right -  2*icon_center, icon_dest.bottom -  icon_center );


                    // SRC_IN keeps the bitmap's alpha and replaces its colors with purple.
                    ColorFilter filter = new PorterDuffColorFilter(getResources().getColor(R.color.purple), PorterDuff.Mode.SRC_IN);
                    paint.setColorFilter(filter);


                    c.drawBitmap(iconDelete, null, icon_dest_2, paint);
                }



            }

            // Called after the icon is drawn, so the item view still moves with the swipe by the
            // default drawing.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
                    actionState, isCurrentlyActive);
        }
    };

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }



    /**
     * Removes the swiped item from the adapter at once, then asks the server to delete it. A
     * failed status or a request error rebuilds the feed from page 1, so the list again matches
     * the server.
     */
    private void deletePulseByPos(int pos) {


        // The adapter's item list is indexed one below the adapter position, so a swipe at
        // position 3 removes list item 2 while the removal notice uses position 3.
        String tokenToDelete = adapter.removeItem(pos-1).getDataToken();
        adapter.notifyItemRemoved(pos);

        showProgressDialog();
        OnePulseApi.deletePulse(TAG, tokenToDelete, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                dismissProgressDialog();

                // Success is judged by the body's status_code; when the field is missing, optInt
                // gives 0, which counts as a failure.
                if (response.optInt("status_code") == 200) {
                    Toast.makeText(activity, R.string.success_deleting, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, R.string.error_during_deleting, Toast.LENGTH_LONG).show();
                    getPulses(1);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ((BaseActivity)getActivity()).errorDefaultActions(error);

                Toast.makeText(activity, R.string.error_during_deleting, Toast.LENGTH_LONG).show();
                getPulses(1);

            }
        });


    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pulses_feed, container, false);
        // Binding must come first, because the setup calls below use the bound views and
        // progress_bar_height.
        ButterKnife.bind(this, view);
        setProgressBarColorForPreLollipop(progressBar, R.color.purple);
        setUpSwipeRefresh();
        setupRecyclerView();


        // Loads the first page here; later pages come from the scroll listener.
        getPulses(1);


        testView = inflater.inflate(R.layout.delete_layout,null,false);

        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        reloadIfNeeded();
    }

    private void reloadIfNeeded() {
        // Either an opened pulse or a stored preference asks for a rebuild; the preference is
        // cleared first so it triggers only once.
        if (shouldReloadFeed || PreferencesHelper.isNeedToUpdatePulseFeed()) {
            PreferencesHelper.setNeedToUpdatePulseFeed(false);
            showAppBar(false);
            swipeRefreshLayout.setEnabled(true);
            // Nulling adapter makes setupAdapter skip the wait on the old adapter, and the list
            // shows empty until page 1 arrives; getPulses does nothing if a load is already
            // running.
            adapter = null;
            setupAdapter(new ArrayList<PulseFeedItem>());
            getPulses(1);
        }
    }

    private void setUpSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.purple);
        // The spinner comes to rest at the progress bar height plus 5 dp from the top.
        swipeRefreshLayout.setProgressViewOffset(false, 0,
                progress_bar_height + (int) Utils.dp2px(getResources(), 5));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Utils.logd(TAG, "SwipeRefreshLayout.onRefresh");
                getPulses(1);
            }
        });
    }

    /**
     * Builds a new adapter each time instead of updating the old one; any previous adapter is
     * given awaitIfNeeded first. The null check covers calls made after onDestroyView unbound the
     * views.
     */
    private void setupAdapter(List<PulseFeedItem> items) {
        if (adapter != null) {
            adapter.awaitIfNeeded();
        }
        adapter = new PulsesFeedAdapter(activity, items, pulseClickListener, recyclerView);
        adapter.setWithCodeReader(false);
        adapter.setSwipeRefreshLayout(swipeRefreshLayout);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }


	/**
	 * A tap is ignored while a pulse is being opened, or after one was opened and the feed has not
	 * reloaded since. A successful enrol moves on to image loading. HTTP 410 shows the
	 * closed-pulse dialog; any other error gets the activity's default handling.
	 */
	private PulseClickListener pulseClickListener = new PulseClickListener() {
		@Override
		public void onPulseClick(final View v, final PulseFeedItem pulseFeedItem, final String title) {

            if (!shouldReloadFeed && !blockPulseClick) {
                blockPulseClick = true;
                TimeMeasure.start("pulseRequest");
                TimeMeasure.start("all");

                showProgressDialog();
                OnePulseApi.enrolPulse(TAG, pulseFeedItem.getDataToken(), new Response.Listener<PulseEnrol>() {
                  public void onResponse(final PulseEnrol pulseEnrol) {
                        TimeMeasure.start("downloadAllImages");
                        downloadAllImages(v, pulseEnrol, pulseFeedItem, title);
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        blockPulseClick = false;

                        boolean needToRefresh = false;

                        // An error that has no network response is not treated as a closed pulse.
                        if (error.networkResponse == null) {
                            needToRefresh = false;
                        } else if (error.networkResponse.statusCode == 410 ) {
                            needToRefresh = true;
                        }

                        if (needToRefresh) {
                            dismissProgressDialog();
                            showClosedPulseDialog();
                            Log.d("networkResponse", "handle 410");

                        }

                        else {
                            ((BaseActivity)getActivity()).errorDefaultActions(error);
                        }

                    }
                });

            }
		}
	};

    /**
     * While the code input is in use, its pending hide is cancelled. Otherwise the hide is
     * scheduled, but only when the list is at the top and the unlock item is showing.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(CodeInputNewStatus event){
        if (event.isInUse()) {
            if (adapter != null) {
                adapter.cancelHandler();
            }
        } else if ((event.isShowed() || !event.isInUse()) &&
                llm.findFirstVisibleItemPosition() == 0 &&
                adapter.isUnlockItemVisible()) {
            initiateUnlockItemHide();
        }
    }

    private void setupRecyclerView() {
        llm = new LLManagerWithoutAnimation(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @Override
            public void onLoadMore(int page) {
                // Page 1 is loaded elsewhere. Another page is requested only when no feed request
                // is outstanding and the last response had not reached the last page.
                if (page > 1 && feedRequest == null && canLoadMore) {
                    getPulses(page);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When item 2 is the first visible item, the unlock item is hidden at once. Back
                // at the top, its hide is scheduled after the delay instead.
                int pastVisibleItems = llm.findFirstVisibleItemPosition();

                if (pastVisibleItems == 2 && adapter.isUnlockItemVisible()) {
                    Utils.logd(TAG, "hiding code input item");
                    adapter.cancelHandler();
                    adapter.hideCodeInput();
                } else if (pastVisibleItems == 0 && adapter.isUnlockItemVisible()) {
                    initiateUnlockItemHide();
                }

                // The app bar is shown again only when item 0 is fully visible.
                int firstCompletelyVisiblePosition = llm.findFirstCompletelyVisibleItemPosition();
                if (firstCompletelyVisiblePosition == 0) {
                    showAppBar(true);
                }
            }
        });

        ItemTouchHelper itemTouchHelper = new
                ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * cancelHandler is called before the new hide is posted to the handler the adapter gives for
     * the main looper.
     */
    private void initiateUnlockItemHide() {
        adapter.cancelHandler();
        adapter.getMainHandler(activity.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideCodeInputItem();
                    }
                }, CODE_INPUT_HIDE_DELAY_TIME);
    }

    /**
     * Cancelling a dialog also dismisses it, so both listeners can fire; the second getPulses call
     * is ignored while the first load is running.
     */
    private void showClosedPulseDialog () {

        Dialog dialog = DialogHelper.createErrorDialog(getString(R.string.error), getString(R.string.closed_pulse), false, getActivity() );
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getPulses(1);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getPulses(1);
            }
        });


        dialog.show();


    }




    /**
     * Splits image URLs into ones that must load before the pulse opens and ones preloaded in the
     * background. The feed item's image, if any, is the only blocking one. Without it, the first
     * question that yields any URL supplies the blocking URLs, with pre-qualifying questions
     * checked before regular ones. URLs from later questions go to the background list. With no
     * blocking URLs the pulse opens at once.
     */
    private void downloadAllImages(final View v, final PulseEnrol pulseEnrol, final PulseFeedItem pulseFeedItem, final String title) {
        ArrayList<String> preloadUrls = new ArrayList<>();
        ArrayList<String> loadUrls = new ArrayList<>();
        List<PulseQuestion> preQuestions = pulseEnrol.getPreQualifyingQuestions();
        List<PulseQuestion> questions = pulseEnrol.getQuestions();
        if (pulseFeedItem.getImage() != null) {
            preloadUrls.add(pulseFeedItem.getImage());
        }
        for (PulseQuestion question : preQuestions) {
            if (preloadUrls.isEmpty()) {
                preloadUrls = findUrls(question);
            } else {
                loadUrls.addAll(findUrls(question));
            }
        }
        for (PulseQuestion question : questions) {
            if (preloadUrls.isEmpty()) {
                preloadUrls = findUrls(question);
            } else {
                loadUrls.addAll(findUrls(question));
            }
        }
        if (!preloadUrls.isEmpty()) {
            // Starts at the list size; figuringOutBehaviour counts it down.
            imagesCount = preloadUrls.size();
            Utils.logd(TAG, "imagesCount " + imagesCount);
            loadImage(v, pulseEnrol, pulseFeedItem, title, preloadUrls);
        } else {
            continuePulseAnswering(v, pulseEnrol, pulseFeedItem, title);
        }
        // Background preloading starts whichever branch ran above, even if the pulse has already
        // been opened.
        ImageUtils.preloadImages(getActivity().getApplicationContext(), loadUrls);
        TimeMeasure.end("downloadAllImages");
        TimeMeasure.start("loadImage");
    }

    /**
     * Collects each question's image URL when it is not empty, then every answer image at the
     * question image diameter in pixels. A null or empty list gives an empty result.
     */
    private ArrayList<String> findUrls(List<PulseQuestion> questions) {
        ArrayList<String> imageUrls = new ArrayList<>();
        String url;
        int size = getResources().getDimensionPixelSize(R.dimen.image_question_diameter);
        if (questions != null && !questions.isEmpty()) {
            for (PulseQuestion question: questions) {
                url = question.getImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    imageUrls.add(url);
                }
                for (PulseAnswer answer : question.getAnswers()) {
                    if (answer.hasImage()) {
                        imageUrls.add(answer.getImageUrl(size));
                    }
                }
            }
        }
        return imageUrls;
    }

    /**
     * Same collection for a single question; a null question gives an empty list.
     */
    private ArrayList<String> findUrls(PulseQuestion question) {
        ArrayList<String> imageUrls = new ArrayList<>();
        String url;
        int size = getResources().getDimensionPixelSize(R.dimen.image_question_diameter);
        if (question != null) {
            url = question.getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                imageUrls.add(url);
            }
            for (PulseAnswer answer : question.getAnswers()) {
                if (answer.hasImage()) {
                    imageUrls.add(answer.getImageUrl(size));
                }
            }
        }
        return imageUrls;
    }



    /**
     * Loads the blocking images one at a time, from the end of the list, and success and failure
     * both move on. With three URLs, imagesCount 3 loads index 2. figuringOutBehaviour then lowers
     * it to 2 for index 1, and to 1 for index 0. After that load it finds 1 - 1 == 0 and opens the
     * pulse.
     */
    private void loadImage(final View v, final PulseEnrol pulseEnrol, final PulseFeedItem pulseFeedItem,
                           final String title, final ArrayList<String> imageUrls) {
        try {
            Utils.logd(TAG, "loading image #" + imagesCount);
            if (imagesCount  >= 0) {


                ImageUtils.preloadImage(getActivity(), imageUrls.get(imagesCount - 1), new ImageUtils.LoadingListener() {
                    public void onSuccess() {
                        figuringOutBehaviour(v, pulseEnrol, pulseFeedItem, title, imageUrls);
                    }

                    public void onFail() {
                        figuringOutBehaviour(v, pulseEnrol, pulseFeedItem, title, imageUrls);
                    }
                });


            }
        } catch (IndexOutOfBoundsException e) {
            figuringOutBehaviour(v, pulseEnrol, pulseFeedItem, title, imageUrls);
        }
    }

    private void figuringOutBehaviour(View v, PulseEnrol pulseEnrol, PulseFeedItem pulseFeedItem, String title, ArrayList<String> imageUrls) {
        TimeMeasure.end("loadImage");
        if (imagesCount - 1 == 0) {
            continuePulseAnswering(v, pulseEnrol, pulseFeedItem, title);
        } else {
            imagesCount--;
            loadImage(v, pulseEnrol, pulseFeedItem, title, imageUrls);
        }
    }

    private void continuePulseAnswering (View v, PulseEnrol pulseEnrol, PulseFeedItem pulseFeedItem, String title) {

        try {
            TimeMeasure.start("continuePulseAnswering");
            // Set before the activity starts, so onResume rebuilds the feed on return and taps
            // stay blocked in the meantime.
            shouldReloadFeed = true;
            blockPulseClick = true;
            pulseEnrol.setPulseFeedItem(pulseFeedItem);
            pulseEnrol.setPulseTitle(title);
            PulseActivity.PulseIntentBuilder builder = new PulseActivity.PulseIntentBuilder();

            builder.setEnrol(pulseEnrol)
                    .setShowPrequalifying(!pulseEnrol.getPreQualifyingQuestions().isEmpty());


            // Queued pulses, pulses with pre-qualifying questions and potential pulses start
            // plainly. Every other pulse starts with a shared-element transition of the tapped
            // item's viewContainer, named pulse_image.
            if (pulseEnrol.getQueueStatus().equals(PulseEnrol.QUEUE_STATUS_QUEUED) || !pulseEnrol.getPreQualifyingQuestions().isEmpty() || pulseFeedItem.isPotential()) {
                Intent intent = builder.build(activity);
                TimeMeasure.end("continuePulseAnswering");
                TimeMeasure.start("startActivity");

                activity.startActivity(intent);

            }
            else {

                View transitionView = v.findViewById(R.id.viewContainer);
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(activity, transitionView, "pulse_image");
                Intent intent = builder.build(activity);
                TimeMeasure.end("continuePulseAnswering");
                TimeMeasure.start("startActivity");

                activity.startActivity(intent, options.toBundle());
            }



            imagesCount = -100;
        }
        catch (Exception e) {

            Log.d(TAG, "continuePulseAnswering Exception");

            // The pulse did not open, so no reload is pending and taps are taken again.
            shouldReloadFeed = false;
            dismissProgressDialog();
        }

        // Runs after both success and failure, letting taps through again 2 s later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                blockPulseClick = false;
            }
        }, 2000);

    }

    /**
     * After onDestroyView recyclerView is null, so a hide that is still scheduled then does
     * nothing.
     */
    private void hideCodeInputItem() {
        if (recyclerView != null) {
            adapter.hideCodeInput();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so its parsed items are
        // never applied and the load guard is released here.
        if (processPulsesTask != null && processPulsesTask.getStatus() == AsyncTask.Status.RUNNING) {
            processPulsesTask.cancel(true);
            processPulsesTask = null;
            isInProcess = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Only one feed load runs at a time. isInProcess is cleared in onPostExecute, on
     * OnResponseErrorEvent or when onPause cancels the parse. The spinner starts only if neither
     * the progress bar nor a refresh is already showing.
     */
    private void getPulses(int page) {
        if (!isInProcess) {
            isInProcess = true;
            // A pull-to-refresh is already spinning and a visible progress bar already shows
            // activity, so the refresh spinner starts only for other loads.
            if (progressBar.getVisibility() != View.VISIBLE
                    && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            Utils.logd(TAG, "getting pulses. Page: " + page);
            // Kept so the load-more listener can tell that a request is outstanding.
            feedRequest = OnePulseApi.getPulsesFeed(TAG, page, feedResponseListener, getDefaultErrorListener());
            // Each load gets a new manager for the token fetches that run after its items are
            // applied.
            pushPulsesManager = new PushPulsesManager();
        }
    }

    @Override
    public Response.ErrorListener getDefaultErrorListener() {
        return defaultErrorListener;
    }

	private boolean canLoadMore = true;

	private Response.Listener<JSONObject> feedResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			Utils.logd(TAG, response != null ? response.toString() : "null");
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Clearing feedRequest lets load-more request pages again; clearing shouldReloadFeed
            // lets taps open pulses again.
            feedRequest = null;
            shouldReloadFeed = false;
            if (response != null) {
                JSONObject paginationJsonObject = response.optJSONObject("pagination");
                Pagination pagination = new Pagination().parse(paginationJsonObject);
                // With current page 3 and last page 5, paging goes on; at 5 of 5, or with no
                // pagination, it stops.
                canLoadMore = pagination != null
                        && pagination.getCurrentPage() < pagination.getLastPage();
                // Without pagination the page is taken as 2, so the items are appended unless no
                // adapter exists yet.
                processResponse(response, pagination != null ? pagination.getCurrentPage() : 2);
            }
		}
	};

    private void processResponse(JSONObject response, int page) {
        processPulsesTask = null;
        processPulsesTask = new ProcessPulsesTask(page);
        processPulsesTask.execute(response);
    }

    /**
     * Parses the feed JSON off the main thread; onPostExecute applies the result on the main
     * thread.
     */
    private class ProcessPulsesTask extends AsyncTask<JSONObject, Void, List<PulseFeedItem>> {
        private int page;


        public ProcessPulsesTask(int page) {
            this.page = page;
        }

        @Override
        protected List<PulseFeedItem> doInBackground(JSONObject... response) {
            return  new PulseFeedItem().parseList(response[0]);
        }

        @Override
        protected void onPostExecute(List<PulseFeedItem> items) {
            super.onPostExecute(items);
            if (!isCancelled()) {
                // Page 1 rebuilds the list from scratch. Later pages append, and a null or empty
                // page changes nothing.
                if (page == 1 || adapter == null) {
                    adapter = null;
                    setupAdapter(items);
                } else if (items != null && !items.isEmpty()){
                    adapter.addItems(items);
                }
                // Token fetches run only when this load's manager holds tokens to feed. The tokens
                // are matched against all items now in the adapter, and needToSendRequest decides
                // whether any still need a request.
                if (pushPulsesManager.hasTokenToFeed()) {
                    pushPulsesManager.generateTokenCollToFeed(adapter.getAllItems());
                    if (pushPulsesManager.needToSendRequest()) {
                        requestPulseByToken(pushPulsesManager.getNextTokenForRequest());
                    } else {
                        showAppBar(false);
                        dismissProgressBar(progressBar);
                    }
                }
            }
            // The empty view is updated after every page is applied.
            if (emptyView != null) {
                emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            }
            isInProcess = false;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateFeed event) {
        // Only position 0 reloads the first page.
        if (event.position == 0) {
            getPulses(1);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnResponseErrorEvent event) {
        // Releases the load guards and stops both spinners, then makes sure an adapter exists so
        // the empty view can reflect it.
        isInProcess = false;
        feedRequest = null;
        dismissProgressBar(progressBar);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (adapter == null) {
            setupAdapter(new ArrayList<PulseFeedItem>());
        }
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Fetches pulses one token at a time, each request started from the previous response, so only
     * one is in flight at a time.
     */
    private void requestPulseByToken(final String dataToken) {
        OnePulseApi.getPulse(TAG, dataToken, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PulseFeedItem pulseFeedItem = new PulseFeedItem()
                            .parse(response.optJSONObject("pulse"));
                    pushPulsesManager.addPulseFeed(pulseFeedItem);
                }catch (Exception e){
                    // An unparseable pulse drops its token.
                    pushPulsesManager.removeToken(dataToken);
                }
                // The next request follows, or the collected pulses are prepended once none
                // remain.
                pushPulsesManager.removeTokenForRequestedPulse(dataToken);
                if (pushPulsesManager.needToSendRequest()) {
                    requestPulseByToken(pushPulsesManager.getNextTokenForRequest());
                    return;
                }
                adapter.addItemsToBegin(pushPulsesManager.getPulsesFromTokens());
                showAppBar(false);
                dismissProgressBar(progressBar);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The token counts as requested either way; a 400 also drops it altogether, while
                // other errors only mark it as requested.
                pushPulsesManager.removeTokenForRequestedPulse(dataToken);
                if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                    pushPulsesManager.removeToken(dataToken);
                }
                if (pushPulsesManager.needToSendRequest()) {
                    requestPulseByToken(pushPulsesManager.getNextTokenForRequest());
                    return;
                }
                adapter.addItemsToBegin(pushPulsesManager.getPulsesFromTokens());
                showAppBar(false);
                dismissProgressBar(progressBar);
            }
        });
    }


}
