/*
 * While the attached view is pressed, a password field shows its text in plain form; release or
 * cancel masks it again.
 */
package com.cyralia.onepulse.listeners;

import android.graphics.Typeface;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ShowPasswordTouchListener implements View.OnTouchListener {

    private EditText passwordEdit;

    public ShowPasswordTouchListener(EditText passwordEdit) {
        this.passwordEdit = passwordEdit;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final boolean handled;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Setting the input type can change the font, so the italic sans-serif face is set
                // again, and the cursor is kept at the end.
                passwordEdit.setTypeface(Typeface.create("sans-serif", Typeface.ITALIC));
                passwordEdit.setSelection(passwordEdit.getText().length());
                // Returning true for ACTION_DOWN is what makes the view receive the matching UP or
                // CANCEL events.
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEdit.setTypeface(Typeface.create("sans-serif", Typeface.ITALIC));
                passwordEdit.setSelection(passwordEdit.getText().length());
                // intentional fall-through
            default:
                // UP and CANCEL return false so the view's own handling still runs.
                handled = false;
        }

        return handled;
    }

}
