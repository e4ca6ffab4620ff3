/*
 * Builds one equally weighted TextView tab per title, and all the tabs share one PopupWindow made
 * on first use. toggle moves the tab's filter view into the popup's frame and drops it below the
 * row. openIndex ties the open popup to its tab: toggle sets it, and the dismiss listener resets
 * it after restoring that tab's color. Titles and views are matched by index, so views needs an
 * entry for every tab that can be tapped.
 */
package com.rendania.view.expand.tab.tool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendania.ui.R;

import java.util.ArrayList;

/**
 * A row of filter tabs. A tap on a tab drops its filter view down under the row; a second tap,
 * a tap outside, or closePopup() closes it. Each tab shows the title set for it.
 */
public class ExpandTabView extends LinearLayout {
    private final ArrayList<TextView> tabs = new ArrayList<>();
    /**
     * The caller's list is held as given, not copied.
     */
    private ArrayList<View> filterViews = new ArrayList<>();
    private PopupWindow popup;
    private FrameLayout popupContent;
    private int openIndex = -1;

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabs(ArrayList<String> titles, ArrayList<View> views) {
        // The popup is closed before the tabs are cleared, because its dismiss listener looks up
        // tabs.get(openIndex).
        closePopup();
        removeAllViews();
        tabs.clear();
        filterViews = views;
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextColor(getResources().getColor(R.color.lib_tab_normal));
            tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(index);
                }
            });
            // A width of 0 with weight 1 gives each tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
        }
    }

    public void setTitle(String title, int position) {
        tabs.get(position).setText(title);
    }

    public String getTitle(int position) {
        return tabs.get(position).getText().toString();
    }

    public void closePopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void toggle(int index) {
        // This is computed before closePopup because the dismiss listener sets openIndex to -1.
        boolean wasOpen = popup != null && popup.isShowing() && openIndex == index;
        // Switching tabs also closes first, so the previous tab's color is restored before the new
        // tab is marked.
        closePopup();
        if (wasOpen) {
            return;
        }
        if (popup == null) {
            popupContent = new FrameLayout(getContext());
            popup = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The background drawable, together with the outside-touchable and focusable settings,
            // is what lets the popup close on a tap outside it.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tabs.get(openIndex).setTextColor(getResources().getColor(R.color.lib_tab_normal));
                    openIndex = -1;
                }
            });
        }
        View filterView = filterViews.get(index);
        // A view can have only one parent, and this one may still sit in the frame from an earlier
        // opening, where addView would throw.
        if (filterView.getParent() != null) {
            ((ViewGroup) filterView.getParent()).removeView(filterView);
        }
        // The frame holds one filter view at a time.
        popupContent.removeAllViews();
        popupContent.addView(filterView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        openIndex = index;
        tabs.get(index).setTextColor(getResources().getColor(R.color.lib_tab_selected));
        // The popup is anchored under the whole row, and its MATCH_PARENT width spans it.
        popup.showAsDropDown(this);
    }
}
