package com.rendania.view;

import android.widget.PopupWindow;

/**
 * The popup that shows a help picture over the screen; the caller sets its content.
 */
public class HelpPopupWindow extends PopupWindow {

    public HelpPopupWindow(int width, int height) {
        super(width, height);
    }
}
