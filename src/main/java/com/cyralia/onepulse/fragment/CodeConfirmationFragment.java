/*
 * Screen for entering a four-digit mobile verification code. The hint text is formatted with the
 * number, showing it in bold and making a later phrase a link that re-sends via updateMobile. Each
 * EditText child of confirmationView holds one digit. A shared watcher moves focus forward or back
 * as digits are typed or deleted. The keyboard's done action or onDoneClicked posts an
 * AccountOptionEvent with the joined code, the current data token and the number, but only when
 * the code has four characters.
 */
package com.cyralia.onepulse.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.AccountActivity;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.AccountOptionEvent;
import com.cyralia.onepulse.utils.Utils;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CodeConfirmationFragment extends BaseFragment implements AccountActivity.DoneExtended {

    public static final int MOBILE_CONFIRMATION = 99;
    @Bind(R.id.hint)
    TextView hint;
    @Bind(R.id.confirmationView)
    LinearLayout confirmationView;
    private String mobile;
    private String dataToken;
    /**
     * Last seen text of each input box, indexed like confirmationView's children. goNext compares
     * against it to find which box changed.
     */
    private String[] code = {"", "", "", ""};

    public static CodeConfirmationFragment newInstance(String mobile, String dataToken) {
        CodeConfirmationFragment fragment = new CodeConfirmationFragment();
        Bundle args = new Bundle();
        args.putString("data_token", dataToken);
        args.putString("primary_mobile", mobile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any request is made, so requests sent with TAG and the cancellation in
        // BaseFragment.onDestroy use this class's name.
        TAG = CodeConfirmationFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_code_confirmation, container, false);

        // Makes the window resize when the keyboard shows, so the code boxes stay above it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ButterKnife.bind(this, v);
        setTitle(R.string.verification);

        dataToken = getArguments() != null ? getArguments().getString("data_token") : null;
        mobile = getArguments() != null ? getArguments().getString("primary_mobile") : null;
        setUpHint();
        setUpConfirmationViews();
        showInputMethod();

        return v;
    }

    public void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open as soon as the view is created, without waiting for a box to be
        // tapped.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void setUpHint() {
        try {
            hint.setMovementMethod(LinkMovementMethod.getInstance());
            hint.setHighlightColor(Color.TRANSPARENT);
            hint.setLinkTextColor(ContextCompat.getColor(activity, R.color.colorControlActivated));
            // The layout's hint is a format string filled with the number. The bold span starts at
            // the first occurrence of the number's first character and covers the number's length.
            String hintText = String.format(hint.getText().toString(), String.valueOf(mobile));
            int start = hintText.indexOf(mobile.charAt(0));
            int end = start + mobile.length();
            SpannableString text = new SpannableString(hintText);
            text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The link starts two characters after the number, skipping the text that follows it,
            // and ends at the second "." in the text. For a text like "Sent to %s. Change
            // number.", only "Change number" becomes clickable.
            start = end + 2;
            end = StringUtils.ordinalIndexOf(hintText, ".", 2);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    updateMobile();
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hint.setText(text);
        } catch (IndexOutOfBoundsException e) {
            // Reached when a span range is invalid, such as end -1 when the text has fewer than
            // two dots. The formatted text is then shown without styling or a link.
            hint.setText(String.format(hint.getText().toString(), String.valueOf(mobile)));
        }
    }

    private void setUpConfirmationViews() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                goNext();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        TextView.OnEditorActionListener goListener = new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int id, KeyEvent key) {
                boolean handled = false;
                if (id == EditorInfo.IME_ACTION_DONE) {
                    onDoneClicked();
                    handled = true;
                }
                return handled;
            }
        };
        // Every child is cast to EditText, so confirmationView must contain only input boxes.
        for (int i = 0; i < confirmationView.getChildCount(); i++) {
            EditText editText = (EditText) confirmationView.getChildAt(i);
            editText.addTextChangedListener(textWatcher);
            editText.setOnEditorActionListener(goListener);
        }
    }

    private void goNext() {
        String currentDigit;
        View focused = null;
        for (int i = 0; i < confirmationView.getChildCount(); i++) {
            EditText editText = (EditText) confirmationView.getChildAt(i);
            if (TextUtils.isEmpty(editText.getText()))
                currentDigit = "";
            else
                currentDigit = editText.getText().toString();
            // Only the first changed box decides focus. With code ["5","",...], typing "3" in box
            // 1 moves focus to child 2. Clearing box 1 back to "" moves focus to child 0. In the
            // last box, getChildAt(4) returns null, so focus stays put and the loop ends.
            if (!code[i].equals(currentDigit))
                focused = confirmationView.getChildAt(i + (currentDigit.equals("") ? -1 : 1));
            code[i] = currentDigit;
            if (focused != null)
                break;
        }
        if (focused != null)
            focused.requestFocus();
        Utils.logd(TAG, Arrays.toString(code));
    }

    private void updateMobile() {
        showProgressDialog();
        // TAG is passed to the request. On success the returned data_token replaces the stored
        // one, so a later confirmation sends the new token.
        OnePulseApi.updateMobile(TAG, mobile, getUser().getDataToken(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissProgressDialog();
                        // optString gives "" when the key is absent, so a response without
                        // data_token clears the stored token.
                        if (response != null)
                            dataToken = response.optString("data_token");
                    }
                }, getDefaultErrorListener());
    }

    private void confirmMobile() {
        String code = getCode();
        // The joined text must be exactly four characters. Otherwise nothing is posted and the
        // keyboard stays open.
        if (code.length() == 4) {
            hideActiveKeyboard();
            EventBus.getDefault().post(new AccountOptionEvent(MOBILE_CONFIRMATION, code, dataToken, mobile));
        }
    }

    @Override
    public void onDoneClicked() {
        confirmMobile();
    }

    private String getCode() {
        String joinedCode = "";
        for (String aCode : code) {
            // Joins the boxes in order; empty boxes add nothing, which shortens the result.
            joinedCode += aCode;
        }
        return joinedCode;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
