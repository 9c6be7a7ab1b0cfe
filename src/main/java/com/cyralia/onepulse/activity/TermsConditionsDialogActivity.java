/*
 * Shows a modal terms dialog whose message links to the terms and privacy pages. Each link takes
 * its URL from the stored region when that URL is non-empty and otherwise falls back to a built-in
 * default. Agree returns result code 44 and Reject returns RESULT_CANCELED, both finishing the
 * activity.
 */
package com.cyralia.onepulse.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.utils.Utils;

public class TermsConditionsDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions_dialog);

        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        TextView txtMessage = (TextView) findViewById(R.id.txt_message);
        TextView txtButtonAgree = (TextView) findViewById(R.id.btn_agree);
        TextView txtButtonDisagree = (TextView) findViewById(R.id.btn_disagree);

        txtTitle.setText(getString(R.string.one_last_thing));
        txtButtonAgree.setText(getString(R.string.agree_terms_service));
        txtButtonDisagree.setText(getString(R.string.reject_terms_service));

        // A null region keeps both default URLs.
        Region region = PreferencesHelper.restoreRegion();
        String termsUrl = "https://www.pollster.example/terms";
        String privacyPolicyUrl = "https://www.pollster.example/privacy";
        if(null != region){
            // Only a non-empty URL replaces its default.
            if(region.getTerms()!=null && region.getTerms().length()>0){
                termsUrl = region.getTerms();
            }
            if(region.getPrivacyPolicyUrl()!=null && region.getPrivacyPolicyUrl().length()>0){
                privacyPolicyUrl = region.getPrivacyPolicyUrl();
            }
        }

        // Each link is built as anchor markup, with the URL in href and a localized label as its
        // text.
        String termsServiceWithUrl = String.format("<a href=\"%s\">%s</a>", termsUrl, getString(R.string.terms_of_service));
        String privacyPolicyWithUrl = String.format("<a href=\"%s\">%s</a>", privacyPolicyUrl, getString(R.string.privacy_policy));

        // The resource takes two format arguments in this order: the terms link, then the privacy
        // link.
        String termsConditionsString = getString(R.string.registering_agree_terms_service_and_privacy_policy,
                termsServiceWithUrl, privacyPolicyWithUrl);
        // fromHtml turns the anchors into link spans, and LinkMovementMethod is what makes them
        // respond to taps.
        txtMessage.setText(Utils.fromHtml(termsConditionsString));
        txtMessage.setMovementMethod(LinkMovementMethod.getInstance());



        txtButtonAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreement is reported as the custom code 44 rather than RESULT_OK, so a caller
                // has to test for 44.
                setResult(44);
                finish();
            }
        });
        txtButtonDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejecting gives RESULT_CANCELED, the same code an activity finished without a
                // result reports.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the user has to agree or reject
    }
}
