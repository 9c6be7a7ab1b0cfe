/*
 * A list item for a free-text question in a pulse. The constructor binds the views and shows the
 * question text. It then wires listeners so that a touch makes the field focusable. Gaining focus
 * pauses the pulse timer and scrolls the text into view, and every edit is copied into the
 * question. The edits and focus share one inactivity timer that posts ClosePulseEvent when it runs
 * out. stopTimer releases that timer, after which nothing here can start it again.
 */
package com.cyralia.onepulse.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.ClosePulseEvent;
import com.cyralia.onepulse.events.PausePulseTimerEvent;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.utils.KeyboardHelper;
import com.cyralia.onepulse.utils.Timer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class PulseOpenTextHolder extends RecyclerView.ViewHolder {


    /**
     * The model this holder reads its settings from and writes the typed answer into.
     */
    PulseQuestion question;

    @Bind(R.id.pulse_title)
    public TextView title;
    @Bind(R.id.pulse_description)
    TextView description;
    @Bind(R.id.pulse_open_text_view)
    public EditText openText;
    @Bind(R.id.pulse_item_layout)
    public View rootLayout;
    @Bind(R.id.open_text_scroll_view)
    public ScrollView openTextScrollView;

    Boolean inputIsValid;
    private Timer openTextTimer;

    public PulseOpenTextHolder(View itemView, PulseQuestion question) {
        super(itemView);
        try {
            ButterKnife.bind(this, itemView);
        }
        catch (Exception e) {};
        inputIsValid = false;
        this.question = question;
        title.setText(question.getText());

        description.setText(R.string.open_text_question_hint);
        //Disable editText on start; it becomes focusable once touched
        openText.setFocusable(false);
        openText.setFocusableInTouchMode(false);
        openText.setHorizontallyScrolling(false);
        openText.setMaxLines(Integer.MAX_VALUE);
        if (openText != null) {
            InputFilter[] FilterArray = new InputFilter[1];
            // LengthFilter truncates input beyond the question's limit; with a limit of 200,
            // pasting 250 characters keeps only the first 200.
            FilterArray[0] = new InputFilter.LengthFilter((int) question.getOpenTextMaxLength());
            openText.setFilters(FilterArray);
        }


        // The watcher keeps the model in sync and restarts the countdown after each edit, so the
        // timeout is measured from the last change.
        openText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, so the question always holds the full current text,
                // including an empty string after deleting everything.
                question.setOpenTextTextValue(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            //Reset timer after text are edited
            @Override
            public void afterTextChanged(Editable s) {
                startTimer();
            }

        });



        // Returning false lets the default editor-action handling run as well as this one.
        openText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    v.clearFocus();
                    KeyboardHelper.hideSoftKeyboard(v.getContext(), v);
                }
                return false;
            }
        });

        // Returning false leaves the touch to the EditText, so the same touch that makes it
        // focusable can give it focus and fire the focus listener.
        openText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });



        openText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Pauses the pulse-wide timer while this field's own inactivity timer takes
                    // over.
                    EventBus.getDefault().post(new PausePulseTimerEvent());

                    //(Re)start the timer when the user interacts
                    startTimer();

                    //get focus event
                    EventBus.getDefault().post(false);
                    // The scroll to the bottom runs 500 ms later, not during this focus callback.
                    openTextScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openTextScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 500);
                } else {
                    // Losing focus also hides the soft keyboard for this field.
                    v.clearFocus();
                    //loose focus & hide keyboard
                    KeyboardHelper.hideSoftKeyboard(v.getContext(), v);

                }
            }
        });


        // The countdown length comes from the question in seconds, converted to milliseconds; a
        // pause of 30 gives 30000.
        openTextTimer = new Timer(1000, TimeUnit.SECONDS.toMillis(question.getOpenTextTimeoutPause())) {
            @Override
            protected void onTick() {

            }
            @Override
            protected void onFinish() {
                Log.d("OPENTEXT","Timer timed out");
                EventBus.getDefault().post(new ClosePulseEvent());
            }
        };



    }

    /**
     * Cancelling a running timer first makes each call restart the countdown from its full length.
     * Once stopTimer has nulled the field, this does nothing.
     */
    private void startTimer(){
        if (openTextTimer != null && openTextTimer.isRunning()) {
            openTextTimer.cancel();
        }
        if (openTextTimer != null) {
            openTextTimer.start();
        }
    }

    //stop and release the timer
    public void stopTimer(){
        // After this call, edits and focus no longer start a countdown, so this holder posts no
        // further ClosePulseEvent.
        if (openTextTimer != null && openTextTimer.isRunning()) {
            openTextTimer.cancel();
        }
        openTextTimer = null;
    }
}
