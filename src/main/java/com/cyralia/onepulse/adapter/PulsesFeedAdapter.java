/*
 * Feeds a RecyclerView with pulse cards and places one or two fixed rows above the list items: row
 * 0 is always a spacer, and row 1 is a code-unlock row whenever extraItemsCount is 2. Every later
 * adapter position maps to items at position minus extraItemsCount. Potential items render as
 * system pulses and the rest render as full cards. Item additions, unlock-row toggles and full
 * refreshes go through synchronized methods that call awaitIfNeeded before changing state and
 * countDown after the notify succeeds, and they pass any notify exception to
 * Utils.processRecyclerException. Swipe-to-refresh is switched on or off together with the
 * code-reader and unlock-row state.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.interfaces.BindingManager;
import com.cyralia.onepulse.listeners.PulseClickListener;
import com.cyralia.onepulse.listeners.ScanCodeListener;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.OnOneOffClickListener;
import com.cyralia.onepulse.view.ResizableImageView;
import com.cyralia.onepulse.view.RewardBadgeView;
import com.cyralia.onepulse.view.ShadowedImageView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

public class PulsesFeedAdapter extends SyncUpdatingAdapter {

    private static final String TAG = PulsesFeedAdapter.class.getSimpleName();

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; any other
     * value produces an empty view.
     */
    private static final int VIEW_TYPE_SPACE = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_UNLOCK_CODE = 2;
    private static final int VIEW_TYPE_SYSTEM_PULSE = 3;

    private RecyclerView recyclerView;

    /**
     * Created lazily by getMainHandler; cancelHandler clears its pending work.
     */
    private Handler mainHandler;

    /**
     * Number of fixed rows ahead of the items: 1 for the spacer alone, 2 when the unlock row is
     * also shown. Every position-to-index mapping subtracts it.
     */
    private int extraItemsCount = 1;

    /**
     * The constructor replaces this with the caller's list itself, so the adapter mutates and
     * exposes that same list.
     */
    private List<PulseFeedItem> items = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * isWithCodeReader turns the unlock row feature on. isShowingUnlock is a one-shot flag that
     * showCodeInput raises and the next unlock-row bind clears.
     */
    private boolean isWithCodeReader;
    private boolean isShowingUnlock;

    private PulseClickListener mPulseClickListener;

    /**
     * Handed to UnlockCodeViewHolder.animate for the unlock row's drop-in; stays null until
     * setCodeAnimateListener is called.
     */
    private Animation.AnimationListener codeAnimateListener;

    /**
     * space_big in pixels, read once in the constructor and returned by getSpaceItemHeight.
     */
    private int spaceItemDefaultHeight;

    /**
     * Spacer row at position 0 whose height is fixed when the holder is built, not when it is
     * bound.
     */
    public static class SpaceHolder extends RecyclerView.ViewHolder{

        @BindDimen(R.dimen.space_big) int space_item_height;

        public SpaceHolder(View itemView) {
            super(itemView);
            // Binding first sets space_item_height to space_big, and init may then replace it.
            ButterKnife.bind(this, itemView);
            init();
        }

        public void init() {
            User user = ((OnePulseApp)itemView.getContext().getApplicationContext()).getCurrentUser();
            // A current user whose experience points string equals "0" gets a 25dp spacer instead
            // of space_big; with no current user the default height stays.
            if (user != null && user.getExpPoints().equals("0")) {
                space_item_height = (int) Utils.dp2px(itemView.getResources(), 25);
            }
            // The new height is written into the layout params and applied by requestLayout.
            // onBindViewHolder does nothing for this holder, so the height is not recomputed on
            // rebind.
            itemView.getLayoutParams().height = space_item_height;
            itemView.requestLayout();
        }
    }

    /**
     * Full pulse card: a loading placeholder with three pulsing dots is shown until the main image
     * settles, and then the image, an optional brand header, the title and the reward badge
     * appear.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements BindingManager<PulseFeedItem> {

        @Nullable @Bind(R.id.shadow) ImageView shadow;

        @Bind(R.id.container) ViewGroup mainContainer;
        @Bind(R.id.loadingContainer) ViewGroup loadingContainer;
        @Bind(R.id.progress1) View progress1;
        @Bind(R.id.progress2) View progress2;
        @Bind(R.id.progress3) View progress3;

        @Bind(R.id.cardView) CardView cardView;
        @Bind(R.id.pulseHeader) LinearLayout pulseHeader;

        @Bind(R.id.brandName) TextView brandName;
        @Bind(R.id.brandLogo) ResizableImageView brandLogo;

        @Bind(R.id.image) ImageView image;

        @BindColor(R.color.black) int black;
        @BindColor(R.color.white) int white;

        @Bind(R.id.title) TextView title;
        @Bind(R.id.rewardBadge) RewardBadgeView rewardBadge;

        @Nullable @Bind(R.id.imageContainer) FrameLayout imageContainer;

        @BindDimen(R.dimen.pulse_item_empty_image_size) int pulse_item_empty_image_size;
        @BindDimen(R.dimen.pulse_item_image_size) int pulse_item_image_size;
        @BindDimen(R.dimen.pulse_item_image_corner_compensation) int pulse_item_image_corner_compensation;

        private Drawable transparentErrorDrawable;

        private Drawable mainImageErrorDrawable;

        public PulseClickListener mClickListener;

        public ViewHolder(View itemView, PulseClickListener listener) {
            super(itemView);
            mClickListener = listener;

            ButterKnife.bind(this, itemView);

            // Fallbacks: a transparent drawable for a failed brand logo, and for an item without
            // an image either a shape drawable before Lollipop or a plain white fill from Lollipop
            // on.
            transparentErrorDrawable = new ColorDrawable(ContextCompat.getColor(brandLogo.getContext(), android.R.color.transparent));
            if(Utils.isPreLollipop()){
                mainImageErrorDrawable = ContextCompat.getDrawable(image.getContext(), R.drawable.pulse_background_shape_drawable);
            }else {
                mainImageErrorDrawable = new ColorDrawable(ContextCompat.getColor(image.getContext(), R.color.white));
            }
        }

        @Override
        public void bindContent(final PulseFeedItem data) {
            // The holder returns to the loading state first, because a recycled holder may still
            // show the previous item.
            showLoading();

            final String brandLogoUrl = data.getBrandLogo();
            boolean textTop;
            boolean isImageAvailable = !TextUtils.isEmpty(data.getImage());

            // Potential items and items without an image get a dark title at the top; all other
            // items get a white title over the bottom of the image.
            if(data.isPotential() || !isImageAvailable){
                textTop = true;
            }else{
                textTop = false;
            }

            // Items without an image shrink the image area to pulse_item_empty_image_size and drop
            // the shadow.
            setMainImageViewHeight(!isImageAvailable ? pulse_item_empty_image_size : pulse_item_image_size);
            setShadowVisibility(isImageAvailable);

            if( isImageAvailable ) {

                // The card stays in the loading state until the resized image loads or fails. Both
                // callbacks reveal the content, and only then start the brand logo load, so in
                // this branch the logo always loads after the main image.
                ImageUtils.loadImageResized(image.getContext(), data.getImage(),image, new ImageUtils.LoadingListener() {
                    @Override
                    public void onSuccess() {
                        showContent();
                        if(!brandLogoUrl.isEmpty()){
                            ImageUtils.loadImage(image.getContext(), brandLogoUrl, brandLogo, transparentErrorDrawable);
                        }
                    }

                    @Override
                    public void onFail() {
                        showContent();
                        if(!brandLogoUrl.isEmpty()){
                            ImageUtils.loadImage(image.getContext(), brandLogoUrl, brandLogo, transparentErrorDrawable);
                        }
                    }
                });
            }else{
                // Without an image the fallback drawable is shown at once and the card leaves the
                // loading state immediately.
                image.setImageDrawable(mainImageErrorDrawable);
                showContent();
                if(!brandLogoUrl.isEmpty()){
                    ImageUtils.loadImage(image.getContext(), brandLogoUrl, brandLogo, transparentErrorDrawable);
                }
            }

            // The header needs both a brand name and a brand logo URL; for example, a name with an
            // empty logo hides the whole header.
            boolean withHeader = !TextUtils.isEmpty(data.getBrandName())
                    && !TextUtils.isEmpty(data.getBrandLogo());

            if(withHeader){
                pulseHeader.setVisibility(View.VISIBLE);
                brandName.setText(data.getBrandName());
                if(!TextUtils.isEmpty(brandLogoUrl)){
                    brandLogo.setVisibility(View.VISIBLE);
                }else{
                    brandLogo.setVisibility(View.GONE);
                }
            } else {
                pulseHeader.setVisibility(View.GONE);
            }

            // While the header is shown, imageContainer is pushed down by the corner compensation;
            // otherwise the margin goes back to 0, which clears any value left by an earlier bind
            // of a reused holder.
            if(imageContainer != null) {
                ((FrameLayout.LayoutParams) imageContainer.getLayoutParams()).topMargin = withHeader ? pulse_item_image_corner_compensation : 0;
                imageContainer.invalidate();
                image.invalidate();
            }
            // Titles can carry HTML markup, which Html.fromHtml renders as styled text.
            title.setText(Html.fromHtml(data.getTitle()));
            setTitleState(textTop);

            // INVISIBLE keeps the badge's space in the layout for unrewarded items. Rewarded items
            // show the localised currency symbol.
            rewardBadge.setVisibility(data.isRewarded() ? View.VISIBLE : View.INVISIBLE);

            if(data.isRewarded()){
                rewardBadge.setRewardBadgeText(Utils.getCurrencySymbolLocalised(rewardBadge.getContext()));
            }

            // A new listener is set on each bind so that a click reports this bind's data. It
            // passes the item view, the item and its title to the shared PulseClickListener, and
            // does nothing when that listener is null.
            cardView.setOnClickListener(new OnOneOffClickListener(1750) {
                @Override public void onOneClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onPulseClick(itemView, data, data.getTitle());
                    }
                }
            });
        }

        /**
         * Black text pinned to the top or white text pinned to the bottom; the cast expects title
         * to sit inside a FrameLayout.
         */
        private void setTitleState(boolean textTop){
            title.setTextColor(textTop ? black : white);
            ((FrameLayout.LayoutParams) title.getLayoutParams()).gravity = textTop ? Gravity.TOP : Gravity.BOTTOM;
        }

        /**
         * A ShadowedImageView draws its own shadow. Otherwise the separate shadow view is toggled
         * if the layout has one, and layouts with neither are left unchanged.
         */
        private void setShadowVisibility(boolean isVisible){
            if(image instanceof ShadowedImageView){
                ((ShadowedImageView) image).setWithShadow(isVisible);
            }else if (shadow != null){
                shadow.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }

        /**
         * Same split as for the shadow: a ShadowedImageView sizes itself, otherwise the height
         * goes on imageContainer when it exists.
         */
        private void setMainImageViewHeight(int height){
            if(image instanceof ShadowedImageView){
                ((ShadowedImageView) image).setViewHeight(height);
            }else if(imageContainer != null){
                imageContainer.getLayoutParams().height = height;
                imageContainer.invalidate();
            }
        }

        /**
         * Any running animation is cancelled first so rebinds do not stack animations. The new one
         * fades alpha from 1 to 0.5 over 250 ms and back, without end, after the given delay, and
         * runs until showContent cancels it.
         */
        private void initAnimation(long offset, View view){
            cancelAnimation(view);

            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
            animation.setDuration(250);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setStartOffset(offset);

            view.startAnimation(animation);
        }

        private void showContent(){
            loadingContainer.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);

            cancelAnimation(progress1);
            cancelAnimation(progress2);
            cancelAnimation(progress3);
        }

        private void showLoading(){
            mainContainer.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);

            // Offsets of 0, 200 and 400 ms stagger the three dots so their pulses follow one
            // another.
            initAnimation(0, progress1);
            initAnimation(200, progress2);
            initAnimation(400, progress3);
        }

        /**
         * Handles both a null view and a view with no current animation.
         */
        private void cancelAnimation(View view){
            if(view != null) {
                Animation curAnimation = view.getAnimation();
                if (curAnimation != null) {
                    curAnimation.cancel();
                }
            }
        }
    }

    /**
     * Code-unlock row: both the Done key on the code field and the scan button report to the
     * hosting Context, but only when that Context implements ScanCodeListener.
     */
    public static class UnlockCodeViewHolder extends AnimateViewHolder {
        @Bind(R.id.codeInput) EditText codeInput;
        @Bind(R.id.content) ViewGroup content;

        @BindDimen(R.dimen.unlock_item_height) int defaultHeight;

        public UnlockCodeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action submits, and the typed text goes to useBarcode as it
                    // is, including empty text.
                    if (actionId == EditorInfo.IME_ACTION_DONE && (content != null)
                            && content.getContext() instanceof ScanCodeListener) {
                        ((ScanCodeListener) content.getContext()).useBarcode(codeInput.getText().toString());
                    }
                    // Returning false leaves the action unconsumed, so the default IME handling
                    // still runs.
                    return false;
                }
            });
        }

        /**
         * Bound to scanCodeBtn through the debouncing click listener.
         */
        @OnClick(R.id.scanCodeBtn)
        public void startScanReader() {
            if(content != null && content.getContext() instanceof ScanCodeListener) {
                ((ScanCodeListener) content.getContext()).startScanningCode();
            }
        }

        @Override
        public void animateRemoveImpl(ViewPropertyAnimatorListener listener) {
            // On removal the row slides up by 30% of its height while it fades out over 300 ms;
            // for example, a 200 px row ends at -60 px.
            ViewCompat.animate(itemView)
                    .translationY(-itemView.getHeight()* 0.3f)
                    .alpha(0)
                    .setDuration(300)
                    .setListener(listener)
                    .start();
        }

        @Override
        public void preAnimateAddImpl() {
            // Sets the starting point for the add animation at the same offset and transparency
            // where removal ends; animateAddImpl then moves the row back to 0 and full opacity
            // over 600 ms.
            ViewCompat.setTranslationY(itemView, -itemView.getHeight() * 0.3f);
            ViewCompat.setAlpha(itemView, 0);
        }

        @Override
        public void animateAddImpl(ViewPropertyAnimatorListener listener) {
            ViewCompat.animate(itemView)
                    .translationY(0)
                    .alpha(1)
                    .setDuration(600)
                    .setListener(listener)
                    .start();
        }

        /**
         * onBindViewHolder calls this when the unlock row appears: content drops in from one
         * defaultHeight above while fading in, both over 600 ms with a shared interpolator, and
         * the listener receives the set's start, repeat and end events.
         */
        public void animate(Animation.AnimationListener animateListener){
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -defaultHeight, 0);
            translateAnimation.setDuration(600);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(600);

            AnimationSet set = new AnimationSet(true);
            set.addAnimation(translateAnimation);
            set.addAnimation(alphaAnimation);

            set.setAnimationListener(animateListener);

            content.startAnimation(set);
        }
    }

    /**
     * Row for potential items. bindContent only sets the click handler, which passes the text
     * currently shown in content as the title instead of the item's own title.
     */
    public static class SystemPulseViewHolder extends RecyclerView.ViewHolder implements BindingManager<PulseFeedItem> {
        @Bind(R.id.textView) TextView content;
        @Nullable @Bind(R.id.rewardBadge) RewardBadgeView rewardBadge;

        public PulseClickListener mClickListener;

        public SystemPulseViewHolder(View itemView, PulseClickListener listener) {
            super(itemView);
            mClickListener = listener;

            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(final PulseFeedItem data) {
            itemView.setOnClickListener(new OnOneOffClickListener(1750) {
                @Override
                public void onOneClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onPulseClick(itemView, data, content.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * The Handler is created on the first call with that call's Looper; later calls return the
     * same handler and ignore their argument.
     */
    public Handler getMainHandler(Looper l){
        if(mainHandler == null){
            mainHandler = new Handler(l);
        }
        return mainHandler;
    }

    /**
     * A null token removes every pending callback and message. Before getMainHandler has created
     * the handler, this does nothing.
     */
    public void cancelHandler(){
        if(mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * position is an index into items, not an adapter position (adapter position equals index plus
     * extraItemsCount), and this method sends no notify call.
     */
    public PulseFeedItem removeItem(int position) {
        return items.remove(position);
    }

    /**
     * excList becomes the backing list. If it is null, getItemCount reports only the fixed rows.
     * appContext is used only to read space_big.
     */
    public PulsesFeedAdapter(Context appContext, List<PulseFeedItem> excList,
                             PulseClickListener listener, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        items = excList;
        mPulseClickListener = listener;
        spaceItemDefaultHeight = appContext.getResources().getDimensionPixelSize(R.dimen.space_big);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        try {
            // Unknown view types get an empty view from generateEmptyView.
            switch (viewType) {
                case VIEW_TYPE_SPACE: {
                    result = new SpaceHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_space, parent, false));
                    break;
                }
                case VIEW_TYPE_ITEM: {
                    result = new ViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_pulse_feed, parent, false), mPulseClickListener);
                    break;
                }
                case VIEW_TYPE_UNLOCK_CODE: {
                    result = new UnlockCodeViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_code_unlock, parent, false));
                    break;
                }
                case VIEW_TYPE_SYSTEM_PULSE: {
                    result = new SystemPulseViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_pulse_feed_system, parent, false), mPulseClickListener);
                    break;
                }
                default: {
                    result = generateEmptyView(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, 0);
                }
            }
        }catch(NullPointerException e){
            // A NullPointerException while inflating or building any holder, including one from
            // SpaceHolder.init, produces the same empty view as an unknown view type.
            result = generateEmptyView(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only ViewHolder and SystemPulseViewHolder take data. Their position maps to items by
        // subtracting the fixed rows; for example, with the unlock row shown, position 5 binds
        // items[3].
        if(holder instanceof BindingManager){
            ((BindingManager)holder).bindContent(items.get(position - extraItemsCount));
        }else{
            // The unlock row animates only on its first bind after showCodeInput, because the flag
            // is cleared before the animation starts.
            if(holder.getItemViewType()  == VIEW_TYPE_UNLOCK_CODE && isShowingUnlock){
                isShowingUnlock = false;
                ((UnlockCodeViewHolder)holder).animate(codeAnimateListener);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids follow adapter position, so an item gets a new id whenever rows are inserted above
        // it.
        return position;
    }

    public synchronized void addItems(List<PulseFeedItem> excList) {
        // Null or empty lists return before awaitIfNeeded, so the sync calls are skipped.
        if (excList == null || excList.isEmpty()) return;
        awaitIfNeeded();
        // getItemCount is read before the add and already counts the fixed rows, so it is the
        // first new adapter position; for example, 3 items plus the spacer give position 4.
        final int insertPosition = getItemCount();
        items.addAll(excList);
        try {
            notifyItemRangeInserted(insertPosition, excList.size());
            // countDown runs only after the notify succeeds. On an exception it is skipped, and
            // the failure goes to Utils.processRecyclerException with this adapter and a label.
            countDown();
        }catch(Exception e){
            e.printStackTrace();
            Utils.processRecyclerException(recyclerView, this, "addItems(List<PulseFeedItem> items)");
        }
    }

    public synchronized void addItemsToBegin(List<PulseFeedItem> excList) {
        if (excList == null || excList.isEmpty()) return;
        awaitIfNeeded();
        final int insertPosition = 0;
        // For example, with the unlock row shown, two new items become items[0] and items[1] and
        // land at adapter positions 2 and 3.
        items.addAll(insertPosition, excList);
        try {
            // The new items come in below the fixed rows.
            notifyItemRangeInserted(insertPosition + extraItemsCount, excList.size());
            countDown();
        }catch(Exception e){
            e.printStackTrace();
            Utils.processRecyclerException(recyclerView, this, "addItems(List<PulseFeedItem> items)");
        }
    }

    public List<PulseFeedItem> getAllItems() {
        // Returns the live backing list, so changes made through it trigger no notify call.
        return items;
    }

    @Override
    public int getItemCount() {
        int result;
        try{
            result = items.size() + extraItemsCount;
        }catch (NullPointerException e){
            result = extraItemsCount;
        }
        return result;
    }

    public boolean isEmpty() {
        // True when there are no items, whether one or two fixed rows are shown.
        return getItemCount() == extraItemsCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the spacer, and position 1 is the unlock row only when two fixed rows are
        // shown. Every other row takes its type from the mapped item, and potential items become
        // system pulses.
        return position == 0 ? VIEW_TYPE_SPACE : position == 1 && extraItemsCount == 2
                ? VIEW_TYPE_UNLOCK_CODE : !items.get(position - extraItemsCount).isPotential()
                ? VIEW_TYPE_ITEM : VIEW_TYPE_SYSTEM_PULSE;
    }

    public boolean isUnlockItemVisible() {
        return extraItemsCount == 2;
    }

    public boolean isWithCodeReader() {
        return isWithCodeReader;
    }

    public void setWithCodeReader(boolean withCodeReader) {
        isWithCodeReader = withCodeReader;
        // Changes the fixed row count immediately and turns swipe-to-refresh off while the code
        // reader is on.
        extraItemsCount = isWithCodeReader ? 2 : 1;
        setSwipeToRefreshEnabled(!isWithCodeReader);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        // Applies the current code-reader state to the new layout right away, so this call and
        // setWithCodeReader can come in either order.
        setSwipeToRefreshEnabled(!isWithCodeReader);
    }

    public int getSpaceItemHeight(){
        // Always space_big, even when a SpaceHolder used the 25dp height for a user with zero
        // experience points.
        return spaceItemDefaultHeight;
    }

    public synchronized void hideCodeInput() {
        // Runs only when the code reader is on and the unlock row is shown. Dropping to one fixed
        // row shifts every item up one position, so the whole data set is refreshed and
        // swipe-to-refresh is disabled.
        if(isWithCodeReader && extraItemsCount == 2) {
            awaitIfNeeded();
            extraItemsCount = 1;
            try {
                notifyDataSetChanged();
                countDown();
            } catch (Exception e) {
                e.printStackTrace();
                Utils.processRecyclerException(recyclerView, this, "public void hideCodeInput()");
            }
            setSwipeToRefreshEnabled(false);
        }
    }

    public synchronized void showCodeInput() {
        // The reverse of hideCodeInput: isShowingUnlock is raised before the refresh so the unlock
        // row's next bind plays its drop-in animation, and swipe-to-refresh is then enabled.
        if(isWithCodeReader && extraItemsCount == 1) {
            awaitIfNeeded();
            isShowingUnlock = true;
            extraItemsCount = 2;
            try {
                notifyDataSetChanged();
                countDown();
            } catch (Exception e) {
                e.printStackTrace();
                Utils.processRecyclerException(recyclerView, this, "public void showCodeInput()");
            }
            setSwipeToRefreshEnabled(true);
        }

    }

    public void setSwipeToRefreshEnabled(boolean isEnabled){
        // Does nothing until a SwipeRefreshLayout has been set.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(isEnabled);
        }
    }

    public void setCodeAnimateListener(Animation.AnimationListener animateListener){
        codeAnimateListener = animateListener;
    }

    public synchronized void updateSpaceItem(){
        try {
            // Forces a full rebind. Here awaitIfNeeded sits inside the try, so an exception from
            // it also goes to Utils.processRecyclerException.
            awaitIfNeeded();
            notifyDataSetChanged();
            countDown();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.processRecyclerException(recyclerView, this, "public void updateSpaceItem()");
        }
    }
}
