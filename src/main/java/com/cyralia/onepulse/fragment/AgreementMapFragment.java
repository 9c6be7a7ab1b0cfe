/*
 * Shows a screen headed with the agreement map title, the user's avatar and a filter popup.
 * onResume loads the avatar behind a spinner that hides on success or failure, and onPause clears
 * that image load; choosing a popup item sets the filter label to its title.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.utils.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class AgreementMapFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener {

    @Bind(R.id.filterText)
    TextView filterText;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.scrollContainer)
    ViewGroup scrollContainer;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.profileImage)
    CircleImageView profileImage;
    @Bind(R.id.imageProgressBar)
    ProgressBar imageProgressBar;

    private PopupMenu popupMenu;

    public static AgreementMapFragment newInstance() {
        return new AgreementMapFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agreement_map, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is shown on each resume because onPause clears the image and the load starts
        // again.
        imageProgressBar.setVisibility(View.VISIBLE);
        // Falls back to the placeholder photo when there is no avatar or its URL is empty.
        if (getUser().getAvatar() != null && !TextUtils.isEmpty(getUser().getAvatar().getUrl())) {
            ImageUtils.loadImage(activity, getUser().getAvatar().getUrl(100), profileImage,
                    new ImageUtils.LoadingListener() {
                        @Override
                        public void onSuccess() {
                            // The load may finish after onDestroyView has unbound the views, so
                            // the spinner is checked for null.
                            if (imageProgressBar != null) {
                                imageProgressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFail() {
                            if (imageProgressBar != null) {
                                imageProgressBar.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            imageProgressBar.setVisibility(View.GONE);
            profileImage.setImageResource(R.drawable.profile_photo);
        }
    }

    private void init() {
        setProgressBarColorForPreLollipop(progressBar, R.color.purple);
        setProgressBarColorForPreLollipop(imageProgressBar, R.color.purple);
        title.setText(R.string.agreement_map);
        // The page-level progress bar starts invisible, still taking layout space, unlike GONE.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.filterBtn)
    public void showFilterOptions(View view) {
        // Created once per view and reused, anchored to the view from the first click.
        if (popupMenu == null) {
            popupMenu = new PopupMenu(activity, view);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.inflate(R.menu.filter_agreement_map_menu);
        }
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every selected item's title becomes the filter label, including items for which this
        // method returns false.
        filterText.setText(item.getTitle());

        switch (item.getItemId()) {
            case R.id.allOpinions:
                // Only the all-opinions item is reported as handled.
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the avatar request and clears the image; onResume starts the load again.
        Glide.clear(profileImage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields that the image callbacks check.
        ButterKnife.unbind(this);
        // A recreated view gets a popup anchored to its own filter button.
        popupMenu = null;
    }
}
