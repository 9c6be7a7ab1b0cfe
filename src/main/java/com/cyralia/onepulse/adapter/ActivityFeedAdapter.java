/*
 * Feeds an activity list in a RecyclerView where position 0 is an input row and each later
 * position shows items[position - 1]. getItemViewType maps each item's meta type string to a
 * view-type constant, onCreateViewHolder inflates the matching holder, and onBindViewHolder hands
 * the item to that holder's bindContent. Day labels from getHeaderId and onBindHeaderViewHolder
 * drive the sticky headers. addItems appends a batch between the base class's awaitIfNeeded and
 * countDown, and blur runs a RenderScript blur for the pulse-result backgrounds. Holders report
 * taps and sent feedback by posting events on the default EventBus instead of calling back into
 * the adapter.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.interfaces.BindingManager;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.events.OnLinkClickedEvent;
import com.cyralia.onepulse.events.OpenPulseActivityEvent;
import com.cyralia.onepulse.events.SendFeedbackEvent;
import com.cyralia.onepulse.model.ActivityModel;
import com.cyralia.onepulse.model.Avatar;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.KeyboardHelper;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.RewardBadgeView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Gets its wait and count-down calls, and generateEmptyView, from SyncUpdatingAdapter, and
 * supplies the header id, header creation and header binding that StickyRecyclerHeadersAdapter
 * asks for.
 */
public class ActivityFeedAdapter extends SyncUpdatingAdapter implements StickyRecyclerHeadersAdapter {

    /**
     * Blur allocations are made for script use only and without mipmaps.
     */
    public static final int USAGE_ALLOCATION = Allocation.USAGE_SCRIPT;
    /**
     * View types 1 to 9 come from meta type strings in getItemViewType; 0 is the input row, and -1
     * (an unknown type or a missing item) falls to onCreateViewHolder's default branch.
     */
    private static final int VIEW_TYPE_HISTORICAL_PULSES = 1;
    private static final int VIEW_TYPE_FRIEND_INVITE_MESSAGE = 2;
    private static final int VIEW_TYPE_FRIEND_INVITE_ACCEPTED_MESSAGE = 3;
    private static final int VIEW_TYPE_JOIN_COMMUNITY = 4;
    private static final int VIEW_TYPE_GENERIC_MESSAGE = 5;
    private static final int VIEW_TYPE_ACHIEVEMENT_MESSAGE = 6;
    private static final int VIEW_TYPE_CASH_WITHDRAWAL_MESSAGE = 7;
    private static final int VIEW_TYPE_FRIEND_INVITE_RECEIVED = 8;
    private static final int VIEW_TYPE_QUEUE_STATUS_MESSAGE = 9;
    /**
     * Static, and set by every constructor call, so the FAQ click in any MessageItemHolder starts
     * its activity from the context of the adapter built most recently.
     */
    private static Context mContext;
    /**
     * Read once from the current user at construction; empty when getCurrentUser returns null. The
     * achievement rows show it beside the reward.
     */
    private String currencyString;

    /**
     * Held by reference: addItems appends to this same list, so the list passed in must accept
     * addAll. A null list makes getItemCount report only the input row.
     */
    private List<ActivityModel> items;

    /**
     * Rows shown besides the data, namely the input row at position 0. getDataPosition subtracts a
     * fixed 1, so changing this count alone would misalign every row with its item.
     */
    private int extraItemsCount = 1;

    /**
     * Used by blur; it is either the instance passed in or one created from the constructor's
     * context.
     */
    private RenderScript renderScript;
    private RecyclerView recyclerView;

    /**
     * The id of the label getHeaderId last worked out: the label's hash, never negative, so every
     * row of one day gets the same id whatever order the rows are asked in.
     */
    private long headerId = 1;
    /**
     * Label seen by the last getHeaderId call that found a change; it starts empty, so the first
     * data row asked about stores its own label.
     */
    private String headerText = "";

