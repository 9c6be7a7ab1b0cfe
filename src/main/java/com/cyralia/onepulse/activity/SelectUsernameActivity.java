/*
 * Lets the user type a username, checks it with the server on each edit, and passes it on to
 * RegisterActivity. Every text change cancels requests tagged with TAG, disables the create button
 * and, for non-empty text, starts a new check. The check's listeners then set the button, icon,
 * warning and field tint. The create button starts RegisterActivity with the last trimmed text
 * held in username.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.MyVolley;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.utils.Utils;

public class SelectUsernameActivity extends BaseActionBarActivity {

  @BindColor(R.color.aquamarine) int aqua;
  @BindColor(R.color.colorControlActivated) int blue;
  @BindColor(R.color.lawnGreen) int green;
  @BindColor(R.color.tomato) int red;
  @BindColor(R.color.white) int white;
  @BindColor(R.color.create_btn_inactive) int create_btn_inactive;
  @BindColor(R.color.create_btn_text_inactive) int create_btn_text_inactive;

  @Bind(R.id.inputEmailLayout) TextInputLayout inputEmailLayout;
  @Bind(R.id.username_edit) EditText usernameEdit;
  @Bind(R.id.username_create) TextView createButton;
  @Bind(R.id.username_progress) ProgressBar progressBar;
  @Bind(R.id.unavailableTextWarning) TextView unavailableTextWarning;
  @Bind(R.id.okIcon) View okIcon;

  /**
   * Updated on every edit. createUsername can run only after a check has succeeded, because each
   * edit disables the button first.
   */
  private String username;

  public static Intent createIntent(Context context) {
    return new Intent(context, SelectUsernameActivity.class);
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before the watcher exists, because it tags every checkUsername request and the cancelAll
    // that drops them.
    TAG = "SelectUsername";
    setContentView(R.layout.activity_select_username);
    ButterKnife.bind(this);

    setTitleForActionBar(getSupportActionBar().getTitle().toString());

    setProgressBarColorForPreLollipop(progressBar, R.color.purple);

    TextWatcher watcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Drop any availability check still running for the previous text
        MyVolley.getRequestQueue().cancelAll(TAG);

        disableCreateButton();
        // The text is trimmed, so "  ann " is checked as "ann" and text of only spaces counts as
        // empty.
        username = s.toString().trim();
        unavailableTextWarning.setVisibility(View.INVISIBLE);

        // Empty text sends no request and resets the field to blue with no icon or spinner.
        if (username.isEmpty()) {
          setColorsForTextInput(blue, R.style.BlueTextInputLayout);
          okIcon.setVisibility(View.INVISIBLE);
          progressBar.setVisibility(View.GONE);
        } else {
          progressBar.setVisibility(View.VISIBLE);
          // Earlier requests were cancelled above, so only the check for the current text delivers
          // to these listeners.
          OnePulseApi.checkUsername(TAG, username,
              new Response.Listener<Boolean>() {
                @Override public void onResponse(Boolean isAvailable) {
                  enableCreateButton();
                  progressBar.setVisibility(View.INVISIBLE);
                  okIcon.setVisibility(View.VISIBLE);
                  setColorsForTextInput(green, R.style.GreenTextInputLayout);
                }
              }, new Response.ErrorListener() {
                // Any error response shows the unavailable warning and a red field, whether the
                // name is taken or the request failed.
                @Override public void onErrorResponse(VolleyError volleyError) {
                  disableCreateButton();
                  unavailableTextWarning.setVisibility(View.VISIBLE);
                  progressBar.setVisibility(View.GONE);
                  okIcon.setVisibility(View.INVISIBLE);
                  setColorsForTextInput(red, R.style.RedTextInputLayout);
                }
              });
        }
      }
    };

    usernameEdit.addTextChangedListener(watcher);
    // The button starts disabled so no name can be sent before a check has succeeded.
    disableCreateButton();
  }

  @OnClick(R.id.username_create) public void createUsername() {
    hideActiveKeyboard();
    startActivity(RegisterActivity.createIntent(this, username));
  }

  /**
   * The hint style is changed together with the tint so the label color matches the underline, for
   * example green with GreenTextInputLayout.
   */
  private void setColorsForTextInput(@ColorInt int color, @StyleRes int hintStyle) {
    Drawable background = inputEmailLayout.getEditText().getBackground();
    if (Utils.isPreLollipop()) {
      background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    } else {
      DrawableCompat.setTint(background, color);
    }
    inputEmailLayout.getEditText().setBackground(background);
    inputEmailLayout.setHintTextAppearance(hintStyle);
  }

  private void disableCreateButton() {
    createButton.setEnabled(false);
    // The filter recolors the button's background drawable in place; enableCreateButton replaces
    // it with aqua.
    createButton.getBackground().setColorFilter(create_btn_inactive, PorterDuff.Mode.SRC_IN);
    createButton.setTextColor(create_btn_text_inactive);
  }

  private void enableCreateButton() {
    createButton.setEnabled(true);
    createButton.getBackground().setColorFilter(aqua, PorterDuff.Mode.SRC_IN);
    createButton.setTextColor(white);
  }
}
