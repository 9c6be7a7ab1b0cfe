/*
 * Shows a pulse's completion progress as a grid: a full-width header line above 40 figure icons,
 * five per row. The card and list come from BasePulseFragment. onCreateView restyles the card and
 * pads the list, and onViewCreated installs a FiguresAdapter at 70 percent. While started, the
 * fragment listens on the default EventBus, and an enrolled status switches the adapter to its
 * closed header and the card to white. onBindViewHolder derives the header text and each figure's
 * image from progress and isClosedHeader.
 */
package com.cyralia.onepulse.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.holder.PulseCompletedHeaderHolder;
import com.cyralia.onepulse.adapter.holder.PulseFigureHolder;
import com.cyralia.onepulse.events.PusherStatusChangeEvent;
import com.cyralia.onepulse.model.PulseEnrol;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PulseCompletionFragment extends BasePulseFragment {

    /**
     * Grid width. The header spans all five columns, and the progress mapping in onBindViewHolder
     * counts rows of this width.
     */
    public static final int SPAN_COUNT = 5;

    private FiguresAdapter adapter;
    /**
     * Read from the arguments in onCreate and set as the root view's tag.
     */
    int position;

    public static PulseCompletionFragment newInstance(int position) {
        PulseCompletionFragment fragment = new PulseCompletionFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = "PulseCompletionFragment";
        position = getArguments().getInt("position");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cardView and recyclerView, used below, are inherited from BasePulseFragment and are
        // styled here after super creates the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            view.setTag(position);
        }

        showDummyContent(isShowDummyContent, false);
        cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white_128));
        cardView.setCardElevation(0);
        ViewCompat.setTranslationZ(cardView, 0);

        int padding = getResources().getDimensionPixelSize(R.dimen.pulse_figure_padding_start);

        recyclerView.setPaddingRelative(padding, 0, padding, 0);

        return view;
    }

    /**
     * Delivered on a background thread, so view changes are posted with runOnUiThread; only the
     * enrolled status is acted on.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPusherEventReceived(final PusherStatusChangeEvent event) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getStatus()) {
                    case PulseEnrol.QUEUE_STATUS_ENROLED:
                        cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white));

                        adapter.setClosedHeader(true);
                        adapter.setProgress(100);
                        // Rebinds all 41 rows: the header switches to the completed text and every
                        // figure to the dark image.
                        adapter.notifyDataSetChanged();

                        break;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final GridLayoutManager layoutManager = new GridLayoutManager(activity, SPAN_COUNT);

        // Position 0, the header, spans all five columns; each figure takes one column, so the 40
        // figures fill eight rows under it.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (position == 0) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        adapter = new FiguresAdapter(activity);
        // Starting at 70, the first row shows the 60 and 70 percent figures light and 80 to 100
        // dark, and the second row is all light.
        adapter.setProgress(70);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Fixed-size adapter with no data list: item count, view types and images all come from
     * constants plus progress and isClosedHeader. The setters do not notify, so callers must call
     * notifyDataSetChanged afterwards, as onPusherEventReceived does.
     */
    public class FiguresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int TYPE_VIEW_HEADER = 0;
        public static final int TYPE_VIEW_ITEM = 1;
        /**
         * Only the first ten figures, the top two rows, reflect progress, each standing for a 10
         * percent step.
         */
        public static final int TOTAL_PROGRESS_ITEMS = 10;
        public static final int TOTAL_ITEMS = 40;

        private int spanCount = SPAN_COUNT;
        private int progress;
        private boolean isClosedHeader;
        private LayoutInflater inflater;
        private Context context;

        public FiguresAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        public void setClosedHeader(boolean isClosedHeader) {
            this.isClosedHeader = isClosedHeader;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        @Override
        public int getItemViewType(int position) {
            return (position == 0) ? TYPE_VIEW_HEADER : TYPE_VIEW_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The holder stays null only for a view type other than the two that getItemViewType
            // returns.
            RecyclerView.ViewHolder holder = null;
            View v;

            switch (viewType) {
                case TYPE_VIEW_HEADER:
                    v = inflater.inflate(R.layout.holder_pulse_completed_text, parent, false);
                    holder = new PulseCompletedHeaderHolder(v);

                    break;
                case TYPE_VIEW_ITEM:
                    v = inflater.inflate(R.layout.holder_figure_image, parent, false);
                    holder = new PulseFigureHolder(v);

                    break;
                default:
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);

            switch (type) {
                case TYPE_VIEW_HEADER:
                    PulseCompletedHeaderHolder vh = (PulseCompletedHeaderHolder) holder;

                    // Both branches set the text and both visibilities because holders are
                    // recycled; the open header formats progress into pulse_d_completed, e.g. 70.
                    if (isClosedHeader) {
                        vh.completedText.setText(context.getString(R.string.pulse_completed));
                        vh.title.setVisibility(View.VISIBLE);
                        vh.subtitle.setVisibility(View.VISIBLE);
                    } else {
                        vh.completedText.setText(context.getString(R.string.pulse_d_completed, progress));
                        vh.title.setVisibility(View.GONE);
                        vh.subtitle.setVisibility(View.GONE);
                    }

                    break;
                case TYPE_VIEW_ITEM:
                    PulseFigureHolder vhs = (PulseFigureHolder) holder;

                    if (isClosedHeader) {
                        vhs.figureImage.setImageResource(R.drawable.ic_figure_dark);
                    } else {
                        // Subtracts the header so the first figure has index 0.
                        int realPosition = position - 1;

                        // While the header is open, figures after the first ten always get the
                        // light image.
                        if (realPosition >= TOTAL_PROGRESS_ITEMS) {
                            vhs.figureImage.setImageResource(R.drawable.ic_figure_light);
                        } else {
                            // first row stands for 60..100%, second row for 10..50%
                            int row = realPosition / spanCount;
                            // Column within the row, counted from 1. realPosition 7 gives row 1,
                            // column 3, so 30 percent. realPosition 2 gives row 0, column 3, so 30
                            // plus 50 for the top row, 80 percent.
                            int reversedPosition = realPosition - row * spanCount + 1;
                            int itemProgress = reversedPosition * 10;

                            if (row == 0) {
                                itemProgress += spanCount * 10;
                            }

                            // A figure is light once progress reaches its value, so at progress 70
                            // the 80 percent figure stays dark and the 30 percent one is light.
                            if (itemProgress <= progress) {
                                vhs.figureImage.setImageResource(R.drawable.ic_figure_light);
                            } else {
                                vhs.figureImage.setImageResource(R.drawable.ic_figure_dark);
                            }
                        }
                    }

                    break;
            }


        }

        @Override
        public int getItemCount() {
            // One extra item for the header, 41 in all.
            return TOTAL_ITEMS + 1;
        }
    }

}
