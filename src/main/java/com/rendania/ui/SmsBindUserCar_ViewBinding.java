/*
 * Connects SmsBindUserCar's view fields and click handling to an inflated layout, and undoes that
 * in unbind. The constructor looks up each required view, assigns the typed fields, and routes
 * clicks on the get-code, finish, back and scan views to the single onViewClicked method, which
 * then switches on the view id. References to the four clickable views are kept so that unbind can
 * remove their listeners.
 */
package com.rendania.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * 副车主绑定
 */
public class SmsBindUserCar_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled in unbind; null means the bindings have already been
   * cleared.
   */
  private SmsBindUserCar target;

  private View getcodeView;

  private View finishView;

  private View titleBackView;

  private View scanVehicleIdView;

  @UiThread
  public SmsBindUserCar_ViewBinding(final SmsBindUserCar target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong view type makes these required lookups throw, and the message names
    // the field.
    target.tvTitleCenter = Utils.findRequiredViewAsType(source, R.id.tv_title_center, "field 'tvTitleCenter'", TextView.class);
    target.etVehicleId = Utils.findRequiredViewAsType(source, R.id.et_vehicle_id, "field 'etVehicleId'", EditText.class);
    target.editcarUserPhone = Utils.findRequiredViewAsType(source, R.id.editcar_user_phone, "field 'editcarUserPhone'", EditText.class);
    target.editcarUserCode = Utils.findRequiredViewAsType(source, R.id.editcar_user_code, "field 'editcarUserCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_getcode, "field 'btnGetcode' and method 'onViewClicked'");
    target.btnGetcode = Utils.castView(view, R.id.btn_getcode, "field 'btnGetcode'", Button.class);
    getcodeView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap on finish does
    // not start two bind requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_finish, "field 'btnFinish' and method 'onViewClicked'");
    target.btnFinish = Utils.castView(view, R.id.btn_finish, "field 'btnFinish'", Button.class);
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The back and scan views have no field in the activity, only a click handler.
    view = Utils.findRequiredView(source, R.id.tv_title_back, "method 'onViewClicked'");
    titleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_scan_vehicle_id, "method 'onViewClicked'");
    scanVehicleIdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SmsBindUserCar target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitleCenter = null;
    target.etVehicleId = null;
    target.editcarUserPhone = null;
    target.editcarUserCode = null;
    target.btnGetcode = null;
    target.btnFinish = null;

    // Removing the listeners drops the views' hold on the activity through the anonymous
    // listeners.
    getcodeView.setOnClickListener(null);
    getcodeView = null;
    finishView.setOnClickListener(null);
    finishView = null;
    titleBackView.setOnClickListener(null);
    titleBackView = null;
    scanVehicleIdView.setOnClickListener(null);
    scanVehicleIdView = null;
  }
}
