/*
 * Runs the account settings screen as a stack of fragments in one container. EditAccountFragment
 * is the base page, and the push options, mobile number and SMS code pages are pushed over it onto
 * the back stack by show. Row taps and verification steps arrive as AccountOptionEvent on the main
 * thread and are dispatched by their option id. Server calls go through OnePulseApi with the
 * current user's data token; on success they replace the app's user and post events so pages can
 * refresh. Back pops one page at a time until none remain, then finishes the activity, and Done is
 * routed to whichever page is on top.
 */
package com.cyralia.onepulse.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.dialog.DialogHelper;
import com.cyralia.onepulse.events.AccountOptionEvent;
import com.cyralia.onepulse.events.OpenOptionEvent;
import com.cyralia.onepulse.events.UpdateAccountInformation;
import com.cyralia.onepulse.events.VerificationEvent;
import com.cyralia.onepulse.fragment.CodeConfirmationFragment;
import com.cyralia.onepulse.fragment.EditAccountFragment;
import com.cyralia.onepulse.fragment.MobilePhoneFragment;
import com.cyralia.onepulse.fragment.OptionsFragment;
import com.cyralia.onepulse.listeners.EditAccountHost;
import com.cyralia.onepulse.model.Option;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account settings: EditAccountFragment, with the mobile number, its SMS code and the push setting
 * opened over it. Done saves the page on top; the rows EditAccountFragment posts are handled here.
 */
public class AccountActivity extends BaseActivity implements EditAccountHost {

    /** A page whose changes the Done action saves. */
    public interface DoneExtended {
        /**
         * Called from onOptionsItemSelected only when this page is the top fragment in the
         * container at the moment Done is tapped.
         */
        void onDoneClicked();
    }

    /**
     * Intent extra key whose value is "paypal" or "mobile"; when it is absent, the screen opens on
     * the plain account page.
     */
    private static final String EDIT = "EDIT";

    public static Intent createIntent(Context context) {
        return new Intent(context, AccountActivity.class);
    }

    /**
     * The base page is created with its PayPal flag set (see onCreate); no page is pushed over it.
     */
    public static Intent createIntentEditPayPal(Context context) {
        return createIntent(context).putExtra(EDIT, "paypal");
    }

