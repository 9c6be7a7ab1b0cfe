/*
 * A compound view that shows a piece of text to verify plus a status row, driven by one of four
 * int status codes. Each constructor inflates verification_view into this layout and binds its
 * child views before anything else runs. setTextToVerify and setStatus store state and call
 * updateView, which redraws the text field and the status row from textToVerify, hint and status
 * together.
 */
package com.cyralia.onepulse.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class VerificationView extends LinearLayout {

  /**
   * These are the codes updateView handles; any other int updates the text field but leaves the
   * status row as it was.
   */
  public static final int UNVERIFIED = 0;
  public static final int VERIFICATION_IN_PROGRESS = 1;
  public static final int VERIFIED = 2;
  public static final int VERIFICATION_FAILED = 3;

  @Bind(R.id.verifyingField) TextView verifyingField;
  @Bind(R.id.verifiedViewContainer) View verifiedViewContainer;
  @Bind(R.id.progressBar) ProgressBar progressBar;
  @Bind(R.id.verifiedIcon) ImageView verifiedIcon;
  @Bind(R.id.verifiedState) TextView verifiedState;

  private String textToVerify;
  private int status = UNVERIFIED;
  /**
   * Shown in place of the text while status is UNVERIFIED.
   */
  private String hint;

  public VerificationView(Context context) {
    super(context);
    this.init(context);
  }

  public VerificationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.init(context);
  }

  public VerificationView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.init(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public VerificationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.init(context);
  }

  private void init(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot true adds the inflated children to this LinearLayout. Binding must follow it,
    // so the @Bind fields are set before updateView can run.
    inflater.inflate(R.layout.verification_view, this, true);
    ButterKnife.bind(this);
  }

  public String getHint() {
    return hint;
  }

  public void setHint(String hint) {
    // Does not call updateView, so a new hint shows only after the next setStatus or
    // setTextToVerify.
    this.hint = hint;
  }

  public void setHint(@StringRes int hint) {
    this.setHint(this.getContext().getString(hint));
  }

  public String getTextToVerify() {
    return textToVerify;
  }

  public void setTextToVerify(String textToVerify) {
    this.textToVerify = textToVerify;
    // Any new non-empty text starts as VERIFICATION_FAILED, not VERIFIED; empty or null text goes
    // back to UNVERIFIED. setStatus already redraws, so the next line redraws again with the same
    // state.
    this.setStatus(TextUtils.isEmpty(textToVerify) ? UNVERIFIED : VERIFICATION_FAILED);
    this.updateView();
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
    this.updateView();
  }

  private void updateView() {

    // UNVERIFIED shows the hint in italic hint colour; every other status shows textToVerify in
    // normal style and dimGrey.
    this.verifyingField.setText(this.status == UNVERIFIED ? this.hint : this.textToVerify);
    this.verifyingField.setTextColor(ContextCompat.getColor(this.getContext(),
        this.status == UNVERIFIED ? R.color.textColorHint : R.color.dimGrey));
    this.verifyingField.setTypeface(
        null,
        this.status == UNVERIFIED ? Typeface.ITALIC : Typeface.NORMAL);

    switch (this.status) {
      case UNVERIFIED:
        this.verifiedViewContainer.setVisibility(View.GONE);
        break;
      case VERIFICATION_IN_PROGRESS:
        this.verifiedViewContainer.setVisibility(View.VISIBLE);
        // The spinner takes the icon's place while checking.
        this.verifiedIcon.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.verifiedState.setTextColor(ContextCompat.getColor(this.getContext(), R.color.textColorHint));
        this.verifiedState.setText(R.string.verifying);
        break;
      // VERIFIED and VERIFICATION_FAILED differ only in icon, colour and label; both hide the
      // progress bar.
      case VERIFIED:
        this.verifiedViewContainer.setVisibility(View.VISIBLE);
        this.verifiedIcon.setVisibility(View.VISIBLE);
        this.verifiedIcon.setImageResource(R.drawable.green_tick);
        this.progressBar.setVisibility(View.GONE);
        this.verifiedState.setTextColor(ContextCompat.getColor(this.getContext(), R.color.lawnGreen));
        this.verifiedState.setText(R.string.verified);
        break;
      case VERIFICATION_FAILED:
        this.verifiedViewContainer.setVisibility(View.VISIBLE);
        this.verifiedIcon.setVisibility(View.VISIBLE);
        this.verifiedIcon.setImageResource(R.drawable.ic_verify_failed);
        this.progressBar.setVisibility(View.GONE);
        this.verifiedState.setTextColor(ContextCompat.getColor(this.getContext(), R.color.tomato));
        this.verifiedState.setText(R.string.verification_failed);
        break;
    }
  }
}
