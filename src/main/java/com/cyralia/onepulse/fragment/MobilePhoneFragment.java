/*
 * Lets the user choose a country and enter a mobile number, then submits the combined number. When
 * the view is created, countries.json is read from assets into countriesDetailsArray, the spinner
 * is filled with country names and preselected from the device locale, and each selection writes
 * that country's dialing code into countryCodeInput. onDoneClicked runs from the keyboard Done
 * action and as the DoneExtended callback. It sends code plus number through
 * OnePulseApi.updateMobile and, on a non-null response, posts an AccountOptionEvent.
 */
package com.cyralia.onepulse.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.AccountActivity;
import com.cyralia.onepulse.adapter.CountryDialCodesAdapter;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.AccountOptionEvent;
import com.cyralia.onepulse.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilePhoneFragment extends BaseFragment implements AccountActivity.DoneExtended {

    /**
     * Passed as the first argument of the AccountOptionEvent posted after updateMobile returns a
     * response.
     */
    public static final int OPEN_MOBILE_VERIFICATION = 199;
    @Bind(R.id.countrySpinner)
    AppCompatSpinner countrySpinner;
    @Bind(R.id.countryCodeInput)
    EditText countryCodeInput;
    @Bind(R.id.mobileNumberInput)
    EditText mobileNumberInput;

    /**
     * Parsed country list. Spinner position i shows element i because initFields adds one name per
     * element in array order, and the selection listener indexes back into this array by position.
     */
    private JSONArray countriesDetailsArray;

    public static MobilePhoneFragment newInstance() {
        return new MobilePhoneFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = MobilePhoneFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mobile_phone, container, false);

        // Binding must come before initFields, which uses the bound spinner and inputs.
        ButterKnife.bind(this, v);

        setTitle(R.string.your_phone);

        initFields();

        return v;
    }

    /**
     * Walks the country elements, collecting each name.common as a spinner label and remembering
     * the index whose cca2 equals the locale's country. With no match the first country is chosen,
     * and with several matches the last one wins. If parsing throws JSONException it is only
     * logged and the spinner gets an empty list.
     */
    private void initFields() {
        List<String> listItems = new ArrayList<>();
        int defaultItem = 0;

        try {
            countriesDetailsArray = new JSONArray(loadJSONFromAsset(activity));

            String locale = getResources().getConfiguration().locale.getCountry();

            for (int i = 0; i < countriesDetailsArray.length(); i++) {
                JSONObject countryDetails = countriesDetailsArray.optJSONObject(i);
                String country = countryDetails.optJSONObject("name").optString("common");

                if (countryDetails.optString("cca2").equals(locale)) {
                    defaultItem = i;
                }

                listItems.add(country);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CountryDialCodesAdapter adapter = new CountryDialCodesAdapter(activity, R.layout.item_spinner, listItems);

        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        countrySpinner.setAdapter(adapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Takes the first callingCode entry and prefixes "+", so ["44"] gives "+44". An
                // empty array yields just "+", since optString returns an empty string for an
                // index out of range.
                String code = "+" + countriesDetailsArray.optJSONObject(pos).optJSONArray("callingCode").optString(0);

                countryCodeInput.setText(code);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        countrySpinner.setSelection(defaultItem);
        mobileNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; other actions return false and get the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onDoneClicked();

                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Sizes the buffer from available() and decodes it as UTF-8; any IOException is logged and
     * null is returned.
     */
    public String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();

        } return json;
    }

    @Override
    public void onDoneClicked() {
        hideActiveKeyboard();

        // Both fields must be non-empty; otherwise nothing is sent and only the keyboard is
        // hidden.
        if (!TextUtils.isEmpty(mobileNumberInput.getText()) && !TextUtils.isEmpty(countryCodeInput.getText())) {
            // Joined with no separator, e.g. "+1" and "5550100" give "+15550100".
            final String newPhone = countryCodeInput.getText().toString() + mobileNumberInput.getText().toString();

            showProgressDialog();
            OnePulseApi.updateMobile(TAG, newPhone, getUser().getDataToken(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dismissProgressDialog();

                    if (response != null) {
                        Utils.logd(TAG, response.toString());

                        // The event carries the submitted number and the response's data_token,
                        // which is an empty string if the key is absent.
                        EventBus.getDefault().post(new AccountOptionEvent(OPEN_MOBILE_VERIFICATION, newPhone,
                                response.optString("data_token")));

                    } else {
                        Utils.logd(TAG, "null response");
                    }
                }
            }, getDefaultErrorListener());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);
    }

}
