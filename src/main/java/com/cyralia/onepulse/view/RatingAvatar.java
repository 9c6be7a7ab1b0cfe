/*
 * Compound view showing a round avatar image with a rating badge. Each constructor inflates its
 * layout into itself and binds the two children. Every setter stores its value, then pushes it to
 * whichever bound children exist, so getters return the stored values even if a child is missing.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.utils.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class RatingAvatar extends FrameLayout {

    @Bind(R.id.image) CircleImageView image;
    @Bind(R.id.ratingBadge) BadgeView ratingBadge;

    private String position;
    private String imageUrl;
    private int decorColor;
    private int positionTextColor;
    private boolean isTextShadowed;
    private boolean hideRating;

    public RatingAvatar(Context context) {
        super(context);
        init(context);
    }

    public RatingAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated views as children of this layout, which must happen
        // before bind can find them.
        inflater.inflate(R.layout.rating_avatar, this, true);
        ButterKnife.bind(this);
    }

    // -----------------------------------------------------------//
    //                                                            //
    // ------------------------ SETTERS ---------------------------//
    //                                                            //
    // -----------------------------------------------------------//

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;

        if (ratingBadge != null) {
            // The position text becomes the badge label.
            ratingBadge.setBadgeText(position);
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;

        if (image != null) {
            // A null or empty url shows the built-in profile photo; any other url is loaded into
            // the image.
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageUtils.loadImage(image.getContext(), imageUrl, image);
            } else {
                image.setImageResource(R.drawable.profile_photo);
            }
        }
    }

    public int getDecorColor() {
        return decorColor;
    }

    public void setDecorColor(int decorColor) {
        this.decorColor = decorColor;

        if (image != null) {
            // One color styles both the image border and the badge.
            image.setBorderColor(decorColor);
        }

        if (ratingBadge != null) {
            ratingBadge.setBadgeColor(decorColor);
        }
    }

    public int getPositionTextColor() {
        return positionTextColor;
    }

    public void setPositionTextColor(int positionTextColor) {
        this.positionTextColor = positionTextColor;

        if (ratingBadge != null) {
            ratingBadge.setBadgeTextColor(positionTextColor);
        }
    }

    public boolean isTextShadowed() {
        return isTextShadowed;
    }

    public void setTextShadowed(boolean isTextShadowed) {
        this.isTextShadowed = isTextShadowed;

        if (ratingBadge != null) {
            ratingBadge.setShadowed(isTextShadowed);
        }
    }

    public boolean isRatingHided() {
        return hideRating;
    }

    public void hideRating(boolean hideRating) {
        this.hideRating = hideRating;

        if (ratingBadge != null) {
            // GONE rather than INVISIBLE, so the hidden badge takes no space.
            ratingBadge.setVisibility(hideRating ? GONE : VISIBLE);
        }

        if (image != null) {
            FrameLayout.LayoutParams params = (LayoutParams) image.getLayoutParams();
            // Hiding sets the image's left margin to 0; showing sets it to the
            // leader_ra_marginLeft dimension. The change is written into the image's existing
            // params object.
            params.setMargins(hideRating ? 0 :
                    getResources().getDimensionPixelSize(R.dimen.leader_ra_marginLeft), 0, 0, 0);
        }
    }
}
