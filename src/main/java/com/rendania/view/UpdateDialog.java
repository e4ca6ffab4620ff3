package com.rendania.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rendania.ui.R;

/**
 * A confirm dialog: title, message, and a confirm and a cancel button whose texts the caller
 * sets through the public fields. show(confirm, cancel) sets the buttons' listeners and shows it.
 */
public class UpdateDialog extends Dialog {
    public TextView titleView;
    public TextView messageView;
    public TextView confirmView;
    public TextView cancelView;

    public UpdateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib_update_dialog);
        titleView = (TextView) findViewById(R.id.lib_dialog_title);
        messageView = (TextView) findViewById(R.id.lib_dialog_message);
        confirmView = (TextView) findViewById(R.id.lib_dialog_confirm);
        cancelView = (TextView) findViewById(R.id.lib_dialog_cancel);
    }

    public void show(View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        confirmView.setOnClickListener(confirmListener);
        cancelView.setOnClickListener(cancelListener);
        show();
    }
}
