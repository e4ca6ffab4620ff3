/*
 * Builds one dialog in the constructor. The title and message views hide when their text is null
 * or empty, and buttons are inflated into one container in a fixed order, each numbered as it is
 * added. Every button dismisses the dialog and then reports the popup and its own position. show()
 * only displays the dialog, so the same popup can be shown again with the same buttons.
 */
package com.mh.library.view.alert;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendania.ui.R;

/**
 * A centred alert: title, message and a row of buttons (destructive ones in red, then the others,
 * then cancel). Any button closes it and reports its position to the listener.
 */
public class AlertPopup {
    public enum Style {
        Alert
    }

    private final Dialog dialog;
    private final LinearLayout buttonsView;
    private final OnAlertItemClickListener listener;

    public AlertPopup(String title, String msg, String cancel, String[] destructive, String[] others,
                      Context context, Style style, OnAlertItemClickListener listener) {
        this.listener = listener;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lib_alert_popup);
        setText((TextView) dialog.findViewById(R.id.lib_alert_title), title);
        setText((TextView) dialog.findViewById(R.id.lib_alert_msg), msg);
        buttonsView = (LinearLayout) dialog.findViewById(R.id.lib_alert_buttons);
        // For example, destructive {"Delete"} with others {"Save", "Share"} gives positions 0, 1
        // and 2; cancel always reports -1 whatever the counts.
        int position = 0;
        if (destructive != null) {
            for (String name : destructive) {
                addButton(name, position++, R.color.lib_alert_destructive);
            }
        }
        if (others != null) {
            for (String name : others) {
                addButton(name, position++, R.color.lib_alert_button);
            }
        }
        // Cancel is added last, below the other buttons, and only when its text is non-null; an
        // empty string still produces a button.
        if (cancel != null) {
            addButton(cancel, -1, R.color.lib_alert_button);
        }
    }

    private void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void addButton(String name, final int position, int colorRes) {
        TextView button = (TextView) LayoutInflater.from(dialog.getContext())
                .inflate(R.layout.lib_alert_button, buttonsView, false);
        button.setText(name);
        // getColor(int) reads the colour without a theme, and an unknown colour id throws.
        button.setTextColor(dialog.getContext().getResources().getColor(colorRes));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(AlertPopup.this, position);
                }
            }
        });
        buttonsView.addView(button);
    }

    public void show() {
        dialog.show();
    }
}
