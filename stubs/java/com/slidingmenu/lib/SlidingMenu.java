/* Stand-in for the SlidingMenu library (not served here): a left menu behind the activity's
 * content. attachToActivity moves the content views into it; showMenu slides the content right by
 * the menu's width (three quarters of the screen) to uncover the menu, showContent slides it back. */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout menuFrame;
    private final FrameLayout contentFrame;
    private final int menuWidth;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        menuWidth = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        menuFrame = new FrameLayout(context);
        menuFrame.setVisibility(INVISIBLE);
        addView(menuFrame, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT));
        contentFrame = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        menuFrame.removeAllViews();
        menuFrame.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Takes the views of the activity's content area into this menu's content frame. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            contentFrame.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        menuShowing = true;
        menuFrame.setVisibility(VISIBLE);
        contentFrame.setTranslationX(menuWidth);
    }

    public void showContent() {
        menuShowing = false;
        menuFrame.setVisibility(INVISIBLE);
        contentFrame.setTranslationX(0);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** There is no right-hand menu here. */
    public boolean isSecondaryMenuShowing() {
        return false;
    }
}
