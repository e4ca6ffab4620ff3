package com.rendania.entitys;

import android.content.Context;
import android.view.View;

/**
 * One page of SYBViewPager: a tab title and the page view that init() builds.
 */
public abstract class SYBViewPagerCotroller {
    protected Context context;
    protected String title;
    protected View view;

    public SYBViewPagerCotroller(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    /** Builds the page and stores it in view. */
    public abstract void init();

    public String getTitle() {
        return title;
    }

    public View getView() {
        return view;
    }
}
