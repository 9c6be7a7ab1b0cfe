/*
 * Shows the user's demographics and pulse language in a stack of fragments and sends edits back to
 * the API. When the container is empty, onResume requests the demographics. onResponse parses
 * them, saves data_token, adds the user's language entry and pushes ProfileInfoFragment. An
 * OpenOptionEvent received through EventBus pushes an OptionsFragment. The done item sends that
 * fragment's selection either as a user update for language or as a demographics update.
 */
package com.cyralia.onepulse.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.events.OpenOptionEvent;
import com.cyralia.onepulse.events.UpdateAccountInformation;
import com.cyralia.onepulse.fragment.OptionsFragment;
import com.cyralia.onepulse.fragment.ProfileInfoFragment;
import com.cyralia.onepulse.model.Demographics;
import com.cyralia.onepulse.model.Option;
import com.cyralia.onepulse.model.User;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInformationActivity extends BaseActivity implements Response.Listener<JSONObject> {
    /**
     * Intent extra key. When it is true, leaving the last fragment starts SectionsActivity with 3
     * before finishing.
     */
    private static final String LOCALE_CHANGED = "LOCALE_CHANGED";
    /**
     * Holds the token from the latest demographics response; it stays null until one arrives.
     * updateDemographics sends it.
     */
    private String data_token;

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileInformationActivity.class);
    }

    public static Intent createIntentFromScratch(Context context) {
        Intent intent = createIntent(context);
        // CLEAR_TASK together with NEW_TASK finishes every activity in the task, so this screen
        // starts alone. It is used after a language update succeeds.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(LOCALE_CHANGED, true);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_information);
        ButterKnife.bind(this);
        TAG = ProfileInformationActivity.class.getSimpleName();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setProgressBarColorForPreLollipop(progressBar, R.color.purple);
        // The action-bar title is taken from the title set on the toolbar in the layout.
        setTitleForActionBar(toolbar.getTitle().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When a fragment already exists, as on returning from another screen, nothing is reloaded
        // and no second ProfileInfoFragment is stacked.
        if (getFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
            getDemographics();
        }
    }

    private void getDemographics() {
        // This activity is the success listener, so the reply arrives in onResponse(JSONObject).
        progressBar.setVisibility(View.VISIBLE);
        OnePulseApi.getDemographics(TAG,
                this,
                getDefaultErrorListener());
    }

    private void showOption(OpenOptionEvent openOptionEvent, ArrayList<Demographics> dems) {
        Fragment f;
        // A null event means the root list built from dems. Otherwise an OptionsFragment for the
        // event is created and dems is not used.
        if (openOptionEvent == null) {
            f = ProfileInfoFragment.newInstance(dems);
        } else {
            f = OptionsFragment.newInstance(openOptionEvent, true);
        }

        // Every fragment goes on the back stack, the first included, which is why onBackPressed
        // compares the count with 1.
        getFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, f)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.done) {
            // Done sends the edits; both branches still pass the item on to super.
            updateDemographics();
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateDemographics() {
        showProgressDialog();

        JSONArray tmpArray = new JSONArray();
        JSONObject jsonObject;

        // findFragmentById returns the fragment most recently added to the container, which is the
        // one on top of the stack.
        OptionsFragment optionsFragment = (OptionsFragment) getFragmentManager().findFragmentById(R.id.fragmentContainer);

        if (optionsFragment.isLanguageUpdate()) { // if update language

            Option option = optionsFragment.getSelectedOption();

            if (option != null) {

                try {
                    // The language payload holds a single option:
                    // {"language":{"options":[option]}}. It is sent with the user's own data
                    // token.
                    tmpArray.put(0, option.getInJSON()); // translate each Option to JSON;
                    JSONObject tmpObj = new JSONObject();
                    tmpObj.put("options", tmpArray);

                    jsonObject = new JSONObject();
                    jsonObject.put("language", tmpObj);

                } catch (JSONException e) {
                    // If building the JSON fails, the object is set to null, no request is sent
                    // and the screen just goes back.
                    jsonObject = null;
                    e.printStackTrace();
                }


                if (jsonObject != null) {
                    OnePulseApi.updateUser(TAG, jsonObject.toString(), getCurrentUser().getDataToken(), userUpdateResponseListener, getDefaultErrorListener());
                } else {
                    onBackPressed();
                }
            } else {
                onBackPressed();
            }
        } else { // if update demographics

            // An option that fails to serialize is skipped, and the remaining options are still
            // sent.
            for (Option option : optionsFragment.getSelectedOptions()) { // for each selected option
                try {
                    tmpArray.put(option.getInJSON()); // translate each Option to JSON;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Wraps the list as [{"values":{"options":[...]}}]. tmpArray is reused for the outer
            // array.
            if (tmpArray.length() > 0) {
                try {
                    JSONObject tmpObject = new JSONObject();
                    tmpObject.put("options", tmpArray);
                    tmpArray = new JSONArray();
                    JSONObject tmpObject2 = new JSONObject();
                    tmpObject2.put("values", tmpObject);

                    tmpArray.put(0, tmpObject2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    tmpArray = null;
                }
            } else {
                // With nothing selected, no request is made and the screen goes back.
                tmpArray = null;
            }
            if (tmpArray != null) {
                // Uses data_token from the last demographics response, not the user's token.
                OnePulseApi.updateDemographics(TAG, tmpArray.toString(), data_token, responseListener, getDefaultErrorListener());
            } else {
                onBackPressed();
            }
        }


    }

    @Override
    public void onBackPressed() {
        // Example: with the root list and an options fragment (count 2), the options fragment is
        // popped. With only the root left (count 1), the activity finishes.
        dismissProgressDialog();
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            if (getIntent().getBooleanExtra(LOCALE_CHANGED, false)) {
                startActivity(SectionsActivity.createIntent(this, 3));
            }
            finish();
        }
    }

    @Subscribe
    public void onEvent(OpenOptionEvent openOptionEvent) {
        // The OptionsFragment branch ignores dems, so null is passed.
        showOption(openOptionEvent, null);
    }

    @Override
    public void onResponse(JSONObject response) {
        // The check allows for progressBar having been cleared by unbind before the reply arrives.
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        dismissProgressDialog();
        showOption(null, processResponse(response));
    }

    private ArrayList<Demographics> processResponse(JSONObject response) {
        ArrayList<Demographics> dems = new Demographics().parseList(response);
        // Also runs for each update reply, so data_token always reflects the most recent response.
        data_token = response.optJSONObject("demographics").optString("data_token");
        try {

            // The language entry gets the localized pulse_language label and is placed last in the
            // list.
            Demographics language = getCurrentUser().getLanguage();
            language.setText(getString(R.string.pulse_language));
            dems.add(language);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return dems;
    }

    @Override
    protected void onErrorReceived() {
        // Error replies also hide the inline progress bar, not just the dialog the base class
        // handles.
        super.onErrorReceived();
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A language change stores the new user, then restarts this screen in a cleared task with
     * LOCALE_CHANGED set. Back then leads to SectionsActivity.
     */
    Response.Listener<User> userUpdateResponseListener = new Response.Listener<User>() {
        @Override
        public void onResponse(User response) {
            if (debug()) {
                logd(TAG, "Updated user: " + response.getUserJSON());
            }

            ((OnePulseApp) getApplication()).setUser(response);
            startActivity(ProfileInformationActivity.createIntentFromScratch(ProfileInformationActivity.this));
            finish();
        }
    };

    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Marks the pulse feed for refresh and posts the re-parsed list as a sticky event, so
            // a subscriber registered later still receives it. Back then pops the options
            // fragment.
            PreferencesHelper.setNeedToUpdatePulseFeed(true);
            EventBus.getDefault().postSticky(new UpdateAccountInformation(processResponse(response)));
            onBackPressed();
        }
    };
}