    /**
     * Opens with the mobile number page already pushed over the base page, so Back returns to the
     * account page rather than closing the screen.
     */
    public static Intent createIntentEditMobile(Context context) {
        return createIntent(context).putExtra(EDIT, "mobile");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any request is made, because every OnePulseApi call here passes TAG as the
        // request tag.
        TAG = AccountActivity.class.getSimpleName();
        setContentView(R.layout.activity_account);
        showBackButton(true);
        setTitleForActionBar(getString(R.string.account));
        // Runs only on a fresh start. After recreation the FragmentManager restores the pages and
        // back stack itself, and adding them again would stack a second base page.
        if (savedInstanceState == null) {
            String edit = getIntent().getStringExtra(EDIT);
            // Any other extra, or none, gives false, so only "paypal" turns the flag on.
            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, EditAccountFragment.newInstance("paypal".equals(edit))).commit();
            if ("mobile".equals(edit)) {
                // The base page's add is still pending at this point; show runs pending
                // transactions first, so that page exists and can be hidden.
                show(MobilePhoneFragment.newInstance());
            }
        }
    }

    /** Opens a page over the current one, which stays started (hidden) and gets its events. */
    private void show(Fragment fragment) {
        // Flushes committed but unexecuted transactions so that findFragmentById sees the page
        // really on top, such as the base page added just before in onCreate.
        getFragmentManager().executePendingTransactions();
        // Hiding instead of replacing keeps the lower page alive under the new one. One back stack
        // entry records both the hide and the add, so a single popBackStack shows the lower page
        // again.
        getFragmentManager().beginTransaction()
                .hide(getFragmentManager().findFragmentById(R.id.fragmentContainer))
                .add(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.account_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Looked up on every tap because the container holds several fragments at once; the result
        // is the page added most recently.
        Fragment top = getFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.done) {
            // A DoneExtended page saves itself. The options page is handled here because saving
            // the push setting needs this activity's request. With any other top page, Done does
            // nothing.
            if (top instanceof DoneExtended) {
                ((DoneExtended) top).onDoneClicked();
            } else if (top instanceof OptionsFragment) {
                updatePushSetting(((OptionsFragment) top).getSelectedOption());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Any progress dialog is dismissed before a page closes, so it does not stay on screen
        // over the page underneath.
        dismissProgressDialog();
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            // Pops one page pushed by show. The title is then set back to the account title that
            // the base page uses.
            getFragmentManager().popBackStack();
            setTitleForActionBar(getString(R.string.account));
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final AccountOptionEvent event) {
        // Read once per event but used only by the terms and privacy rows. A missing region, or a
        // region without that URL, falls back to a fixed page.
        Region region = PreferencesHelper.restoreRegion();
        switch (event.getOption()) {
            case R.id.pushNotificationsBtn:
                // The options page starts with the user's current push setting selected.
                show(OptionsFragment.newInstance(new OpenOptionEvent(getCurrentUser().getPushSetting())));
                break;
            case R.id.mobilePhoneBtn:
                show(MobilePhoneFragment.newInstance());
                break;
            // First a step-0, unfinished VerificationEvent is posted for the number, then the code
            // page is pushed with the data token the mobile page received from updateMobile.
            case MobilePhoneFragment.OPEN_MOBILE_VERIFICATION:
                EventBus.getDefault().post(new VerificationEvent(0, false, event.getMobile()));
                show(CodeConfirmationFragment.newInstance(event.getMobile(), event.getDataToken()));
                break;
            case CodeConfirmationFragment.MOBILE_CONFIRMATION:
                // The code page's submit returns here as MOBILE_CONFIRMATION and carries the typed
                // code.
                confirmMobile(event);
                break;
            case R.id.logoutBtn:
                logOut();
                break;
            case R.id.deleteAccountBtn:
                deleteAccount();
                break;
            case R.id.termsBtn:
                Utils.openLink(this, region != null && region.getTerms() != null ? region.getTerms() : "https://www.app.example/terms");
                break;
            case R.id.privacyPolicyBtn:
                Utils.openLink(this, region != null && region.getPrivacyPolicyUrl() != null ? region.getPrivacyPolicyUrl() : "https://www.app.example/privacy");
                break;
        }
    }

    /** Sends the SMS code; the result goes out as a finished VerificationEvent for the number. */
    private void confirmMobile(final AccountOptionEvent event) {
        showProgressDialog();
        // event.getData() is the typed SMS code and event.getDataToken() is the verification
        // token; the user's own data token picks the account.
        OnePulseApi.confirmMobile(TAG, event.getData(), event.getDataToken(), getCurrentUser().getDataToken(),
                new Response.Listener<User>() {
                    @Override
                    public void onResponse(User user) {
                        dismissProgressDialog();
                        ((OnePulseApp) getApplication()).setUser(user);
                        EventBus.getDefault().post(new VerificationEvent(1, true, event.getMobile()));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorDefaultActions(error);
                        // A failure also posts a finished (step 1) event, with false, so the code
                        // page can leave its waiting state.
                        EventBus.getDefault().post(new VerificationEvent(1, false, event.getMobile()));
                    }
                });
    }

    /** Back to the account page once the number is verified. */
    @Override
    public void onSuccessTelephoneActions() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, including the mobile and
        // code pages, and leaves only the base page.
        getFragmentManager().popBackStack(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setTitleForActionBar(getString(R.string.account));
    }

    private void deleteAccount() {
        // Only the positive (delete) button goes on; any other button just closes the dialog. On
        // success logOutAsDeleted ends the session, and errors go to the default listener.
        DialogHelper.createErrorDialog(R.string.delete_account, R.string.delete_account_question, R.string.delete, R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        showProgressDialog();
                        OnePulseApi.deleteAccount(TAG, getCurrentUser().getDataToken(), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dismissProgressDialog();
                                logOutAsDeleted();
                            }
                        }, getDefaultErrorListener());
                    }
                }, this).show();
    }

    /** Saves the chosen push setting as {"push_setting":{"options":[option]}}. */
    private void updatePushSetting(Option option) {
        // When no option is chosen, nothing is sent and the options page simply closes.
        if (option == null) {
            onBackPressed();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("push_setting", new JSONObject().put("options", new JSONArray().put(option.getInJSON())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog();
        // The request is addressed by the user's data token, and the answer is the whole updated
        // user.
        OnePulseApi.updateUser(TAG, json.toString(), getCurrentUser().getDataToken(), new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                ((OnePulseApp) getApplication()).setUser(user);
                // Posted after setUser, so listeners see the new push setting when they refresh.
                EventBus.getDefault().post(new UpdateAccountInformation(null));
                // Closes the options page through the back stack once the save has succeeded.
                onBackPressed();
            }
        }, getDefaultErrorListener());
    }
}
