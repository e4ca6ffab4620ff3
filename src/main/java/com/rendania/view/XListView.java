/*
 * Turns vertical drags into two actions: while row 0 is visible, moves resize the header's content
 * view, and while the last row is visible, upward travel is summed in pullUp. On release,
 * onTouchEvent hands off to startRefresh or startLoadMore. The refreshing and loading flags block
 * repeats until stopRefresh or stopLoadMore clears them. The header height lives in the content
 * view's layout params: headerHeight reads it, and setHeaderHeight writes it and swaps the
 * pull/release text.
 */
package com.rendania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendania.ui.R;

/**
 * A ListView with a pull-to-refresh header (row 0) and a load-more footer. Pulling the header
 * down past its height and releasing calls onRefresh; a click on the footer, or pulling up at
 * the end of the list, calls onLoadMore. The caller ends each with stopRefresh/stopLoadMore.
 */
public class XListView extends ListView {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Finger travel per pixel of header height. */
    private static final float PULL_RATIO = 1.8f;

    private XListViewListener listener;
    private View headerContent;
    private TextView headerText;
    private ProgressBar headerProgress;
    private View footerContent;
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * Serves as three values: the header height that triggers a refresh on release, the pull-up
     * travel that triggers loading more, and the height the header is held at while refreshing.
     */
    private int triggerHeight;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loading;
    /**
     * -1 means there is no previous finger position; it is set back to -1 when each gesture ends.
     */
    private float lastY = -1;
    /**
     * Upward finger travel in pixels, summed only while the last row is visible.
     */
    private float pullUp;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        triggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.lib_xlistview_header, this, false);
        headerContent = header.findViewById(R.id.lib_xlistview_header_content);
        headerText = (TextView) header.findViewById(R.id.lib_xlistview_header_text);
        headerProgress = (ProgressBar) header.findViewById(R.id.lib_xlistview_header_progress);
        // The header is added as a non-selectable row 0, so getFirstVisiblePosition() == 0 means
        // the header row is on screen.
        addHeaderView(header, null, false);
        View footer = inflater.inflate(R.layout.lib_xlistview_footer, this, false);
        footerContent = footer.findViewById(R.id.lib_xlistview_footer_content);
        footerText = (TextView) footer.findViewById(R.id.lib_xlistview_footer_text);
        footerProgress = (ProgressBar) footer.findViewById(R.id.lib_xlistview_footer_progress);
        footerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Hiding the footer only covers clicks; startLoadMore also checks pullLoadEnable, so a
        // pull-up can't trigger it either.
        footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        headerProgress.setVisibility(View.GONE);
        // The flag is cleared before the height is reset, so setHeaderHeight puts the "pull" text
        // back instead of leaving "loading".
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerProgress.setVisibility(View.GONE);
        footerText.setText(R.string.lib_xlistview_footer_more);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded start uses itself as the start, so the first delta is 0
                // rather than a jump from -1.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header branch runs while the list is not refreshing and its top is visible,
                // and only if the header is already open (so upward moves can shrink it) or the
                // finger moves down. Returning true keeps the list from also scrolling.
                if (!refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight() > 0 || deltaY > 0)) {
                    // Finger travel is damped by PULL_RATIO: 90 px down adds 50 px of header, so
                    // at density 2 the 120 px trigger needs 216 px of drag.
                    setHeaderHeight(headerHeight() + (int) (deltaY / PULL_RATIO));
                    setSelection(0);
                    return true;
                } else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    // deltaY is negative when moving up, so subtracting it adds to pullUp.
                    pullUp -= deltaY;
                }
                break;
            // Every other action, including up and cancel, ends the gesture.
            default:
                lastY = -1;
                if (!refreshing) {
                    // A release at or past the trigger starts a refresh; anything shorter folds
                    // the header away.
                    if (headerHeight() >= triggerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (pullUp >= triggerHeight) {
                    startLoadMore();
                }
                pullUp = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        refreshing = true;
        // refreshing is set first so that setHeaderHeight leaves the text alone, and the loading
        // text set next then stays.
        setHeaderHeight(triggerHeight);
        headerText.setText(R.string.lib_xlistview_loading);
        headerProgress.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Both the footer click and the pull-up end here, so this guard stops a second call while
        // one load is running.
        if (loading || !pullLoadEnable) {
            return;
        }
        loading = true;
        footerText.setText(R.string.lib_xlistview_loading);
        footerProgress.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int headerHeight() {
        // This is the layout-param height, not the measured height, so it reflects
        // setHeaderHeight's last value at once.
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        // Clamping covers upward moves past closed: a header of 20 plus a delta of -90/1.8 gives
        // -30, which is stored as 0.
        lp.height = Math.max(height, 0);
        headerContent.setLayoutParams(lp);
        if (!refreshing) {
            headerText.setText(lp.height >= triggerHeight
                    ? R.string.lib_xlistview_header_release : R.string.lib_xlistview_header_pull);
        }
    }
}
