package com.rendania.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendania.ui.R;

import java.util.List;

/**
 * A digit keypad placed at the bottom of the activity. Each digit fills the next box with the dot
 * and is appended to the value view (the last of the views given); the first digit of an entry
 * empties the value view first. Delete takes the last digit back.
 */
public class PasswordKeyboard extends LinearLayout implements View.OnClickListener {
    private static final int[] DIGIT_KEYS = {R.id.lib_key_0, R.id.lib_key_1, R.id.lib_key_2, R.id.lib_key_3,
            R.id.lib_key_4, R.id.lib_key_5, R.id.lib_key_6, R.id.lib_key_7, R.id.lib_key_8, R.id.lib_key_9};

    private List<TextView> boxes;
    private TextView valueView;

    public PasswordKeyboard(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.lib_keyboard_surface);
        setPadding(6, 6, 6, 6);
        LayoutInflater.from(activity).inflate(R.layout.lib_password_keyboard, this, true);
        for (int id : DIGIT_KEYS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.lib_key_delete).setOnClickListener(this);
        activity.addContentView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** The digit boxes in order, then the view holding the entered value. */
    public void setTextViews(List<TextView> views) {
        boxes = views.subList(0, views.size() - 1);
        valueView = views.get(views.size() - 1);
    }

    public void setKeyboardEnabled(boolean enabled) {
        for (int id : DIGIT_KEYS) {
            findViewById(id).setEnabled(enabled);
        }
        findViewById(R.id.lib_key_delete).setEnabled(enabled);
    }

    private int filledCount() {
        String dot = getContext().getString(R.string.door_pwd_dot);
        int count = 0;
        while (count < boxes.size() && dot.equals(boxes.get(count).getText().toString())) {
            count++;
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        if (boxes == null) {
            return;
        }
        int filled = filledCount();
        String value = filled == 0 ? "" : valueView.getText().toString();
        if (v.getId() == R.id.lib_key_delete) {
            if (filled > 0) {
                valueView.setText(value.substring(0, Math.max(0, value.length() - 1)));
                boxes.get(filled - 1).setText(R.string.door_pwd_placeholder);
            }
        } else if (filled < boxes.size()) {
            valueView.setText(value + ((TextView) v).getText());
            boxes.get(filled).setText(R.string.door_pwd_dot);
        }
    }
}
