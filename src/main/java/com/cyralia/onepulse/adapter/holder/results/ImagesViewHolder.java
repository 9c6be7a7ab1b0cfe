/*
 * A results-list row that shows a question, its answer and a grid of image tiles, one of which can
 * be highlighted, with the same share marking as the other result rows. lastSelectedView is the
 * only selection state. setSelectedView highlights a tile and records it, and unsetSelectedView
 * reverts whichever tile was recorded, so moving the highlight means calling unset before set.
 */
package com.cyralia.onepulse.adapter.holder.results;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.ResultsAdapter;
import com.cyralia.onepulse.events.ShareEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class ImagesViewHolder extends ShareHolder implements ResultsAdapter.ShareManager {

    @Bind(R.id.container)
    public ViewGroup container;
    @Bind(R.id.shareBtn)
    public View shareBtn;
    @Bind(R.id.isChecked)
    public View isShareChecked;
    @Bind(R.id.result_title)
    public TextView question;
    @Bind(R.id.result_description)
    public TextView answer;
    @Bind(R.id.result_grid_layout)
    public GridLayout gridLayout;
    @Bind(R.id.userImage)
    public ImageView userImage;
    /**
     * The highlighted tile; null until setSelectedView or setLastSelectedView assigns it.
     */
    private View lastSelectedView;
    /**
     * Border width in pixels for the highlighted tile; normalBorder is the width restored when it
     * is unselected.
     */
    @BindDimen(R.dimen.result_image_max_border_width)
    int maxBorder;
    @BindDimen(R.dimen.result_image_normal_border_width)
    int normalBorder;

    public ImagesViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * @return Reference to the View representing the last picked image
     */
    public View getLastSelectedView() {
        return lastSelectedView;
    }

    /**
     * Only records the reference, changing neither percentage visibility nor border width.
     */
    public void setLastSelectedView(View selectedView) {
        lastSelectedView = selectedView;
    }

    /**
     * Set the selected view, showing the results in more detail and increasing the border size
     *
     * @param selectedView The view representing the picked image
     */
    public void setSelectedView(View selectedView) {
        lastSelectedView = selectedView;
        // Each tile must contain an image_percentage view and a CircleImageView with id image, or
        // these lookups fail.
        selectedView.findViewById(R.id.image_percentage).setVisibility(View.VISIBLE);
        CircleImageView image = (CircleImageView) selectedView.findViewById(R.id.image);
        image.setBorderWidth(maxBorder);
    }

    /**
     * Unsets the last selected view, hiding most of the information and reverting the border size
     */
    public void unsetSelectedView() {
        // Needs lastSelectedView to be set first, and it is not cleared here. INVISIBLE keeps the
        // percentage's space, so the tile's layout does not shift.
        lastSelectedView.findViewById(R.id.image_percentage).setVisibility(View.INVISIBLE);
        CircleImageView lastImage = (CircleImageView) lastSelectedView.findViewById(R.id.image);
        lastImage.setBorderWidth(normalBorder);
    }

    @Override
    public void showShareView(boolean selected) {
        // Always animated; selected decides whether the check mark shows after the slide.
        showShareBar(container, shareBtn, isShareChecked, true, selected, true);
    }

    @Override
    public void hideShareView() {
        showShareBar(container, shareBtn, isShareChecked, false, false, true);
    }

    @OnClick(R.id.shareBtn)
    public void onShareClicked(View view) {
        // Visibility is checked before animateCheck changes it. An unchecked row posts a rendered
        // JPEG of container, and a checked row posts a null Uri for this position.
        EventBus.getDefault().post(
                isShareChecked.getVisibility() != View.VISIBLE ? generateShareItem(container, getAdapterPosition()) :
                        new ShareEvent(null, getAdapterPosition())
        );
        animateCheck(this, isShareChecked);
    }

}