    /**
     * awaitIfNeeded runs before any field is set. A null rs makes the adapter create its own
     * RenderScript from context. The application context must be an OnePulseApp, or the cast below
     * throws ClassCastException.
     */
    public ActivityFeedAdapter(Context context, List<ActivityModel> items, RecyclerView recyclerView, RenderScript rs) {
        awaitIfNeeded();

        this.items = items;
        this.recyclerView = recyclerView;
        if (rs == null) {
            this.renderScript = RenderScript.create(context);
        } else {
            this.renderScript = rs;
        }

        User user = ((OnePulseApp) context.getApplicationContext()).getCurrentUser();
        currencyString = user != null ? user.getCurrencyString() : "";

        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;

        switch (type) {
            case 0:
                // Type 0 is only ever returned for position 0, the input row.
                holder = new MessageItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_input_message, parent, false));
                break;
            case VIEW_TYPE_HISTORICAL_PULSES:
                holder = new HistoricalActivityItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_historical_pulse, parent, false));
                break;
            case VIEW_TYPE_FRIEND_INVITE_MESSAGE:
                holder = new FriendInviteMessageItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_friend_invite_message, parent, false));
                break;
            case VIEW_TYPE_FRIEND_INVITE_ACCEPTED_MESSAGE:
                holder = new FriendAcceptedMessageItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_friend_accepted_message, parent, false));
                break;
            case VIEW_TYPE_JOIN_COMMUNITY:
                holder = new JoinCommunityMessageItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_join_community, parent, false));
                break;
            case VIEW_TYPE_GENERIC_MESSAGE:
                holder = new GenericMessageItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_community_message, parent, false));
                break;
            case VIEW_TYPE_ACHIEVEMENT_MESSAGE:
                holder = new AchievementMessageItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_achievement_message, parent, false));
                break;
            case VIEW_TYPE_CASH_WITHDRAWAL_MESSAGE:
                holder = new CashWithdrawItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_cash_withdrawal_message, parent, false));
                break;
            case VIEW_TYPE_FRIEND_INVITE_RECEIVED:
                holder = new FriendInviteMessageReceivedItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_friend_invite_received, parent, false));
                break;
            case VIEW_TYPE_QUEUE_STATUS_MESSAGE:
                holder = new QueueStatusItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_queue_status_message, parent, false));
                break;
            // Any other type, including -1 from getItemViewType, gets the base class's
            // generateEmptyView called with MATCH_PARENT and 0 as its size arguments.
            default:
                holder = generateEmptyView(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, 0);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only holders that implement BindingManager receive data; MessageItemHolder does not, so
        // the input row is never bound here.
        if (holder instanceof BindingManager) {
            ActivityModel item = null;
            // For a position past the data, the exception is printed and bindContent still runs,
            // receiving null.
            try {
                item = items.get(getDataPosition(position));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            ((BindingManager) holder).bindContent(item);
        }
    }


    /**
     * Returns the label stored by getHeaderId; setHeaderText replaces it, which changes whether
     * the next row asked about counts as a label change.
     */
    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    /**
     * The result depends on the row's own label alone: each call compares its row's label with the
     * label stored by the previous call and, on a change, stores it with its id. Rows labelled
     * today, yesterday, today give the same id for both today rows. Position 0, the input row,
     * returns -1.
     */
    @Override
    public long getHeaderId(int position) {
        if (position == 0) {
            return -1;
        }

        try {
            ActivityModel item = items.get(getDataPosition(position));
            String headerText = getHeaderText(item);
            if (!headerText.equals(getHeaderText())) {
                setHeaderText(headerText);
                // The mask turns the int hash into a non-negative long, keeping it apart from the
                // -1 used for position 0. For example, a hash of -1 becomes 4294967295.
                headerId = headerText.hashCode() & 0xffffffffL;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return headerId;
    }

    /**
     * Label for the item's day relative to now at day granularity, such as Today or Yesterday; a
     * time that fails to parse gives 0 ms and so a label far in the past.
     */
    private String getHeaderText(ActivityModel item) {
        return DateUtils.getRelativeTimeSpanString(getDateInMillis(item.getMeta().getTime()), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
    }

    /**
     * Parses the item timestamp with a pattern whose Z takes an RFC 822 offset such as +0100 after
     * the seconds. A new formatter is built on every call and the default locale is used. When
     * parsing fails the exception is printed and 0 is returned.
     */
    public static long getDateInMillis(String srcDate) {
        SimpleDateFormat desiredFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        long dateInMillis = 0L;
        try {
            Date date = desiredFormat.parse(srcDate);
            dateInMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateInMillis;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new DateItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Shows the label of this position's own row.
        DateItemHolder dateItemHolder = (DateItemHolder) holder;
        dateItemHolder.bindContent(getHeaderText(items.get(getDataPosition(position))));
    }

    @Override
    public int getItemCount() {
        // A null items list counts as just the input row, because the NullPointerException from
        // size() is caught. For example, 3 items give 4 rows.
        int count;
        try {
            count = items.size() + extraItemsCount;
        } catch (NullPointerException e) {
            count = extraItemsCount;
        }
        return count;
    }

    // position 0 is the message input row
    private int getDataPosition(int position) {
        // Example: adapter position 3 reads items.get(2).
        return position - 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        String type;
        try {
            type = items.get(getDataPosition(position)).getMeta().getType();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return -1;
        }

        switch (type) {
            case "invite_sent_message":
                return VIEW_TYPE_FRIEND_INVITE_MESSAGE;
            case "invite_received_message":
                return VIEW_TYPE_FRIEND_INVITE_RECEIVED;
            case "invite_accepted_message":
                return VIEW_TYPE_FRIEND_INVITE_ACCEPTED_MESSAGE;
            case "community_joined_message":
                return VIEW_TYPE_JOIN_COMMUNITY;
            case "community_broadcast_message":
            case "generic_message":
                // Broadcast and generic messages share one layout and one holder.
                return VIEW_TYPE_GENERIC_MESSAGE;
            case "award_earned_message":
                return VIEW_TYPE_ACHIEVEMENT_MESSAGE;
            case "withdrawel_success_message":
                return VIEW_TYPE_CASH_WITHDRAWAL_MESSAGE;
            case "pulse_result_message":
                return VIEW_TYPE_HISTORICAL_PULSES;
            case "queue_status_message":
                return VIEW_TYPE_QUEUE_STATUS_MESSAGE;
            default:
                return -1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * synchronized, so concurrent calls append one batch at a time. A null or empty batch does
     * nothing at all: no wait and no count-down. sizeOld is the row count before the append, input
     * row included, which is also the adapter position of the first new row. Example: 3 items give
     * 4 rows; adding 2 notifies positions 4 and 5.
     */
    public synchronized void addItems(List<ActivityModel> items) {
        Log.d("CountDownLatch", "addItems");
        try {
            if (items != null && !items.isEmpty()) {
                awaitIfNeeded();
                int sizeOld = getItemCount();
                this.items.addAll(items);
                notifyItemRangeInserted(sizeOld, items.size());
                countDown();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.processRecyclerException(recyclerView, this, "public void addItems(List<ActivityModel> items)");
        }
    }

    /**
     * Returns a new bitmap of the same size, or null for null input. The input is copied into a
     * script allocation, blurred by ScriptIntrinsicBlur into a second allocation of the same type,
     * then copied to the output; both allocations are destroyed afterwards, while the script
     * object is not. setRadius takes only values above 0 and up to 25, and the pulse holder passes
     * 20.
     */
    public Bitmap blur(Bitmap bitmap, float BLUR_RADIUS) {
        if (bitmap == null) {
            return null;
        }

        // The output uses the input's config, or ARGB_8888 when getConfig returns null.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);

        Allocation mInAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, USAGE_ALLOCATION);
        Allocation mOutAllocation = Allocation.createTyped(renderScript, mInAllocation.getType(), Allocation.MipmapControl.MIPMAP_NONE, USAGE_ALLOCATION);
        // U8_4 means four 8-bit channels per pixel, the layout of ARGB_8888 bitmaps.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        theIntrinsic.setInput(mInAllocation);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.forEach(mOutAllocation);
        mOutAllocation.copyTo(output);
        mOutAllocation.destroy();
        mInAllocation.destroy();

        return output;
    }

    /**
     * Inner, not static, so the image callback can call the outer adapter's blur. It shows a pulse
     * result: the header avatar and title, then, when the item has a body, a background image, the
     * question and a formatted result line.
     */
    public class HistoricalActivityItemHolder extends RecyclerView.ViewHolder implements BindingManager<ActivityModel> {
        @Bind(R.id.avatar)
        ImageView avatar;
        @Bind(R.id.image)
        ImageView image;
        @Bind(R.id.pulseTitle)
        TextView pulseTitle;
        @Bind(R.id.questionText)
        TextView questionText;
        @Bind(R.id.resultText)
        TextView resultText;
        /**
         * Posts the model stored by the last bindContent; a click before any bind posts null.
         */
        @OnClick(R.id.resultsBtn)
        public void showResult(View view) {
            EventBus.getDefault().post(new OpenPulseActivityEvent(model));
        }
        @Bind(R.id.resultsBtn)
        View resultsBtn;
        @Bind(R.id.pulseHeader)
        View pulseHeader;

        @BindColor(R.color.purple)
        int purple;
        @BindDrawable(R.drawable.pulse_background_shape_drawable_purple)
        Drawable purpleDrawable;

        /**
         * Last model bound; the image callback compares it with the model it was started for to
         * detect that the holder has moved to another row.
         */
        private ActivityModel model;

        public HistoricalActivityItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // Before Lollipop, corner-overlap padding is turned off on the card; the cast needs
            // the row's root view to be a CardView.
            if (Utils.isPreLollipop()) {
                ((CardView) itemView).setPreventCornerOverlap(false);
            }
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;

            // getHeader is used without a null check, so each item reaching this holder has to
            // carry a header.
            String imgUrl = model.getHeader().getImage();
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageUtils.loadImage(avatar.getContext(), imgUrl, avatar);
            } else {
                // With no header image, the placeholder photo gets a 2 dp purple ring; this needs
                // the avatar to be a CircleImageView.
                avatar.setImageResource(R.drawable.profile_photo);
                ((CircleImageView) avatar).setBorderColor(purple);
                ((CircleImageView) avatar).setBorderWidth((int) Utils.dp2px(avatar.getResources(), 2));
            }

            pulseTitle.setText(model.getHeader().getText());

            if (model.getBody() != null) {
                String img = model.getBody().getImage();
                if (!TextUtils.isEmpty(img)) {
                    // Loads the image asynchronously. On success the blurred image is drawn at
                    // half opacity under a white header. A null result or a failure uses the
                    // purple fallback. A load that ends after the holder was bound to another row
                    // leaves it alone.
                    ImageUtils.loadToBitmap(image.getContext(), model.getBody().getImage(), new ImageUtils.LoadingBitmapListener() {
                        @Override
                        public void onSuccess(Bitmap result) {
                            if (HistoricalActivityItemHolder.this.model != model) return; // recycled to another row meanwhile
                            if (result != null && image != null) {
                                image.setAlpha(0.5f);
                                Bitmap blurredBitmap = blur(result, 20.f);
                                image.setImageBitmap(blurredBitmap);
                                pulseHeader.setBackgroundColor(ContextCompat.getColor(pulseHeader.getContext(), R.color.white));
                            } else {
                                setErrorOrEmptyImgBehav();
                            }

                        }

                        @Override
                        public void onFail() {
                            if (HistoricalActivityItemHolder.this.model != model) return;
                            setErrorOrEmptyImgBehav();
                        }
                    });
                } else {
                    setErrorOrEmptyImgBehav();
                }


                questionText.setText(model.getBody().getQuestionText());

                String resultTextValue = "";
                // Exclusive, multiple and image formats all pass the fact rounded to a whole
                // percent and the answer text. Example: a fact of 42.6 becomes "43%" in the
                // snippet.
                if (model.getBody().getQuestionType().equals(PulseQuestion.FORMAT.EXCLUSIVE.toString())) {
                    resultTextValue = String.format(resultText.getResources().getString(R.string.exclusive_choice_snippet), String.valueOf(Math.round(model.getBody().getQuestionFact())) + "%", model.getBody().getAnswerText());
                } else if (model.getBody().getQuestionType().equals(PulseQuestion.FORMAT.MULTIPLE.toString())) {
                    resultTextValue = String.format(resultText.getResources().getString(R.string.multiple_choice_snippet), String.valueOf(Math.round(model.getBody().getQuestionFact())) + "%", model.getBody().getAnswerText());
                } else if (model.getBody().getQuestionType().equals(PulseQuestion.FORMAT.DRAG_N_DROP.toString())) {

                } else if (model.getBody().getQuestionType().equals(PulseQuestion.FORMAT.SLIDER.toString())) {

                } else if (model.getBody().getQuestionType().equals(PulseQuestion.FORMAT.IMAGE.toString())) {
                    resultTextValue = String.format(resultText.getResources().getString(R.string.image_choice_snippet), String.valueOf(Math.round(model.getBody().getQuestionFact())) + "%", model.getBody().getAnswerText());
                }
                resultText.setText(resultTextValue);
            }
        }

        /**
         * Fallback look: full opacity, a solid purple fill (the shape drawable before Lollipop, a
         * ColorDrawable otherwise) and a transparent header background, which undoes what a
         * successful load set.
         */
        private void setErrorOrEmptyImgBehav() {
            if (image != null) {
                image.setAlpha(1f);
                image.setImageDrawable(Utils.isPreLollipop() ? purpleDrawable : new ColorDrawable(purple));
                pulseHeader.setBackgroundColor(ContextCompat.getColor(pulseHeader.getContext(), android.R.color.transparent));
            }
        }
    }


    /**
     * Inner, not static, because bindContent reads the adapter's currencyString.
     */
    public class AchievementMessageItem extends RecyclerView.ViewHolder implements BindingManager<ActivityModel> {

        @Bind(R.id.reward)
        TextView reward;

        @Bind(R.id.currency)
        TextView currency;

        @Bind(R.id.levelDetails)
        TextView levelDetails;

        @BindString(R.string.award_details_text)
        String award_details_text;

        private ActivityModel model;

        public AchievementMessageItem(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;

            reward.setText(String.valueOf(model.getHeader().getReward()));
            currency.setText(currencyString);
            // The format gets the level, then the reward joined to the currency by a space; a
            // reward of 50 gives "50 " followed by currencyString.
            levelDetails.setText(String.format(award_details_text, model.getHeader().getLevel(), model.getHeader().getReward() + " " + currencyString));
        }
    }

    /**
     * Static holder for generic and broadcast messages that shows the header texts, a logo, an
     * optional title and the body text.
     */
    public static class GenericMessageItemHolder extends RecyclerView.ViewHolder implements BindingManager<ActivityModel> {

        @Bind(R.id.headerTitle)
        TextView headerTitle;
        @Bind(R.id.headerDetails)
        TextView headerDetails;

        @Bind(R.id.logo)
        ImageView logo;
        @Bind(R.id.title)
        TextView title;

        @Bind(R.id.question)
        TextView question;

        @Bind(R.id.answerInput)
        EditText answerInput;

        @BindDrawable(R.drawable.logosign)
        Drawable appLogo;

        @BindColor(R.color.purple)
        int purple;

        private ActivityModel model;

        public GenericMessageItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;

            headerTitle.setText(model.getHeader().getHeader());
            headerDetails.setText(model.getHeader().getText());

            String imgUrl = model.getHeader().getImage();
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageUtils.loadImage(logo.getContext(), imgUrl, logo);
            } else {
                // With no URL the app logo is set, so this branch never leaves a recycled row's
                // earlier logo in place.
                logo.setImageDrawable(appLogo);
            }

            String titleText = model.getBody().getHeader();
            // The literal string "null" counts as an empty title; GONE hides the view and also
            // removes its space from the layout.
            if (TextUtils.isEmpty(titleText) || titleText.equals("null")) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(titleText);
            }

            question.setText(model.getBody().getText());
        }
    }

    public static class JoinCommunityMessageItemHolder extends RecyclerView.ViewHolder implements BindingManager<ActivityModel> {

        @Bind(R.id.logo)
        ImageView logo;
        @Bind(R.id.groupName)
        TextView groupName;


        private ActivityModel model;

        public JoinCommunityMessageItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;

            // Only a non-empty URL starts a load; otherwise the logo view is left untouched.
            String imgUrl = model.getHeader().getImage();
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageUtils.loadImage(logo.getContext(), imgUrl, logo);
            }
            groupName.setText(model.getHeader().getText());
        }
    }

    /**
     * Tapping the card posts an OpenPulseActivityEvent carrying this row's model; the avatar falls
     * back to the ringed placeholder when the header has no image.
     */
    public static class FriendAcceptedMessageItemHolder extends RecyclerView.ViewHolder implements BindingManager<ActivityModel> {

        @Bind(R.id.avatar)
        ImageView avatar;
        @Bind(R.id.friendName)
        TextView friendName;
        @OnClick(R.id.cardView)
        public void open() {
            EventBus.getDefault().post(new OpenPulseActivityEvent(model));
        }

        @BindColor(R.color.purple)
        int purple;

        private ActivityModel model;

        public FriendAcceptedMessageItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;

            String imgUrl = model.getHeader().getImage();
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageUtils.loadImage(avatar.getContext(), imgUrl, avatar);
            } else {
                avatar.setImageResource(R.drawable.profile_photo);
                ((CircleImageView) avatar).setBorderColor(purple);
                ((CircleImageView) avatar).setBorderWidth((int) Utils.dp2px(avatar.getResources(), 2));
            }

            friendName.setText(model.getHeader().getText());
        }
    }

    /**
     * Same layout roles as the accepted holder: avatar, friend name and a card tap that posts the
     * bound model.
     */
    public static class FriendInviteMessageItemHolder extends RecyclerView.ViewHolder implements BindingManager<ActivityModel> {

        @Bind(R.id.avatar)
        ImageView avatar;
        @Bind(R.id.friendName)
        TextView friendName;
        @OnClick(R.id.cardView)
        public void open() {
            EventBus.getDefault().post(new OpenPulseActivityEvent(model));
        }

        private ActivityModel model;
        @BindColor(R.color.purple)
        int purple;

        public FriendInviteMessageItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;

            String imgUrl = model.getHeader().getImage();
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageUtils.loadImage(avatar.getContext(), imgUrl, avatar);
            } else {
                avatar.setImageResource(R.drawable.profile_photo);
                ((CircleImageView) avatar).setBorderColor(purple);
                ((CircleImageView) avatar).setBorderWidth((int) Utils.dp2px(avatar.getResources(), 2));
            }

            friendName.setText(model.getHeader().getText());
        }
    }

    /**
     * Here the confirm button, not the card, posts the event with the bound model.
     */
    public static class FriendInviteMessageReceivedItemHolder extends RecyclerView.ViewHolder implements BindingManager<ActivityModel> {

        @Bind(R.id.avatar)
        ImageView avatar;
        @Bind(R.id.friendName)
        TextView friendName;
        @OnClick(R.id.confirmBtn)
        public void confirm() {
            EventBus.getDefault().post(new OpenPulseActivityEvent(model));
        }
        @Bind(R.id.confirmBtn)
        View confirm;

        private ActivityModel model;
        @BindColor(R.color.purple)
        int purple;

        public FriendInviteMessageReceivedItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;

            String imgUrl = model.getHeader().getImage();
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageUtils.loadImage(avatar.getContext(), imgUrl, avatar);
            } else {
                avatar.setImageResource(R.drawable.profile_photo);
                ((CircleImageView) avatar).setBorderColor(purple);
                ((CircleImageView) avatar).setBorderWidth((int) Utils.dp2px(avatar.getResources(), 2));
            }

            friendName.setText(model.getHeader().getText());
        }
    }

    /**
     * Shows a completed withdrawal as a currency badge plus a details line.
     */
    public static class CashWithdrawItemHolder extends RecyclerView.ViewHolder implements BindingManager<ActivityModel> {

        @Bind(R.id.fundsDetails)
        TextView fundsDetails;
        @Bind(R.id.currencyBadgeView)
        RewardBadgeView currencyBadgeView;

        private ActivityModel model;

        public CashWithdrawItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;
            // The badge takes the localised currency symbol, while the details line joins the
            // plain symbol directly to the header text; symbol S and text 10.00 give S10.00.
            currencyBadgeView.setRewardBadgeText(Utils.getCurrencySymbolLocalised(currencyBadgeView.getContext()));
            fundsDetails.setText(String.format("%s%s", Utils.getCurrencySymbol(currencyBadgeView.getContext()), model.getHeader().getText()));
        }
    }

    /**
     * Shows the header text and the queue position; a card tap posts the bound model.
     */
    public static class QueueStatusItemHolder extends RecyclerView.ViewHolder implements BindingManager<ActivityModel> {

        @Bind(R.id.text)
        TextView text;
        @Bind(R.id.queueNumber)
        TextView queueNumber;
        @OnClick(R.id.cardView)
        public void open() {
            EventBus.getDefault().post(new OpenPulseActivityEvent(model));
        }

        private ActivityModel model;

        public QueueStatusItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(ActivityModel model) {
            this.model = model;
            text.setText(model.getHeader().getText());
            // The queue position comes from the item's header, with no null check on getHeader.
            queueNumber.setText(model.getHeader().getQueuePosition());
        }
    }

    /**
     * Header row holding one label, which onBindHeaderViewHolder fills with the day text.
     */
    public static class DateItemHolder extends RecyclerView.ViewHolder{
        @Bind(R.id.dateText)
        TextView dateText;

        public DateItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindContent(String date) {
            dateText.setText(date);
        }
    }

    /**
     * Input row. It is set up once in the constructor because it never binds data. Like the
     * adapter constructor, it allows a null getCurrentUser(): the placeholder picture shows then.
     */
    public static class MessageItemHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.userImage)
        CircleImageView userImage;
        @Bind(R.id.messageInput)
        EditText messageInput;

        @Bind(R.id.txtViewFAQs)
        TextView txtViewFAQs;


        @BindColor(R.color.purple)
        int purple;

        public MessageItemHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // The picture is loaded from the avatar URL when there is one; a missing user, avatar
            // or URL shows the placeholder with a 2 dp purple ring.
            User user = ((OnePulseApp) itemView.getContext().getApplicationContext()).getCurrentUser();
            Avatar avatar = user != null ? user.getAvatar() : null;
            if (avatar != null) {
                String url = avatar.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    ImageUtils.loadImage(userImage.getContext(), url, userImage);
                } else {
                    userImage.setImageResource(R.drawable.profile_photo);
                    userImage.setBorderColor(purple);
                    userImage.setBorderWidth((int) Utils.dp2px(userImage.getResources(), 2));
                }
            } else {
                userImage.setImageResource(R.drawable.profile_photo);
                userImage.setBorderColor(purple);
                userImage.setBorderWidth((int) Utils.dp2px(userImage.getResources(), 2));
            }

            // setRawInputType changes only the content type, without the other view state that
            // setInputType also resets.
            messageInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
            messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Send action is handled: non-empty text is posted as a
                    // SendFeedbackEvent, then the field is cleared, unfocused and the keyboard
                    // hidden even when the text was empty, and true consumes the action. Any other
                    // action returns false so default handling runs.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        if (!TextUtils.isEmpty(v.getText())) {
                            EventBus.getDefault().post(new SendFeedbackEvent(v.getText().toString()));
                        }
                        v.setText("");
                        v.clearFocus();
                        KeyboardHelper.hideSoftKeyboard(v.getContext(), v);
                        return true;
                    }
                    return false;
                }
            });

            txtViewFAQs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Default FAQ page; the stored region's base URL switches it when it contains
                    // "uk" or "dz", checked in that order, so a URL with both picks the uk page.
                    String faq_url = "https://cms.survey-app.example/index.php?p=faq_mobile_us";
                    Region region = PreferencesHelper.restoreRegion();
                    if (region != null && region.getBaseUrl() != null) {
                        if (region.getBaseUrl().contains("uk")) {
                            faq_url = "https://cms.survey-app.example/index.php?p=mobile-faq";
                        } else if (region.getBaseUrl().contains("dz")) {
                            faq_url = "https://cms.survey-app.example/index.php?p=faqs-dz";
                        }
                    }
                    // The activity is started from the static adapter context, not the clicked
                    // view's context, and OnLinkClickedEvent is posted afterwards.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(faq_url)));
                    EventBus.getDefault().post(new OnLinkClickedEvent());
                }
            });

            // Clearing focus when the keyboard closes stops the input from holding focus while no
            // keyboard is shown.
            KeyboardHelper.addKeyboardShowListener(itemView, new KeyboardHelper.OnKeyboardShowListener() {
                @Override
                public void onKeyboardShow(boolean opened) {
                    if (!opened) {
                        messageInput.clearFocus();
                    }
                }
            });
        }
    }
}
