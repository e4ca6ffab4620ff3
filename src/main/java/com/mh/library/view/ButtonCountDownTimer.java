package com.mh.library.view;

import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.widget.Button;

import com.rendania.ui.R;

/**
 * The get-code button countdown: for 60 s the button is disabled, shows the seconds left and takes
 * countingColor as background; then it gets back its text, normalColor and is enabled.
 */
public class ButtonCountDownTimer extends CountDownTimer {
    private final Button button;
    private final int normalColor;
    private final int countingColor;
    private final CharSequence normalText;

    public ButtonCountDownTimer(Button button, int normalColor, int countingColor) {
        super(DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
        this.button = button;
        this.normalColor = normalColor;
        this.countingColor = countingColor;
        this.normalText = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setBackgroundColor(countingColor);
        button.setText(button.getContext().getString(R.string.lib_countdown_seconds, (millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setBackgroundColor(normalColor);
        button.setText(normalText);
    }
}
