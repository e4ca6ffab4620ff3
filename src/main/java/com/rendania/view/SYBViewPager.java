/*
 * The constructor stacks a 44 dp tab row above a ViewPager that fills the rest of the height.
 * setControllers rebuilds both: one equal-width tab per controller, whose click moves the pager,
 * and an adapter that adds each controller's view when its page is needed. Tab clicks and swipes
 * both end in selectTab through the page-change listener.
 */
package com.rendania.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendania.entitys.SYBViewPagerCotroller;
import com.rendania.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs over a ViewPager, one tab and page per controller: a tab shows its page, and
 * the tab of the page shown is highlighted.
 */
public class SYBViewPager extends LinearLayout {
    private final LinearLayout tabRow;
    private final ViewPager pager;
    private final List<TextView> tabs = new ArrayList<>();
    private List<SYBViewPagerCotroller> controllers = new ArrayList<>();

    public SYBViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabRow = new LinearLayout(context);
        tabRow.setBackgroundColor(getResources().getColor(R.color.lib_tab_background));
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (44 * getResources().getDisplayMetrics().density)));
        pager = new ViewPager(context);
        // A ViewPager needs its own id for its state to be saved and restored; generateViewId
        // requires API level 17.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    public void setControllers(ArrayList<SYBViewPagerCotroller> controllers, int index) {
        // The adapter reads this field on every call, so it always sees the list passed here most
        // recently.
        this.controllers = controllers;
        tabRow.removeAllViews();
        tabs.clear();
        for (int i = 0; i < controllers.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(controllers.get(i).getTitle());
            tab.setGravity(Gravity.CENTER);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabRow.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return SYBViewPager.this.controllers.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Uses the controller's existing view instead of creating one. init() must
                // therefore have run, or getView() returns null and addView fails.
                View page = SYBViewPager.this.controllers.get(position).getView();
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detached: the controller keeps the view, so the same view is added again
                // when the page returns.
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(index);
        // Called directly so the starting tab is coloured even when setCurrentItem leaves the page
        // unchanged and no onPageSelected arrives.
        selectTab(index);
    }

    private void selectTab(int position) {
        // Every tab is recoloured, which clears the old highlight without tracking it; a position
        // out of range leaves every tab normal.
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(getResources().getColor(i == position
                    ? R.color.lib_tab_selected : R.color.lib_tab_normal));
        }
    }
}
