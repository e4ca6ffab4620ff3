/*
 * Connects an AddCar screen to its inflated layout. The constructor looks up each view by id
 * inside source, stores it in the matching field of AddCar, and gives the clickable ones a
 * debouncing listener that forwards to target.onViewClicked, so that one handler gets every click
 * and must tell views apart by the View passed in. The clickable views are also kept here so
 * unbind can later detach their listeners and drop the field references. unbind works once per
 * binding and throws if called again.
 */
package com.rendania.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Implements Unbinder so the owner can keep this object and release the bindings when the screen
 * goes away.
 */
public class AddCar_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled at the start of unbind, so a null value marks a binding that
   * has already been cleared.
   */
  private AddCar target;

  /**
   * Each View field here keeps a clickable view whose listener the constructor sets, because
   * unbind needs those exact instances to reset their listeners to null.
   */
  private View viewIvScanImei;

  private View viewEditTextCarBrands;

  private View viewEditTextCarSystem;

  private View viewEditTextCarType;

  private View viewTvCarCardHead;

  private View viewHelpfulTip;

  private View viewHelpfulTip2;

  private View viewEditTextCarShopDatetime;

  private View viewBtnCarBindSave;

  /**
   * tv_title_back is bound only for its click and AddCar has no field for it, so this reference is
   * the only way unbind can reach it.
   */
  private View viewTvTitleBack;

  /**
   * Must run on the main thread, after the layout holding every listed id has been inflated into
   * source. AddCar's fields are written directly, so they cannot be private.
   */
  @UiThread
  public AddCar_ViewBinding(AddCar target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds and casts in one step. If the id is absent or the view has
    // another class it throws, and the quoted text names the field in that error.
    target.tvTitleCenter = Utils.findRequiredViewAsType(source, R.id.tv_title_center, "field 'tvTitleCenter'", TextView.class);
    target.etImeiCode = Utils.findRequiredViewAsType(source, R.id.et_imei_code, "field 'etImeiCode'", EditText.class);
    // Views that also get a click handler are first looked up as a plain View, so the same
    // instance can be stored, cast for the field and given a listener.
    view = Utils.findRequiredView(source, R.id.iv_scan_imei, "field 'ivScanImei' and method 'onViewClicked'");
    target.ivScanImei = Utils.castView(view, R.id.iv_scan_imei, "field 'ivScanImei'", ImageView.class);
    viewIvScanImei = view;
    // DebouncingOnClickListener ignores clicks that arrive right after one it has just passed on,
    // so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llImei = Utils.findRequiredViewAsType(source, R.id.ll_imei, "field 'llImei'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.editText_car_brands, "field 'editTextCarBrands' and method 'onViewClicked'");
    target.editTextCarBrands = Utils.castView(view, R.id.editText_car_brands, "field 'editTextCarBrands'", EditText.class);
    viewEditTextCarBrands = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.editText_car_system, "field 'editTextCarSystem' and method 'onViewClicked'");
    target.editTextCarSystem = Utils.castView(view, R.id.editText_car_system, "field 'editTextCarSystem'", EditText.class);
    viewEditTextCarSystem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.editText_car_type, "field 'editTextCarType' and method 'onViewClicked'");
    target.editTextCarType = Utils.castView(view, R.id.editText_car_type, "field 'editTextCarType'", EditText.class);
    viewEditTextCarType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_car_card_head, "field 'tvCarCardHead' and method 'onViewClicked'");
    target.tvCarCardHead = Utils.castView(view, R.id.tv_car_card_head, "field 'tvCarCardHead'", TextView.class);
    viewTvCarCardHead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.editCarCardNumber = Utils.findRequiredViewAsType(source, R.id.edit_car_card_number, "field 'editCarCardNumber'", EditText.class);
    target.editTextCarBindVin = Utils.findRequiredViewAsType(source, R.id.editText_car_bind_vin, "field 'editTextCarBindVin'", EditText.class);
    target.editTextCarBindEngineNumber = Utils.findRequiredViewAsType(source, R.id.editText_car_bind_engineNumber, "field 'editTextCarBindEngineNumber'", EditText.class);
    view = Utils.findRequiredView(source, R.id.helpful_tip, "field 'helpfulTip' and method 'onViewClicked'");
    target.helpfulTip = Utils.castView(view, R.id.helpful_tip, "field 'helpfulTip'", ImageView.class);
    viewHelpfulTip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.helpful_tip2, "field 'helpfulTip2' and method 'onViewClicked'");
    target.helpfulTip2 = Utils.castView(view, R.id.helpful_tip2, "field 'helpfulTip2'", ImageView.class);
    viewHelpfulTip2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.editText_car_shop_datetime, "field 'editTextCarShopDatetime' and method 'onViewClicked'");
    target.editTextCarShopDatetime = Utils.castView(view, R.id.editText_car_shop_datetime, "field 'editTextCarShopDatetime'", EditText.class);
    viewEditTextCarShopDatetime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_car_bind_save, "field 'btnCarBindSave' and method 'onViewClicked'");
    target.btnCarBindSave = Utils.castView(view, R.id.btn_car_bind_save, "field 'btnCarBindSave'", Button.class);
    viewBtnCarBindSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The description names only the method because no field is written for this view.
    view = Utils.findRequiredView(source, R.id.tv_title_back, "method 'onViewClicked'");
    viewTvTitleBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * The target is taken and nulled first, so a repeated call fails at once with
   * IllegalStateException instead of clearing fields twice. CallSuper means any subclass that
   * overrides this must call it.
   */
  @Override
  @CallSuper
  public void unbind() {
    AddCar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops AddCar from holding on to views of a layout that is no longer in
    // use.
    target.tvTitleCenter = null;
    target.etImeiCode = null;
    target.ivScanImei = null;
    target.llImei = null;
    target.editTextCarBrands = null;
    target.editTextCarSystem = null;
    target.editTextCarType = null;
    target.tvCarCardHead = null;
    target.editCarCardNumber = null;
    target.editTextCarBindVin = null;
    target.editTextCarBindEngineNumber = null;
    target.helpfulTip = null;
    target.helpfulTip2 = null;
    target.editTextCarShopDatetime = null;
    target.btnCarBindSave = null;

    // Listeners are removed before the references are dropped because each anonymous listener
    // holds the target, which would otherwise stay reachable from these views.
    viewIvScanImei.setOnClickListener(null);
    viewIvScanImei = null;
    viewEditTextCarBrands.setOnClickListener(null);
    viewEditTextCarBrands = null;
    viewEditTextCarSystem.setOnClickListener(null);
    viewEditTextCarSystem = null;
    viewEditTextCarType.setOnClickListener(null);
    viewEditTextCarType = null;
    viewTvCarCardHead.setOnClickListener(null);
    viewTvCarCardHead = null;
    viewHelpfulTip.setOnClickListener(null);
    viewHelpfulTip = null;
    viewHelpfulTip2.setOnClickListener(null);
    viewHelpfulTip2 = null;
    viewEditTextCarShopDatetime.setOnClickListener(null);
    viewEditTextCarShopDatetime = null;
    viewBtnCarBindSave.setOnClickListener(null);
    viewBtnCarBindSave = null;
    viewTvTitleBack.setOnClickListener(null);
    viewTvTitleBack = null;
  }
}
