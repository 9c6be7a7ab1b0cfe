/*
 * Feeds a parallax RecyclerView with a question's answer rows, which are checkable, draggable or
 * image rows, then an optional comment row and a closing spacer. The rows sit under a header that
 * shows a video thumbnail, a cover image or the question image. The constructor picks the answer
 * row type from the question format and the header type from its link type, and getMainItemType
 * maps each main position onto them. Clicks toggle selection flags in the shared pulseAnswers
 * list, run a check animation and hand the whole list to the OnAnswersCheckedListener, while drags
 * reorder that list and renumber ranks. As the header scrolls, onParallaxScroll blurs a cached
 * copy of the header image through RenderScript allocations that are built once and then reused.
 */
package com.cyralia.onepulse.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindInt;
import butterknife.ButterKnife;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.holder.CoverHeaderHolder;
import com.cyralia.onepulse.adapter.holder.DraggableViewHolder;
import com.cyralia.onepulse.adapter.holder.PulseHeaderHolder;
import com.cyralia.onepulse.adapter.holder.PulseImageHolder;
import com.cyralia.onepulse.adapter.holder.PulseTextHeaderHolder;
import com.cyralia.onepulse.adapter.holder.PulseVideoHolder;
import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.KeyboardHelper;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.utils.picasso.RoundedTransformation;
import com.cyralia.onepulse.view.OnOneOffClickListener;
import com.cyralia.onepulse.view.RewardBadgeView;
import com.cyralia.onepulse.view.pulse_recyclerview.DragTouchHelperAdapter;
import com.cyralia.onepulse.view.stackview.NonScrollableCardView;
import com.cyralia.onepulse.view.stackview.ValueInterpolator;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

/**
 * Adapter for displaying list of checkable items
 * Allows to display header layout as first element
 */

