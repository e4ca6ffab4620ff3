/*
 * Builds a full-width action sheet anchored to the bottom of the screen, with a transparent window
 * background, that closes on an outside tap. addItem inflates one row per action into the items
 * container and returns this for chaining; each row dismisses the sheet before calling its
 * listener. dismiss is overridden to empty the container, so rows last only until the sheet next
 * closes and must be added again before each show.
 */
package com.mh.library.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendania.ui.R;

/**
 * A sheet of actions at the bottom of the screen with a cancel row. Tapping an action closes the
 * sheet and runs its listener. Closing the sheet drops its actions, so a reused sheet starts empty.
 */
public class ActionDialog extends Dialog {
    private final LinearLayout itemsView;

    public ActionDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before setContentView; Android throws if the content is
        // set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib_action_dialog);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        itemsView = (LinearLayout) findViewById(R.id.lib_action_items);
        findViewById(R.id.lib_action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public ActionDialog addItem(String name, final View.OnClickListener listener) {
        TextView item = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.lib_action_item, itemsView, false);
        item.setText(name);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first empties itemsView, but the tapped row v is still handed to the
                // listener.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        itemsView.addView(item);
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This runs on every close: the cancel row, an outside tap (cancel leads to dismiss) and
        // each action row.
        itemsView.removeAllViews();
    }
}
