/*
 * Shows one pulse feed item as a demographics card, built from a position and item passed in the
 * fragment's arguments. newInstance stores both in a Bundle, and onCreateView reads them back,
 * inflates the card layout and binds its views. It then tags the root view with the position and
 * fills the card through init if an item was supplied. init hides the loading container, loads the
 * main image and brand logo with fallback drawables, and shows the header only when brand data
 * exists. It also sets the image container margin, the title's colour and placement, the shadow,
 * and the reward badge.
 */
package com.cyralia.onepulse.fragment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.ResizableImageView;
import com.cyralia.onepulse.view.RewardBadgeView;
import com.cyralia.onepulse.view.ShadowedImageView;

/**
 * Fragment representing a demographics pulse feed
 */
public class DemographicPulseFragment extends BasePulseNonLockedScrollFragment {

    /**
     * Defaults to 0 when the fragment has no arguments, since it is only assigned from them.
     */
    int pos;

    private static final String ARGS_POSITION = "position";
    private static final String ARGS_PULSE_ITEM = "pulse_item";

    @BindColor(R.color.black)
    int black;
    @BindColor(R.color.white)
    int white;
    @BindDimen(R.dimen.pulse_item_image_corner_compensation)
    int pulse_item_image_corner_compensation;
    @Bind(R.id.container)
    ViewGroup mainContainer;
    @Bind(R.id.loadingContainer)
    ViewGroup loadingContainer;
    @Bind(R.id.pulseHeader)
    LinearLayout pulseHeader;
    @Bind(R.id.brandName)
    TextView brandName;
    @Bind(R.id.brandLogo)
    ResizableImageView brandLogo;
    @Bind(R.id.image)
    ImageView image;
    @Bind(R.id.title)
    TextView title;
    @Nullable
    @Bind(R.id.imageContainer)
    FrameLayout imageContainer;
    @Bind(R.id.rewardBadge)
    RewardBadgeView rewardBadge;
    @Nullable
    @Bind(R.id.shadow)
    ImageView shadow;

    /**
     * The item travels as a Parcelable in the arguments Bundle, so the fragment can restore it
     * when Android recreates the fragment through its no-argument constructor.
     */
    public static DemographicPulseFragment newInstance(int position, PulseFeedItem item) {
        DemographicPulseFragment pulseFragment = new DemographicPulseFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_POSITION, position);
        args.putParcelable(ARGS_PULSE_ITEM, item);
        pulseFragment.setArguments(args);
        return pulseFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the inherited TAG with the simple name "DemographicPulseFragment".
        TAG = DemographicPulseFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PulseFeedItem pulseFeedItem = null;
        if (getArguments() != null) {
            // getInt returns 0 when the position key is absent.
            pos = getArguments().getInt(ARGS_POSITION);
            pulseFeedItem = getArguments().getParcelable(ARGS_PULSE_ITEM);
        }

        View v = inflater.inflate(R.layout.fragment_demographics_card, container, false);
        // Binding must come before init, which reads every bound field; calling init first would
        // hit null views.
        ButterKnife.bind(this, v);
        // The position is boxed and attached as an Integer tag on the card's root view.
        v.setTag(pos);

        // With no item in the arguments, the inflated layout is returned without any data filled
        // in.
        if (pulseFeedItem != null) {
            init(pulseFeedItem);
        }

