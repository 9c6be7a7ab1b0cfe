/*
 * Shows the current user's avatar, display name, current level and points, and the points still
 * needed for the next level. onCreate binds the views and saves the layout text of the two info
 * TextViews. onResume calls init every time, and init rebuilds all texts from getCurrentUser and
 * starts loading the avatar. onPause cancels that image request on the avatar view. When there is
 * no current user, init changes nothing.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.utils.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class LPInfoActivity extends BaseActivity {
    @Bind(R.id.imageProgressBar)
    ProgressBar imageProgressBar;
    @Bind(R.id.profileImage)
    CircleImageView profileImage;
    @Bind(R.id.userName)
    TextView userName;
    @Bind(R.id.currentInfo)
    TextView currentInfo;
    @Bind(R.id.nextInfo)
    TextView nextInfo;

    @BindDimen(R.dimen.lp_avatar_size)
    int avatar_size;

    @BindString(R.string.level)
    String level;
    @BindString(R.string.xp)
    String xp;

    // The views' own texts are the format patterns; kept here, since init replaces those texts.
    private String currentPattern;
    private String nextPattern;

    /**
     * Carries no extras; everything shown comes from the current user when the screen resumes.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LPInfoActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lpinfo);
        ButterKnife.bind(this);
        // This has to run after ButterKnife.bind, because before binding the TextView fields are
        // still null.
        currentPattern = currentInfo.getText().toString();
        nextPattern = nextInfo.getText().toString();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setProgressBarColorForPreLollipop(imageProgressBar, R.color.progress_bar_lp);
        setTitleForActionBar(getString(R.string.levels_and_points));
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    private void init() {
        if (getCurrentUser() != null) {
            // The spinner is shown first. It is hidden right away when there is no avatar URL;
            // otherwise the load listener hides it.
            imageProgressBar.setVisibility(View.VISIBLE);
            // A missing avatar or an empty URL falls back to the bundled profile_photo drawable,
            // and no request is made.
            if (getCurrentUser().getAvatar() == null || TextUtils.isEmpty(getCurrentUser().getAvatar().getUrl())) {
                imageProgressBar.setVisibility(View.GONE);
                profileImage.setImageResource(R.drawable.profile_photo);
            } else {
                // avatar_size, in pixels, is passed to getUrl so that the requested image matches
                // the view's size.
                ImageUtils.loadImage(this,
                        getCurrentUser().getAvatar().getUrl(avatar_size),
                        profileImage,
                        new ImageUtils.LoadingListener() {
                            @Override
                            public void onSuccess() {
                                // The field can be null here if unbind has cleared it before the
                                // load finished.
                                if (imageProgressBar != null)
                                    imageProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFail() {
                                imageProgressBar.setVisibility(View.GONE);
                            }
                        }
                );
            }
            userName.setText(getCurrentUser().getDisplayName(this));

            // Upper-cases only the first letter of the level label, so level must be non-empty or
            // substring throws. Example: label "level", level 3 and 120 points give first "Level
            // 3" and second "120 XP".
            String first = level.substring(0, 1).toUpperCase() + level.substring(1) + " " + getCurrentUser().getCurrentLevel();
            String second = getCurrentUser().getExpPoints() + " " + xp.toUpperCase();
            // The TextView's pattern receives first and second in that order.
            String tmp = String.format(currentPattern, first, second);
            Spannable spannable = new SpannableString(tmp);
            // The bold span covers characters 0 to first.length(), so this holds only when the
            // pattern begins with the first argument.
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentInfo.setText(spannable);

            // Both values arrive as strings; parseInt throws if either is not a whole number.
            // Example: next level at 500 and 120 points gives 380, so first becomes "380 XP".
            int difference = Integer.parseInt(getCurrentUser().getNextLevelPoints()) - Integer.parseInt(getCurrentUser().getExpPoints());
            first = String.valueOf(difference) + " " + xp.toUpperCase();
            // Unlike the current-level line, the label keeps its original case here, for example
            // "level 4".
            second = level + " " + getCurrentUser().getNextLevel();
            tmp = String.format(nextPattern, first, second);
            spannable = new SpannableString(tmp);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Bolds the last second.length() characters, so nextPattern must end with the second
            // argument. Example: with a pattern "%s to %s", tmp "380 XP to level 4" has length 17
            // and "level 4" has length 7, so characters 10 to 17 are bold.
            spannable.setSpan(new StyleSpan(Typeface.BOLD), tmp.length() - second.length(), tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nextInfo.setText(spannable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar Up arrow behaves like Back; the item is still passed on to super.
        if (id == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Glide.clear cancels a pending load on the avatar view and releases its image; the next
        // onResume loads it again through init.
        Glide.clear(profileImage);
    }
}
