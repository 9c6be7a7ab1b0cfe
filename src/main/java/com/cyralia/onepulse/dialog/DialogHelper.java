/*
 * Builds alert dialogs from a custom layout with a title, a message and one or two text buttons.
 * Every public factory resolves its string resources against the activity and funnels into
 * buildDialog, which returns the dialog unshown. The activity is captured by the listeners and,
 * when isFinishActivity is set, is finished on the OK press, on dismiss and on cancel.
 */
package com.cyralia.onepulse.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralia.onepulse.R;

public class DialogHelper {

    /**
     * The dialog is created before the buttons are wired, so the click handlers can hand it to the
     * listener. A supplied listener receives BUTTON_POSITIVE or BUTTON_NEGATIVE and then decides
     * whether to dismiss. Without a listener, each button just dismisses the dialog.
     */
    private static AppCompatDialog buildDialog(String title, String message, String okBtn, String cancelBtn, final boolean isFinishActivity, final DialogInterface.OnClickListener onClickListener, @NonNull final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogStyle);
        View view = activity.getLayoutInflater().inflate(R.layout.alert_view, null);
        builder.setView(view);
        final AppCompatDialog dialog = builder.create();
        TextView okTxt, cancelTxt, titleTxt = (TextView) view.findViewById(R.id.title), messageTxt = (TextView) view.findViewById(R.id.message);
        LinearLayout buttonBar = (LinearLayout) view.findViewById(R.id.buttonsBar);
        okTxt = (TextView) view.findViewById(R.id.buttonOne);
        View divider = view.findViewById(R.id.divider);
        cancelTxt = (TextView) view.findViewById(R.id.buttonTwo);

        // An empty or null title or message leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            messageTxt.setText(message);

        }

        // With no cancel label, the second button and the divider are hidden, and a weight sum of
        // 1 lets the OK button fill the bar.
        if (TextUtils.isEmpty(cancelBtn)) {
            buttonBar.setWeightSum(1);
            divider.setVisibility(View.GONE);
            cancelTxt.setVisibility(View.GONE);
        } else {
            cancelTxt.setText(cancelBtn);
            cancelTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }

        // An empty or null okBtn falls back to the ok string resource.
        okTxt.setText(TextUtils.isEmpty(okBtn) ? activity.getString(R.string.ok) : okBtn);
        okTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When finishing is requested, the activity is finished before the listener runs.
                if (isFinishActivity) {
                    activity.finish();
                }
                if (onClickListener != null) {

                    onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dialog.dismiss();
                }
            }
        });
        // The dismiss and cancel listeners also finish the activity, so any way of closing the
        // dialog ends it when isFinishActivity is set.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isFinishActivity) {
                    activity.finish();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isFinishActivity) {
                    activity.finish();
                }
            }
        });
        return dialog;
    }

    /**
     * Public entry point taking every option. It passes straight through to buildDialog.
     */
    public static AppCompatDialog createDialog(String title, String message, String okBtn, String cancelBtn, final boolean isFinishActivity, final DialogInterface.OnClickListener onClickListener, @NonNull final Activity activity) {
        return buildDialog(title, message, okBtn, cancelBtn, isFinishActivity, onClickListener, activity);
    }

    /**
     * A single Retry button that leaves the activity running when pressed. Its cancel listener
     * replaces the one buildDialog set, so cancelling the dialog always finishes the activity.
     */
    public static AppCompatDialog createRetryDialog(@StringRes int title, @StringRes int message, DialogInterface.OnClickListener okListener, @NonNull final Activity activity) {
        AppCompatDialog dialog = createDialog(activity.getString(title), activity.getString(message), activity.getString(R.string.retry), null, false, okListener, activity);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        return dialog;
    }

    /**
     * OK and Cancel buttons, both routed to the one listener, which tells them apart by the which
     * argument.
     */
    public static AppCompatDialog createDialog(@StringRes int title, @StringRes int message, DialogInterface.OnClickListener okCancelListener, @NonNull Activity activity) {
        return createDialog(activity.getString(title), activity.getString(message), activity.getString(R.string.ok), activity.getString(R.string.cancel), false, okCancelListener, activity);
    }

    /**
     * Single OK button that just dismisses.
     */
    public static AppCompatDialog createDialog(@StringRes int title, @StringRes int message, @NonNull Activity activity) {
        return createDialog(activity.getString(title), activity.getString(message), activity.getString(R.string.ok), null, false, null, activity);
    }

    /**
     * Single button with caller-given text and no listener, so pressing it just dismisses.
     */
    public static AppCompatDialog createDialog(String title, String message, String okText, @NonNull Activity activity) {
        return createDialog(title, message, okText, null, false, null, activity);
    }

    /**
     * Single OK button, optionally finishing the activity when the dialog closes.
     */
    public static AppCompatDialog createErrorDialog(String title, String message, final boolean isFinishActivity, @NonNull Activity activity) {
        return createDialog(title, message, activity.getString(R.string.ok), null, isFinishActivity, null, activity);
    }

    public static AppCompatDialog createErrorDialog(@StringRes int title, @StringRes int message, final boolean isFinishActivity, @NonNull Activity activity) {
        return createDialog(activity.getString(title), activity.getString(message), activity.getString(R.string.ok), null, isFinishActivity, null, activity);
    }

    /**
     * Two buttons with label resources chosen by the caller. The activity is never finished.
     */
    public static AppCompatDialog createErrorDialog(@StringRes int title, @StringRes int message, @StringRes int ok, @StringRes int cancel, DialogInterface.OnClickListener okCancelListener, @NonNull Activity activity) {
        return createDialog(activity.getString(title), activity.getString(message), activity.getString(ok), activity.getString(cancel), false, okCancelListener, activity);
    }

    /**
     * Single OK button whose press finishes the activity, when asked, before the listener runs.
     */
    public static AppCompatDialog createErrorDialog(String title, String message, boolean isFinishActivity, DialogInterface.OnClickListener okCancelListener, @NonNull Activity activity) {
        return createDialog(title, message, activity.getString(R.string.ok), null, isFinishActivity, okCancelListener, activity);
    }

}
