/*
 * A list item for a slider question. The constructor binds views and labels the range with the
 * question's min and max. It sizes the ThumbSeekBar in steps and registers a listener that writes
 * each new value into the question and posts true on the event bus. The minus and plus buttons
 * move the progress by one step, clamped to the bar's range.
 */
package com.cyralia.onepulse.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.view.ThumbSeekBar;

import org.greenrobot.eventbus.EventBus;

public class PulseSliderHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.pulse_title)
    public TextView title;
    @Bind(R.id.pulse_description)
    TextView description;
    @Bind(R.id.pulse_seek_bar)
    ThumbSeekBar seekBar;
    @Bind(R.id.pulse_slider_start_value)
    TextView startValue;
    @Bind(R.id.pulse_slider_end_value)
    TextView endValue;
    @Bind(R.id.pulse_seek_popup)
    TextView popupView;

    @BindString(R.string.drag_the_slider)
    String dragTheSlider;

    PulseQuestion question;

    /**
     * Kept in a final field so the same listener instance stays registered on the seek bar.
     */
    private final ThumbSeekBar.OnSliderValueChanged sliderValueChanged;


    public PulseSliderHolder(View itemView, PulseQuestion question) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.question = question;

        title.setText(question.getText());
        startValue.setText(String.valueOf(question.getSliderMin()));
        endValue.setText(String.valueOf(question.getSliderMax()));
        description.setText(dragTheSlider);

        //thumbSeekBar
        seekBar.setMax((question.getSliderMax() - question.getSliderMin()) / question.getSliderStep());
        seekBar.setMinValue(question.getSliderMin());
        seekBar.setStep(question.getSliderStep());
        seekBar.setProgress(1); // one step above the minimum: progress counts positions

        // Each change stores the value on the question and posts a bare Boolean true, which the
        // open-text holder's false shares with subscribers.
        sliderValueChanged = new ThumbSeekBar.OnSliderValueChanged(){
            @Override
            public void onValueChanged(int value) {
                question.setSliderValue(value);
                //custom event: send flag true on value change
                EventBus.getDefault().post(true);
            }
        };

        // The popup is handed to the seek bar, which owns displaying it.
        seekBar.setPopupView(popupView);
        seekBar.setOnSliderValueChanged(sliderValueChanged);
    }


    /**
     * Moves one step down; at progress 0 it stays at 0.
     */
    @OnClick(R.id.pulse_slider_minus)
    public void onMinusClicked() {
        int newProgress = seekBar.getProgress();

        newProgress -= 1;

        if (newProgress < 0)
            newProgress = 0;
        seekBar.setProgress(newProgress);

    }
    /**
     * Moves one step up, capped at getMax(); with a max of 5, pressing at 5 stays at 5.
     */
    @OnClick(R.id.pulse_slider_plus)
    public void onPlusClicked() {
        int newProgress = seekBar.getProgress();

        newProgress += 1;
        if (newProgress > seekBar.getMax())
            newProgress = seekBar.getMax();
        seekBar.setProgress(newProgress);
    }
}
