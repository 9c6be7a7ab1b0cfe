/*
 * Shows a list of PulseResult items passed in through the launching Intent, and lets the user pick
 * items to share. createIntent packs the results, a title and, optionally, a flag that hides the
 * results_pulses button; onCreate unpacks them into a ResultsAdapter on a vertical RecyclerView.
 * The share menu item toggles isInShareMode, which puts the adapter into selection mode and swaps
 * results_pulses for the share button. ShareEvent posts update the adapter's selection and tint
 * shareLogo. doShare sends the selected items through an ACTION_SEND_MULTIPLE chooser and shows a
 * progress dialog, which onResume dismisses.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.ResultsAdapter;
import com.cyralia.onepulse.events.ShareEvent;
import com.cyralia.onepulse.model.PulseResult;
import com.cyralia.onepulse.utils.CustomTypefaceSpan;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.pulse_recyclerview.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PulseResultsActivity extends BaseActivity {

    /**
     * Extra keys written by createIntent and read back in onCreate and onOptionsItemSelected;
     * renaming one breaks intents built by the other side.
     */
    public static final String RESULTS = "results";
    public static final String TITLE = "title";
    public static final String HIDE_BTN = "hide_btn";

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.results_recyclerview)
    RecyclerView recyclerView;
    @Bind(R.id.results_pulses)
    View results_pulses;
    @Bind(R.id.shareLogo)
    ImageView shareLogo;
    @Bind(R.id.doShareBtn)
    View btnDoShare;

    @BindDimen(R.dimen.results_items_spacing)
    int itemsSpacing;

    @BindColor(R.color.groups_title_btns_grey)
    int shareNotAllowed;
    @BindColor(R.color.colorControlActivated)
    int shareAllowed;

    private ResultsAdapter adapter;
    /**
     * Starts false and flips on each tap of the share menu item, so the first tap enters share
     * mode.
     */
    private boolean isInShareMode;

    /**
     * Leaves HIDE_BTN unset, and onCreate reads a missing flag as false, so results_pulses stays
     * visible.
     */
    public static Intent createIntent(Context context, String title, ArrayList<PulseResult> result) {
        Intent intent = new Intent(context, PulseResultsActivity.class);
        intent.putParcelableArrayListExtra(RESULTS, result);
        intent.putExtra(TITLE, title);
        return intent;
    }

    public static Intent createIntent(Context context, String title, ArrayList<PulseResult> result, boolean hideBtn) {
        Intent intent = createIntent(context, title, result);
        intent.putExtra(HIDE_BTN, hideBtn);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        // Must run before any bound field is used below; until then toolbar, recyclerView,
        // results_pulses and itemsSpacing hold null or zero.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without an intent there are no results to show, so the activity closes itself.
        if (getIntent() != null) {
            List<PulseResult> resultList = getIntent().getParcelableArrayListExtra(RESULTS);
            String title = getIntent().getStringExtra(TITLE);
            // A true HIDE_BTN removes the button from the layout with GONE; false or missing keeps
            // it visible.
            results_pulses.setVisibility(getIntent().getBooleanExtra(HIDE_BTN, false) ? View.GONE : View.VISIBLE);
            setTitleForActionBar(title);
            adapter = new ResultsAdapter(this, resultList, getCurrentUser());
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(false);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(itemsSpacing));
            recyclerView.setAdapter(adapter);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.share);
        if (item!= null) {
            String title = item.getTitle().toString();
            SpannableString s = new SpannableString(title);
            // The span covers the whole title, from 0 to its length. SPAN_EXCLUSIVE_INCLUSIVE also
            // stretches it over any text appended later at the end.
            s.setSpan(new CustomTypefaceSpan(title, Utils.getTypeface(this, "font/Montserrat_Regular.ttf")), 0, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            item.setTitle(s);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            case R.id.share:
                // Example: the first tap sets true, retitles the item to cancel, enables share
                // mode and shows btnDoShare in place of results_pulses; a second tap reverses each
                // step.
                isInShareMode = !isInShareMode;
                item.setTitle(isInShareMode ? R.string.cancel : R.string.share);
                adapter.setShareMode(isInShareMode);
                // When HIDE_BTN was set, results_pulses stays GONE in both modes rather than being
                // shown again when share mode is left.
                if (!getIntent().getBooleanExtra(HIDE_BTN, false)) {
                    results_pulses.setVisibility(isInShareMode ? View.INVISIBLE : View.VISIBLE);
                }
                btnDoShare.setVisibility(isInShareMode ? View.VISIBLE : View.INVISIBLE);
                btnDoShare.setEnabled(isInShareMode);
                // The logo is reset to the grey tint on every toggle; onEvent switches it to the
                // allowed color once a ShareEvent reports a selection.
                shareLogo.setColorFilter(shareNotAllowed);
                handled = true;
                break;
        }
        // Items not matched above go to the superclass.
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.results_pulses)
    public void onPulsesClick() {
        finish();
    }

    @OnClick(R.id.doShareBtn)
    public void doShare(View view) {
        // With nothing selected, the tap does nothing.
        if(adapter.isThereSomethingToShare()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, adapter.getSharedItems());
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            // The dialog stays up while the chooser runs and is cleared by onResume when this
            // activity returns to the foreground.
            showProgressDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first resume after onCreate, before any dialog has been shown.
        dismissProgressDialog();
    }

    @Subscribe
    public void onEvent(ShareEvent shareEvent) {
        // The boolean returned by setSharedItem picks the tint: shareAllowed when true,
        // shareNotAllowed otherwise.
        boolean hasItemsToShare = adapter.setSharedItem(shareEvent);
        shareLogo.setColorFilter(hasItemsToShare ? shareAllowed : shareNotAllowed);
    }
}
