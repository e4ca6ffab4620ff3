/*
 * Binds RemoteListActivity's annotated view fields from a root view and sends clicks on the title
 * back text and the title right icon to target.onViewClicked. The constructor fills each field by
 * id and fails if a required view is missing or has the wrong type. unbind reverses this: it
 * clears the fields and removes both click listeners. unbind may run once only.
 */
package com.rendania.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RemoteListActivity_ViewBinding implements Unbinder {
    private RemoteListActivity target;

    /**
     * References kept only for the two views that got listeners, so unbind can remove them; the
     * other bound views need no reference here.
     */
    private View titleBackView;
    private View titleRightView;

    @UiThread
    public RemoteListActivity_ViewBinding(final RemoteListActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_title_back, "field 'tvTitleBack' and method 'onViewClicked'");
        target.tvTitleBack = Utils.castView(view, R.id.tv_title_back, "field 'tvTitleBack'", TextView.class);
        titleBackView = view;
        // ButterKnife's DebouncingOnClickListener drops a click that follows another too quickly,
        // then hands the rest to doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvTitleCenter = Utils.findRequiredViewAsType(source, R.id.tv_title_center, "field 'tvTitleCenter'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_title_right, "field 'ivTitleRight' and method 'onViewClicked'");
        target.ivTitleRight = Utils.castView(view, R.id.iv_title_right, "field 'ivTitleRight'", ImageView.class);
        titleRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.rcvRemoteList = Utils.findRequiredViewAsType(source, R.id.rcv_remote_list, "field 'rcvRemoteList'", RecyclerView.class);
        target.parent = Utils.findRequiredViewAsType(source, R.id.parent, "field 'parent'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RemoteListActivity target = this.target;
        // A second call throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitleBack = null;
        target.tvTitleCenter = null;
        target.ivTitleRight = null;
        target.rcvRemoteList = null;
        target.parent = null;

        // Removing the listeners stops the views from holding anonymous listeners that capture the
        // activity.
        titleBackView.setOnClickListener(null);
        titleBackView = null;
        titleRightView.setOnClickListener(null);
        titleRightView = null;
    }
}
