/*
 * Copies five views from the source view into CarManageUI's bound fields, looking each one up by
 * ID and checking its type, and clears them again in unbind. unbind drops its reference to the
 * activity first, so any later call returns at once.
 */
package com.rendania.ui;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class CarManageUI_ViewBinding implements Unbinder {
    private CarManageUI target;

    @UiThread
    public CarManageUI_ViewBinding(CarManageUI target, View source) {
        // The target is kept so unbind can later clear the same activity's fields.
        this.target = target;

        // findRequiredViewAsType throws if the ID is missing from source or the view has a different
        // type.
        target.tvTitleBack = Utils.findRequiredViewAsType(source, R.id.tv_title_back, "field 'tvTitleBack'", TextView.class);
        target.tvTitleCenter = Utils.findRequiredViewAsType(source, R.id.tv_title_center, "field 'tvTitleCenter'", TextView.class);
        target.ivTitleRight = Utils.findRequiredViewAsType(source, R.id.iv_title_right, "field 'ivTitleRight'", ImageView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.rcvCarList = Utils.findRequiredViewAsType(source, R.id.rcv_car_list, "field 'rcvCarList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // The field is read into a local and then set to null, so a second unbind finds null and
        // does nothing.
        CarManageUI target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;

        target.tvTitleBack = null;
        target.tvTitleCenter = null;
        target.ivTitleRight = null;
        target.refreshLayout = null;
        target.rcvCarList = null;
    }

}
