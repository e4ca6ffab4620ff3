package com.mh.library.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.rendania.ui.R;

/**
 * A dialog with a title, an optional message, one input field and two buttons. A null cancel
 * listener makes cancel just close it; the confirm listener decides itself when to dismiss().
 * The entered text stays readable through getInput() after the dialog is closed.
 */
public class InputDialog {
    private Dialog dialog;
    private EditText input;

    public void show(Activity activity, String title, String msg, String hint, int inputType, int maxLength,
                     String cancelText, final View.OnClickListener cancelListener,
                     String okText, final View.OnClickListener okListener) {
        dismiss();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lib_input_dialog);
        ((TextView) dialog.findViewById(R.id.lib_input_title)).setText(title);
        TextView msgView = (TextView) dialog.findViewById(R.id.lib_input_msg);
        msgView.setText(msg);
        msgView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        input = (EditText) dialog.findViewById(R.id.lib_input_edit);
        input.setHint(hint);
        // inputType 0: digits only; any other value: free text.
        input.setInputType(inputType == 0 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        TextView cancel = (TextView) dialog.findViewById(R.id.lib_input_cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        TextView ok = (TextView) dialog.findViewById(R.id.lib_input_ok);
        ok.setText(okText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        dialog.show();
    }

    public String getInput() {
        return input == null ? "" : input.getText().toString();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Closes the dialog and empties its input. */
    public void clear() {
        if (input != null) {
            input.setText("");
        }
        dismiss();
    }
}