public class PulseAdapter extends ParallaxRecyclerAdapter<RecyclerView.ViewHolder> implements
        ParallaxRecyclerAdapter.OnParallaxEventListener, DragTouchHelperAdapter, DraggableViewHolder.DragContainer {
    /**
     * View-type ids; 0, not listed here, is the closing spacer row. The constructor maps question
     * formats only onto multi choice, single choice and image, so draggable rows come only from
     * setType.
     */
    public static final int TYPE_LIST_ITEM_MULTI_CHOICE = 1;
    public static final int TYPE_LIST_ITEM_SINGLE_CHOICE = 4;
    public static final int TYPE_LIST_ITEM_DRAGGABLE = 3;
    public static final int TYPE_LIST_ITEM_IMAGE = 5;
    public static final int TYPE_LIST_HEADER = 2;
    public static final int TYPE_LIST_HEADER_LINK = 6;
    public static final int TYPE_COMMENT = 7;
    /**
     * Above this radius the last blurred bitmap is shown again rather than blurring anew (blurred at
     * this radius when there is none yet). ScriptIntrinsicBlur itself accepts radii only in (0, 25].
     */
    public static final int MAX_BLUR_RADIUS = 15;

    private static final String TAG = "PulseAdapter";

    /**
     * Mutable copy of the header image, taken on the first parallax scroll that finds a bitmap.
     * Every blur reads from it, because the view itself later holds the blurred output.
     */
    private Bitmap originalBitmap;
    /**
     * Filled by ButterKnife.bind in the constructor from the platform's medium animation time and
     * used when a check mark appears.
     */
    @BindInt(android.R.integer.config_mediumAnimTime)
    int showAnimationDuration;
    /**
     * Short platform animation time, used when a check mark is hidden.
     */
    @BindInt(android.R.integer.config_shortAnimTime)
    int hideAnimationDuration;
    /**
     * Returned unchanged for both header row types, so it has to be set through
     * setHeaderViewHolder before those rows are created.
     */
    private RecyclerView.ViewHolder headerViewHolder;
    private int headerType = TYPE_LIST_HEADER;
    /**
     * View type of every answer row. It starts as multi choice and stays so when the question has
     * no format or an unmatched one.
     */
    private int type = TYPE_LIST_ITEM_MULTI_CHOICE;
    private PulseQuestion question;
    private OnAnswersCheckedListener checkedListener;
    private boolean isRewarded;
    private String rewardValue;
    private String headerUrl;
    /**
     * Single blur target shared by every blur call, so each call overwrites what earlier calls
     * returned. onParallaxScroll also shows it again for radii above MAX_BLUR_RADIUS.
     */
    private Bitmap outputBitmap;
    private LayoutInflater inflater;
    private RenderScript renderScript;
    /**
     * tmpIn, tmpOut and theIntrinsic are created together on the first blur; tmpIn being null is
     * what marks that none exist yet.
     */
    private Allocation tmpIn;
    private Allocation tmpOut;
    private ScriptIntrinsicBlur theIntrinsic;
    /**
     * Created only when there is no question, which is also the only case in which
     * onParallaxScroll reads it.
     */
    private ValueInterpolator headerAlphaInterpolator;
    private ValueInterpolator headerBlurInterpolator;
    private ItemTouchHelper touchHelper;
    /**
     * Answer rows; main position i shows element i. For link questions the list starts empty until
     * restoreQuestions puts the answers back.
     */
    private List<PulseAnswer> pulseAnswers;
    private String videoUrl;
    private boolean showCommentField;
    /**
     * Pixel height handed to every header holder, read once from the item image size dimension.
     */
    private int headerHeight;
    /**
     * Read on every bind of the comment row to enable or disable its input.
     */
    public boolean isAllowTouchEditText = true;

    /**
     * Sets up the adapter for one question, or for none, in which case only a cover header and the
     * spacer are shown. The header is enabled only when there is an image or a video to show.
     */
    public PulseAdapter(RecyclerView recyclerView, Context context, PulseQuestion question, String videoUrl, RenderScript renderScript) {
        super(recyclerView, videoUrl == null || videoUrl.isEmpty());
        this.videoUrl = videoUrl;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Fills the two animation durations that the check animations read. Only resource integers
        // are bound here, so the recyclerView only serves as the source of a context.
        ButterKnife.bind(this, recyclerView);
        setParallaxListener(this);
        // A RenderScript passed in is reused; otherwise the adapter creates its own.
        if (renderScript == null) {
            this.renderScript = RenderScript.create(context);
        } else {
            this.renderScript = renderScript;
        }
        // Turns the parallax scroll percentage into the blur radius used in onParallaxScroll. It
        // is built in both branches because any header holder with an image view can be blurred.
        headerBlurInterpolator = new ValueInterpolator(0, 0.5f, 0, 25);
        if (question != null) {
            this.question = question;
            showCommentField = question.isAllowComment();
            headerUrl = question.getImageUrl();
            setEnableHeader(!TextUtils.isEmpty(headerUrl) || !TextUtils.isEmpty(videoUrl));
            String format = this.question.getFormat();
            // Multiple maps to multi choice; exclusive, branching and yes/no all map to single
            // choice; image maps to image rows. Any other format keeps the default.
            if (format != null) {
                if (format.equals(PulseQuestion.FORMAT.MULTIPLE.toString()))
                    type = TYPE_LIST_ITEM_MULTI_CHOICE;
                else if (format.equals(PulseQuestion.FORMAT.EXCLUSIVE.toString()) || format.equals(PulseQuestion.FORMAT.BRANCHING.toString()) || format.equals(PulseQuestion.FORMAT.YES_NO.toString()))
                    type = TYPE_LIST_ITEM_SINGLE_CHOICE;
                else if (format.equals(PulseQuestion.FORMAT.IMAGE.toString()))
                    type = TYPE_LIST_ITEM_IMAGE;
            }
            // For page and video links the answers are hidden behind a link header until
            // restoreQuestions brings them back.
            if (this.question.getLinkType().equals("page") || this.question.getLinkType().equals("video")) {
                pulseAnswers = new LinkedList<>();
                headerType = TYPE_LIST_HEADER_LINK;
            } else {
                pulseAnswers = question.getAnswers();
            }
        } else {
            // With no question, comments stay off and the list stays empty, so the spacer is the
            // only main row.
            headerAlphaInterpolator = new ValueInterpolator(0, 0.5f, 1, 0);
            pulseAnswers = new LinkedList<>();
        }
        headerHeight = context.getResources().getDimensionPixelSize(R.dimen.pulse_item_image_size);
    }

    public boolean hasHeaderUrl() {
        return headerUrl != null && !headerUrl.isEmpty();
    }

    /**
     * Part of the DragContainer given to each DraggableViewHolder. It returns null until
     * setTouchHelper is called.
     */
    @Override
    public ItemTouchHelper getItemTouchHelper() {
        return touchHelper;
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public String getRewardValue() {
        return rewardValue;
    }

    /**
     * Shown under the reward badge, but read only when a header holder is created, so it has to be
     * set before that.
     */
    public void setRewardValue(String rewardValue) {
        this.rewardValue = rewardValue;
    }

    /**
     * While no listener is set, clicks on checkable rows do nothing at all.
     */
    public void setCheckedListener(OnAnswersCheckedListener listener) {
        checkedListener = listener;
    }

    /**
     * A video keeps the header enabled whatever the URL; otherwise the header shows only for a
     * non-empty URL. The image itself is loaded only when a header holder is created.
     */
    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
        Utils.logd(TAG, "Set headerUrl: " + headerUrl);
        if (videoUrl != null && !videoUrl.isEmpty())
            setEnableHeader(true);
        else setEnableHeader(headerUrl != null && !headerUrl.isEmpty());
    }

    /**
     * Sets the type getMainItemType returns for answer rows and the header description chosen on
     * bind. Nothing is notified here.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected int getMainItemCount() {
        // Counts the answers plus the spacer, plus one for the comment row. Example: 3 answers
        // with comments allowed give 5 rows, with 0 to 2 as answers, 3 as the comment and 4 as the
        // spacer.
        return 1 + pulseAnswers.size() + (showCommentField ? 1 : 0);
    }

    /*
    * The first item is the questionTitle's header or link header,
    * the last item is the space to prevent the bottom sheet from hiding the last item
    * */
    @Override
    protected int getMainItemType(int pos) {
        // -1 gives the header type. Otherwise the second-to-last row is the comment when comments
        // are shown, the last row is the spacer (type 0) and the rest use the answer type.
        // Example: 3 answers without a comment give a count of 4, so position 3 is the spacer.
        return pos == -1 ? headerType :
                showCommentField && pos == getMainItemCount() - 2
                        ? TYPE_COMMENT :
                        pos == getMainItemCount() - 1 ? 0
                                : type;
    }

    public void setHeaderViewHolder(RecyclerView.ViewHolder headerViewHolder) {
        this.headerViewHolder = headerViewHolder;
    }

    /**
     * Undoes the link-header state set in the constructor. It needs a non-null question and
     * refreshes nothing itself, so the caller has to notify the adapter.
     */
    public void restoreQuestions() {
        headerType = TYPE_LIST_HEADER;
        pulseAnswers = question.getAnswers();
    }

    private void scrollToTheBottom() {
        // Scrolls to one row past the last visible one; the cast needs a LinearLayoutManager or a
        // subclass of it.
        recyclerView.getLayoutManager().scrollToPosition(((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() + 1);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateMainViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type not handled below.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            // Spacer row that closes the list.
            case 0:
                holder = new PulsesFeedAdapter.SpaceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space, parent, false));
                break;
            case TYPE_LIST_ITEM_MULTI_CHOICE:
            case TYPE_LIST_ITEM_SINGLE_CHOICE:
                /*
                * CHECKABLE ITEM
                * Setting listener on the root layout
                * Managing checked state of item
                * Applying check animation to item
                * */
                View view = inflater.inflate(R.layout.pulse_checkable_item, parent, false);
                final CheckableViewHolder viewHolder = new CheckableViewHolder(view);
                holder = viewHolder;
                viewHolder.rootLayout.setOnClickListener(new OnOneOffClickListener() {
                    @Override
                    public void onOneClick(View view) {
                        // Clicks are ignored while the row's check animation runs, since the
                        // animator marks the item view transient from start to end.
                        if (checkedListener != null && !viewHolder.itemView.hasTransientState()) {
                            // The parent context is cast to Activity to hide the keyboard, so
                            // these rows have to live inside an activity.
                            KeyboardHelper.hideSoftKeyboard((Activity) parent.getContext());
                            //position of the item within pulseAnswers
                            int position = viewHolder.getAdapterPosition() - sizeDiff;
                            // A row no longer bound to an adapter position (-1 minus sizeDiff) or
                            // a row before the answers just reports the unchanged list.
                            if (position == -1 || position < 0) {
                                checkedListener.onAnswersChecked(pulseAnswers);
                                return;
                            }
                            PulseAnswer answer = pulseAnswers.get(position);
            /*
            * Count amount of selected answers, allow user to select more answers
            * if the amount lower than max amount in the question
             */
                            if (type == TYPE_LIST_ITEM_MULTI_CHOICE && !answer.isSelected()) {
                                int selectedCount = 0;
                                for (PulseAnswer ans : pulseAnswers) if (ans.isSelected()) selectedCount++;
                                // Example: with a maximum of 2 and two answers already selected,
                                // tapping a third unselected answer changes nothing, while tapping
                                // a selected one still clears it.
                                if (selectedCount >= question.getMaxAnswers())
                                    return;
                            }
                            answer.setSelected(!answer.isSelected());
                            // The toggle is stored and its row refreshed before the animation is
                            // built.
                            notifyMainItemChanged(position);

                            // Holds the state before the toggle: true means the answer was
                            // selected and its check mark is now being hidden.
                            final boolean selectedState = !answer.isSelected();

                            float multiplierX;
                            float multiplierY;
                            float multiplierAlpha;
                            float constant;
                            float constantAlpha;

                            //if answer was selected before the click then hide check image
                            if (selectedState) {
                                multiplierX = 1;
                                multiplierY = 1;
                                multiplierAlpha = 0.5f;
                                constant = 0.6f;
                                constantAlpha = 0;
                            } else { //show check image
                                multiplierX = 0.5f;
                                multiplierY = 0.5f;
                                multiplierAlpha = 0.5f;
                                constant = 1;
                                constantAlpha = 1;
                            }

                            // Hiding scales the mark from 1 down to 0.6 and fades alpha from 0.5
                            // to 0. Showing scales from 0.5 up to 1 and fades from 0.5 to 1. Scale
                            // overshoots in both cases.
                            Animator animatorX = ObjectAnimator.ofFloat(viewHolder.checkShownImage, "scaleX", multiplierX, constant);
                            Animator animatorY = ObjectAnimator.ofFloat(viewHolder.checkShownImage, "scaleY", multiplierY, constant);

                            Animator animatorAlpha = ObjectAnimator.ofFloat(viewHolder.checkShownImage, "alpha", multiplierAlpha, constantAlpha);
                            animatorX.setInterpolator(new OvershootInterpolator());
                            animatorY.setInterpolator(new OvershootInterpolator());
                            if (selectedState)
                                animatorAlpha.setInterpolator(new AnticipateInterpolator());
                            else animatorAlpha.setInterpolator(new AccelerateInterpolator());
                            AnimatorSet animatorSet = new AnimatorSet();
                            // Hiding uses the short duration and showing the medium one.
                            animatorSet.setDuration(selectedState ? hideAnimationDuration : showAnimationDuration);
                            animatorSet.playTogether(animatorX, animatorY, animatorAlpha);

                            animatorSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    // The transient state keeps RecyclerView from recycling the
                                    // row mid-animation, and it makes the click guard above drop
                                    // further taps.
                                    viewHolder.itemView.setHasTransientState(true);
                                    // The mark is made visible before a show animation starts and
                                    // hidden only after a hide animation ends, so it stays on
                                    // screen for the whole fade.
                                    if (!selectedState)
                                        viewHolder.checkShownImage.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    viewHolder.itemView.setHasTransientState(false);
                                    if (selectedState)
                                        viewHolder.checkShownImage.setVisibility(View.INVISIBLE);
                                }
                            });

                            animatorSet.start();
                            //the only answer could be chosen
                            if (viewType == TYPE_LIST_ITEM_SINGLE_CHOICE) {
                                // Single choice is decided by the viewType this holder was created
                                // for, not by the current type field.
                                unCheckAllAnswersExcept(position);
                            }
                            // The listener gets the whole answer list with its selection flags,
                            // not only the selected answers.
                            checkedListener.onAnswersChecked(pulseAnswers);
                        }
                    }
                });
                break;
            case TYPE_LIST_HEADER:
            case TYPE_LIST_HEADER_LINK:
                // Header rows reuse the holder given through setHeaderViewHolder instead of
                // inflating one.
                holder = headerViewHolder;
                break;
            case TYPE_LIST_ITEM_DRAGGABLE:
                View v = inflater.inflate(R.layout.pulse_draggable_item, parent, false);
                // The adapter is passed as the DragContainer so the holder can reach the
                // ItemTouchHelper set by setTouchHelper.
                holder = new DraggableViewHolder(v, this);
                break;
            case TYPE_LIST_ITEM_IMAGE:
                View imageView = inflater.inflate(R.layout.holder_circle_imageview, parent, false);
                final PulseImageHolder imageHolder = new PulseImageHolder(imageView);
                holder = imageHolder;
                // Toggles the tapped answer, shows or hides its mark directly and clears every
                // other answer, so at most one image answer stays selected.
                imageHolder.circleImageView.setOnClickListener(new OnOneOffClickListener() {
                    @Override
                    public void onOneClick(View view) {
                        int position = imageHolder.getAdapterPosition() - sizeDiff;
                        PulseAnswer answer = pulseAnswers.get(position);
                        answer.setSelected(!answer.isSelected());
                        imageHolder.selectedView.setVisibility(answer.isSelected() ? View.VISIBLE : View.INVISIBLE);
                        unCheckAllAnswersExcept(position);
                        checkedListener.onAnswersChecked(pulseAnswers);
                    }
                });
                break;
            case TYPE_COMMENT:
                holder = new CommentHolder(inflater.inflate(R.layout.pulse_comment, parent, false));
                break;
        }

        return holder;
    }

    /**
     * Deselects every answer except the given index and refreshes each of those rows, whether or
     * not it was selected. An index outside the list deselects all of them.
     */
    private void unCheckAllAnswersExcept(int position) {
        for (int i = 0; i < pulseAnswers.size(); i++) {
            if (i != position) {
                pulseAnswers.get(i).setSelected(false);
                notifyMainItemChanged(i);
            }
        }
    }

    public boolean isRewarded() {
        return isRewarded;
    }

    public void setRewarded(boolean rewarded) {
        isRewarded = rewarded;
    }

    /**
     * Builds a video holder when there is a video, a cover header when there is no question, and
     * otherwise the question image header. Badges and the header image are set up here once,
     * because onBindHeaderViewHolder does nothing.
     */
    @Override
    protected ParallaxRecyclerAdapter.HeaderHolder onCreateHeaderViewHolder(final ViewGroup parent) {
        ParallaxRecyclerAdapter.HeaderHolder holder = null;
        ImageView imageView = null;
        if (!TextUtils.isEmpty(videoUrl)) {
            View v = inflater.inflate(R.layout.holder_pulse_video, parent, false);
            // With no question, the video URL is also passed as the holder's last argument.
            holder = new PulseVideoHolder(v, (Activity) context, headerHeight, videoUrl, question != null ? question.getDataToken() : videoUrl);
        } else if (question == null) {
            View coverHeader = inflater.inflate(R.layout.pulse_cover_header, parent, false);
            holder = new CoverHeaderHolder(coverHeader, headerHeight);
        } else if (TextUtils.isEmpty(videoUrl)) {
            View headerView = inflater.inflate(R.layout.pulse_card_header, parent, false);
            holder = new PulseHeaderHolder(headerView, headerHeight);
            imageView = ((PulseHeaderHolder) holder).imageView;
        }

        if (holder instanceof PulseVideoHolder) {
            // The badge shows the localised currency symbol with rewardValue beneath it, or is
            // removed from layout when the pulse is not rewarded.
            RewardBadgeView rewardBadgeView = ((PulseVideoHolder) holder).badgeView;
            String symbol = Utils.getCurrencySymbolLocalised(rewardBadgeView.getContext());
            if (isRewarded) {
                rewardBadgeView.setRewardBadgeText(symbol);
                rewardBadgeView.setRewardSubText(rewardValue);
            } else rewardBadgeView.setVisibility(View.GONE);

            ((PulseVideoHolder) holder).thumbnailView.initialize(context.getString(R.string.youtube_app_key), new YouTubeThumbnailView.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, final YouTubeThumbnailLoader youTubeThumbnailLoader) {
                    // Once initialised with the app key from resources, the loader is given the
                    // video and released after the first thumbnail loads. Both failure callbacks
                    // leave the view as it is.
                    youTubeThumbnailLoader.setVideo(videoUrl);
                    youTubeThumbnailLoader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                        @Override
                        public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                            youTubeThumbnailLoader.release();
                        }

                        @Override
                        public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {

                        }
                    });
                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

                }
            });
        }

        if (holder instanceof CoverHeaderHolder) {
            RewardBadgeView rewardBadgeView = ((CoverHeaderHolder) holder).badgeView;
            String symbol = Utils.getCurrencySymbolLocalised(rewardBadgeView.getContext());
            if (isRewarded) {
                rewardBadgeView.setRewardBadgeText(symbol);
                rewardBadgeView.setRewardSubText(rewardValue);
            } else rewardBadgeView.setVisibility(View.GONE);

            // The cover image view is kept so the header URL below loads into it.
            imageView = ((CoverHeaderHolder) holder).imageView;
        }

        final ImageView loadImageView = imageView;
        // Only a header with an image view loads the URL, so the video header never does.
        if (headerUrl != null && !headerUrl.isEmpty() && imageView != null) {
            Drawable greyDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.border_grey));

            //grey placeholder is shown while the image is loading or if loading fails
            ImageUtils.loadImage(context, headerUrl, imageView, new ImageUtils.LoadingListener() {

                @Override
                public void onSuccess() {
                    // A header whose parent has been detached by the time the image arrives is
                    // left alone.
                    if (parent == null || parent.getParent() == null) {
                        return;
                    }

                    //Refresh the blurred bitmap of the card once the image is loaded
                    if (parent.getParent() instanceof NonScrollableCardView) {
                        NonScrollableCardView rootCardParent = (NonScrollableCardView) recyclerView.getParent();
                        rootCardParent.createBlurredBitmap();
                        rootCardParent.invalidate();
                    }

                    // After the next layout pass, the view height is set so the picture keeps its
                    // aspect ratio at the view's measured width.
                    loadImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on its first call, so the height is
                            // computed once per load.
                            loadImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (loadImageView.getDrawable() != null) {
                                int picHeight = loadImageView.getDrawable().getIntrinsicHeight();
                                int picWidth = loadImageView.getDrawable().getIntrinsicWidth();
                                // Example: an 800 by 400 image in a view 1080 pixels wide gives a
                                // scale of 1.35 and a height of 540.
                                float scaleRate = (float) loadImageView.getMeasuredWidth() / picWidth;
                                float startHeight = picHeight * scaleRate;
                                loadImageView.getLayoutParams().height = (int) startHeight;
                                loadImageView.requestLayout();

                                loadImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        loadImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                });
                            }
                        }
                    });

                }

                @Override
                public void onFail() {

                }
            }, greyDrawable, greyDrawable);
        }

        return holder;
    }

    /**
     * position is the main position, the same index into pulseAnswers that getMainItemType used.
     */
    @Override
    protected void onBindMainViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_LIST_ITEM_MULTI_CHOICE:
            case TYPE_LIST_ITEM_SINGLE_CHOICE:
                CheckableViewHolder viewHolder = (CheckableViewHolder) holder;
                PulseAnswer pulseAnswer = pulseAnswers.get(position);
                // The answer index and the holder itself are stored as tags on the views.
                viewHolder.textView.setTag(position);
                viewHolder.textView.setText(pulseAnswer.getText());
                viewHolder.checkShownImage.setVisibility(pulseAnswer.isSelected() ? View.VISIBLE : View.INVISIBLE);
                viewHolder.rootLayout.setTag(viewHolder);
                break;
            case TYPE_LIST_HEADER:
                // Only a text header holder with a question is filled, and its description follows
                // the answer row type. A link header or any other holder is left as it was
                // created.
                if (question != null && holder instanceof PulseTextHeaderHolder) {
                    PulseTextHeaderHolder headerHolder = (PulseTextHeaderHolder) holder;
                    headerHolder.title.setText(question.getText());
                    if (type == TYPE_LIST_ITEM_MULTI_CHOICE)
                        headerHolder.description.setText(context.getString(R.string.select_options, question.getMinAnswers(), question.getMaxAnswers()));
                    else if (type == TYPE_LIST_ITEM_IMAGE || type == TYPE_LIST_ITEM_SINGLE_CHOICE) {
                        headerHolder.description.setText(R.string.select_1_option);
                    } else if (type == TYPE_LIST_ITEM_DRAGGABLE) {
                        headerHolder.description.setText(context.getString(R.string.organize_options));
                    }
                }
                break;
            case TYPE_LIST_ITEM_DRAGGABLE:
                // Before the first drag, rows bind by list index. Afterwards each row shows the
                // answer whose rank equals its position plus one, using the 1-based ranks
                // onItemMove wrote. Example: with ranks B=1, C=2, A=3, position 2 shows A.
                if (!itemMoved) {
                    DraggableViewHolder draggableViewHolder = (DraggableViewHolder) holder;
                    PulseAnswer answer = pulseAnswers.get(position);
                    draggableViewHolder.textView.setText(answer.getText());
                    draggableViewHolder.textView.setTag(position);
                } else {
                    for (int i = 0; i < pulseAnswers.size(); i++) {
                        PulseAnswer answer = pulseAnswers.get(i);
                        int rank = answer.getRank();
                        if (rank == position + 1) {
                            DraggableViewHolder draggableViewHolder = (DraggableViewHolder) holder;
                            draggableViewHolder.textView.setText(answer.getText());
                            draggableViewHolder.textView.setTag(position);
                        }
                    }
                }
                break;
            case TYPE_LIST_ITEM_IMAGE:
                PulseImageHolder imageHolder = (PulseImageHolder) holder;
                PulseAnswer answer = pulseAnswers.get(position);
                // The answer image is requested at the rendered diameter, and the circle gets the
                // selected background only while its answer is selected.
                int iconSize = context.getResources().getDimensionPixelSize(R.dimen.image_question_diameter);
                String url = answer.getImageUrl(iconSize);
                imageHolder.selectedView.setVisibility(answer.isSelected() ? View.VISIBLE : View.INVISIBLE);
                imageHolder.circleImageView.setBackgroundResource(answer.isSelected() ? R.drawable.selected_image_background : 0);
                if (url != null && !url.isEmpty())
                    Picasso.with(context).load(url).transform(new RoundedTransformation(30, 0)).into(imageHolder.circleImageView);
                imageHolder.text.setText(answer.getText());
                break;
            case TYPE_COMMENT:
                CommentHolder commentHolder = (CommentHolder) holder;
                // The stored comment is put back into the field, and setComment wires the watcher
                // that copies later edits into the question.
                commentHolder.setComment(question.getComment());
                commentHolder.rootLayout.setTag(commentHolder);
                commentHolder.commentInput.setEnabled(isAllowTouchEditText);
                Utils.logd("INPUT", "enabled " + commentHolder.commentInput.isEnabled() + " isAllowTouchEditText " + isAllowTouchEditText);
                break;
        }
    }


    /**
     * Empty because headers are fully set up in onCreateHeaderViewHolder.
     */
    @Override
    protected <HH extends ParallaxRecyclerAdapter.HeaderHolder> void onBindHeaderViewHolder(HH headerHolder) {

    }

    /*
    * Performs blurring of headers image
    * */
    @Override
    public void onParallaxScroll(float percentage, ParallaxRecyclerAdapter.HeaderHolder headerHolder) {
        if (headerHolder != null) {
            // Blur radius for this scroll percentage, from headerBlurInterpolator.
            float blurVal = headerBlurInterpolator.map(percentage);

            ImageView view = null;

            // Cover and question headers blur their image view. Any other header holder leaves
            // view null, so nothing is blurred.
            if (headerHolder instanceof CoverHeaderHolder) {
                view = ((CoverHeaderHolder) headerHolder).imageView;

                //Without a question, fade the reward badge while scrolling
                if (question == null) {
                    float alpha = headerAlphaInterpolator.map(percentage);
                    ((CoverHeaderHolder) headerHolder).badgeView.setAlpha(alpha);

                }
            } else if (headerHolder instanceof PulseHeaderHolder) {
                view = ((PulseHeaderHolder) headerHolder).imageView;
            }

            // Hidden image views are skipped.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                // Once the original is cached, a radius above MAX_BLUR_RADIUS shows the last
                // blurred bitmap (or a blur at that maximum if none exists yet). Zero or less
                // shows the original, and anything in between is blurred anew. Example: radii 10
                // then 20 blur once at 10, then show that same radius-10 result again.
                if (originalBitmap != null) {
                    if (blurVal > MAX_BLUR_RADIUS) {
                        view.setImageBitmap(outputBitmap != null ? outputBitmap : blur(MAX_BLUR_RADIUS));
                    } else view.setImageBitmap(blurVal <= 0 ? originalBitmap : blur(blurVal));
                } else {
                    //get bitmap from imageView
                    if (view.getDrawable() != null && view.getDrawable() instanceof BitmapDrawable) {
                        // This branch runs only until originalBitmap is set. The drawable still
                        // holds the unblurred image at that point, and later calls must not copy
                        // it because the view then shows outputBitmap.
                        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                        if (bitmap != null) {
                            // A recycled bitmap is not copied, which leaves originalBitmap null.
                            if (originalBitmap == null && !bitmap.isRecycled()) {
                                originalBitmap = bitmap.copy(bitmap.getConfig(), true);
                            }
                            if (blurVal > MAX_BLUR_RADIUS) {
                                if (originalBitmap != null) {
                                    view.setImageBitmap(outputBitmap != null ? outputBitmap : blur(MAX_BLUR_RADIUS));
                                }
                            } else view.setImageBitmap(blurVal <= 0 ? originalBitmap : blur(blurVal));
                        }
                    }
                }
            }
        }
    }

    /**
     * Blurs originalBitmap at the given radius into outputBitmap and returns that same object on
     * every call. The first call sizes outputBitmap and both allocations from originalBitmap, so
     * it has to be set and keep its size. Callers here pass only radii above 0 and at most
     * MAX_BLUR_RADIUS.
     */
    public Bitmap blur(float blurVal) {
        if (tmpIn == null) {
            outputBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            tmpIn = Allocation.createFromBitmap(renderScript, originalBitmap);
            theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            theIntrinsic.setInput(tmpIn);

            tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        }

        theIntrinsic.setRadius(blurVal);
        // Each call reruns the blur on the unchanged input allocation and copies the result back
        // into outputBitmap.
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);

        return outputBitmap;
    }

    /**
     * Set after the first successful move and not cleared here; from then on draggable rows bind
     * by rank instead of by list index.
     */
    public boolean itemMoved = false;

    /**
     * The positions are adapter positions, so sizeDiff is subtracted to index pulseAnswers. Every
     * answer is then renumbered from 1 in its new order.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        for (int i = 0; i < pulseAnswers.size(); i++) {
            PulseAnswer answer = pulseAnswers.get(i);
            Utils.logd("BEFORE SORT", answer.getText() + " seq: " + answer.getSequence() + " rank: " + answer.getRank());
        }

        //move the answer and recalculate ranks
        PulseAnswer moved = pulseAnswers.get(fromPosition - sizeDiff);
        pulseAnswers.remove(moved);
        // Example: answers A, B, C with sizeDiff 1 moved from 1 to 3 take A out and insert it at
        // index 2, giving B, C, A with ranks 1, 2, 3.
        pulseAnswers.add(toPosition - sizeDiff, moved);

        for (int i = 0; i < pulseAnswers.size(); i++) {
            PulseAnswer answer = pulseAnswers.get(i);
            answer.setRank(i + 1);
        }

        // If the move notification throws, the error goes to Utils.processRecyclerException and
        // itemMoved is left unchanged. The list is reordered and true is returned either way.
        try {
            notifyItemMoved(fromPosition, toPosition);
            itemMoved = true;
        } catch (Exception e) {
            e.printStackTrace();
            Utils.processRecyclerException(recyclerView, this, "public boolean onItemMove");
        }

        return true;
    }

    public boolean needToSetSpanCount(int position) {
        // The parallax header row (TYPE_HEADER), the plain header and the comment row take the
        // full span. TYPE_LIST_HEADER_LINK is not among them.
        return getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_LIST_HEADER || getItemViewType(position) == TYPE_COMMENT;
    }

    /**
     * Holds one answer row; its fields are filled by the matching view binder. A binding exception
     * is swallowed, which leaves the fields null.
     */
    public class CheckableViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.pulse_item_text)
        public TextView textView;
        @Bind(R.id.pulse_item_check)
        public ImageView checkShownImage;
        @Bind(R.id.pulse_item_layout)
        public View rootLayout;

        public CheckableViewHolder(View view) {
            super(view);
            try {
                ButterKnife.bind(this, itemView);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Receives the full answer list with its selection flags after each handled click on a
     * checkable or image row.
     */
    public interface OnAnswersCheckedListener {
        void onAnswersChecked(List<PulseAnswer> selectedPulses);
    }

    /**
     * Comment row; setComment runs on every bind and wires the field to the question's comment.
     */
    public class CommentHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.pulse_item_layout)
        public View rootLayout;
        @Bind(R.id.commentInput)
        public EditText commentInput;
        /**
         * The watcher added by the last setComment call, kept so the next call can remove it.
         */
        private TextWatcher commentWatcher;

        public CommentHolder(View itemView) {
            super(itemView);
            try {
                ButterKnife.bind(this, itemView);
            } catch (Exception ex) {

            }
        }

        public void setComment(String comment) {
            // Puts the cursor at the end of the restored text.
            commentInput.setText(comment);
            if (comment != null)
                commentInput.setSelection(comment.length());
            // The watcher of an earlier bind goes, so one watcher writes each keystroke.
            commentInput.removeTextChangedListener(commentWatcher);
            commentInput.addTextChangedListener(commentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every edit is written straight into the question's comment, which the next
                    // bind puts back into the field.
                    question.setComment(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done clears focus and hides the keyboard. Returning false lets the default
                    // editor action run as well.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        v.clearFocus();
                        KeyboardHelper.hideSoftKeyboard(v.getContext(), v);
                    }
                    return false;
                }
            });

            commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus scrolls to one row past the last visible one, bringing the
                    // rows below into view.
                    if (hasFocus)
                        scrollToTheBottom();
                }
            });
        }
    }

    public interface SizeChangeableI {
        void setContentSize(int size);
    }

}
