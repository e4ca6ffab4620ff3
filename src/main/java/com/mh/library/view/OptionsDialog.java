package com.mh.library.view;

import android.content.Context;
import android.view.View;

/**
 * An ActionDialog kept by its screen: options are added before each showing and dropped when it
 * closes.
 */
public class OptionsDialog extends ActionDialog {

    public OptionsDialog(Context context) {
        super(context);
    }

    public OptionsDialog addOption(String name, View.OnClickListener listener) {
        addItem(name, listener);
        return this;
    }
}