        return v;
    }

    /**
     * Fills the view with data specified by {@link PulseFeedItem}
     *
     * @param data domain model to populate the view with
     */
    private void init(@NonNull PulseFeedItem data) {
        loadingContainer.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);

        // A failed or empty brand logo falls back to a transparent drawable, so nothing appears
        // where the logo would be.
        Drawable transparentErrorDrawable = new ColorDrawable(ContextCompat.getColor(brandLogo.getContext(), android.R.color.transparent));
        Drawable mainImageErrorDrawable;
        // Main-image fallback: pre-Lollipop devices get the pulse background shape drawable, newer
        // ones a plain white colour drawable.
        if (Utils.isPreLollipop()) {
            mainImageErrorDrawable = ContextCompat.getDrawable(
                    image.getContext(),
                    R.drawable.pulse_background_shape_drawable);
        } else {
            mainImageErrorDrawable =
                    new ColorDrawable(ContextCompat.getColor(image.getContext(), R.color.white));
        }
        boolean isImageAvailable = !TextUtils.isEmpty(data.getImage());
        // Example: an item whose image is "" gives isImageAvailable false, so the shadow is
        // hidden, the main image shows the fallback drawable, and the title moves to the top in
        // black text.
        boolean isTitleOnTop = !isImageAvailable;
        setShadowVisibility(isImageAvailable);
        loadImage(image, data.getImage(), mainImageErrorDrawable);

        // The header needs both a brand name and a brand logo URL; if either is empty or null, the
        // whole header is hidden.
        boolean isHeaderVisible = !TextUtils.isEmpty(data.getBrandName()) && !TextUtils.isEmpty(data.getBrandLogo());
        if (isHeaderVisible) {
            pulseHeader.setVisibility(View.VISIBLE);
            brandName.setText(data.getBrandName());
            if (!TextUtils.isEmpty(data.getBrandLogo())) {
                brandLogo.setVisibility(View.VISIBLE);
                loadImage(brandLogo, data.getBrandLogo(), transparentErrorDrawable);
            } else {
                brandLogo.setVisibility(View.GONE);
            }
        } else {
            pulseHeader.setVisibility(View.GONE);
        }

        // imageContainer exists only in layouts that declare it. When the header is shown, its top
        // margin becomes the corner-compensation dimension; otherwise the margin is 0.
        if (imageContainer != null) {
            // corner compensation
            ((FrameLayout.LayoutParams) imageContainer.getLayoutParams()).topMargin =
                    isHeaderVisible ?
                            pulse_item_image_corner_compensation :
                            0;
            imageContainer.invalidate();
            image.invalidate();
        }

        // The title is parsed as HTML, so markup in it is rendered as styled text.
        title.setText(Html.fromHtml(data.getTitle()));
        setTitleState(isTitleOnTop);

        // INVISIBLE rather than GONE keeps the badge's space in the layout when the item carries
        // no reward.
        rewardBadge.setVisibility(data.isRewarded() ? View.VISIBLE : View.INVISIBLE);
        if (data.isRewarded()) {
            rewardBadge.setRewardBadgeText(Utils.getCurrencySymbolLocalised(rewardBadge.getContext()));
        }
    }

    /**
     * Top state means no image, so black text sits at the top; otherwise white text sits at the
     * bottom over the image. The cast requires the title's parent to be a FrameLayout.
     */
    private void setTitleState(boolean isOnTopState) {
        title.setTextColor(isOnTopState ? black : white);
        ((FrameLayout.LayoutParams) title.getLayoutParams()).gravity =
                isOnTopState ?
                        Gravity.TOP :
                        Gravity.BOTTOM;
    }

    /**
     * A ShadowedImageView draws its own shadow; otherwise a separate shadow view, when the layout
     * has one, is toggled; with neither, nothing changes.
     */
    private void setShadowVisibility(boolean visible) {
        if (image instanceof ShadowedImageView) {
            ((ShadowedImageView) image).setWithShadow(visible);
        } else if (shadow != null) {
            shadow.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Helper method for loading image into {@link android.widget.ImageView}
     *
     * @param target            can obtain {@link android.content.Context} from
     * @param url               url to image
     * @param errorDrawable     drawable if url is empty or couldn't obtain valid bitmap
     */
    private void loadImage(@NonNull ImageView target, String url, @NonNull Drawable errorDrawable) {
        // An empty or null URL skips the loader and sets the fallback drawable straight away, so
        // the view never keeps an earlier image.
        if (!TextUtils.isEmpty(url)) {
            ImageUtils.loadImage(target.getContext(), url, target, errorDrawable);
        } else {
            target.setImageDrawable(errorDrawable);
        }
    }
}
