package com.mh.library.view.alert;

/**
 * Tapped button of an AlertPopup: position counts the destructive buttons then the others from 0;
 * cancel is -1.
 */
public interface OnAlertItemClickListener {
    void onItemClick(Object alert, int position);
}
