/*
 * Builds bare, transparent loading dialogs that an outside touch cannot close, and tracks those on
 * screen in a static list. Each dialog's show listener adds it to that list and its dismiss
 * listener removes it. setMessage can be called again later to change the text, hiding the view
 * when the text is empty. The static dismiss() sweeps the list and closes the dialogs whose owner
 * is missing or going away.
 */
package com.mh.library.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rendania.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's modal loading dialog: a spinner over a message. create() builds it (not shown);
 * dismiss() closes the showing ones whose activity is going away.
 */
public class LoadingDialog {
    private static final List<Dialog> showing = new ArrayList<Dialog>();

    public static Dialog create(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lib_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        // Only an Activity context gets an owner; a dialog built from any other context counts as
        // ownerless, so every dismiss() call closes it.
        if (context instanceof Activity) {
            dialog.setOwnerActivity((Activity) context);
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                showing.add(dialog);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showing.remove(dialog);
            }
        });
        setMessage(msg, dialog);
        return dialog;
    }

    public static void setMessage(String msg, Dialog dialog) {
        TextView text = (TextView) dialog.findViewById(R.id.lib_loading_text);
        text.setText(msg);
        text.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }

    /** Called from an activity's onDestroy: closes the loading dialogs of finishing activities. */
    public static void dismiss() {
        // This iterates over a copy because dismissing a dialog removes entries from showing.
        for (Dialog dialog : new ArrayList<Dialog>(showing)) {
            Activity owner = dialog.getOwnerActivity();
            // isChangingConfigurations covers an activity destroyed for recreation, such as on
            // rotation, without finishing.
            if (owner == null || owner.isFinishing() || owner.isChangingConfigurations()) {
                dialog.dismiss();
                showing.remove(dialog);
            }
        }
    }
}
