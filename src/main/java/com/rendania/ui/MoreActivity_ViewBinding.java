/*
 * Binds MoreActivity's title bar and menu TextViews from an inflated view tree into the activity's
 * fields, and sends clicks on every view except the centered title to target.onViewClicked. The
 * constructor looks up each view by id and keeps its own reference to each clickable view. unbind
 * undoes this once: it nulls the activity's fields, detaches each click listener and drops the
 * held views. A second unbind call throws.
 */
package com.rendania.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MoreActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in. It is set to null by unbind, which is how a repeated
   * unbind is detected.
   */
  private MoreActivity target;

  /**
   * This field and the other View fields hold the clickable views separately from the activity's
   * fields, so unbind can still reach them to clear listeners after those fields are nulled.
   */
  private View tvTitleBackView;

  private View moreCustomerTellView;

  private View moreIllegalSearchView;

  private View moreOnlinePayView;

  private View moreSafeView;

  private View moreTimeFiringView;

  private View moreBleControlView;

  private View moreScanControlView;

  private View moreNewsView;

  private View moreCollisionAlertView;

  /**
   * Must run on the UI thread, and source must be the root that contains every id below. Each
   * required lookup fails if its id is absent, and the description string names the field and
   * method in that error. The cast fails if the view is not a TextView.
   */
  @UiThread
  public MoreActivity_ViewBinding(final MoreActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_title_back, "field 'tvTitleBack' and method 'onViewClicked'");
    target.tvTitleBack = Utils.castView(view, R.id.tv_title_back, "field 'tvTitleBack'", TextView.class);
    tvTitleBackView = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // rapid double tap reaches the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All ten clickable views share one handler, and the activity tells them apart by the view
        // it is passed.
        target.onViewClicked(p0);
      }
    });
    // The centered title is only looked up and typed. It gets no listener, so no View field is
    // kept for it.
    target.tvTitleCenter = Utils.findRequiredViewAsType(source, R.id.tv_title_center, "field 'tvTitleCenter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.more_customer_tell, "field 'moreCustomerTell' and method 'onViewClicked'");
    target.moreCustomerTell = Utils.castView(view, R.id.more_customer_tell, "field 'moreCustomerTell'", TextView.class);
    moreCustomerTellView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_illegal_search, "field 'moreIllegalSearch' and method 'onViewClicked'");
    target.moreIllegalSearch = Utils.castView(view, R.id.more_illegal_search, "field 'moreIllegalSearch'", TextView.class);
    moreIllegalSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_online_pay, "field 'moreOnlinePay' and method 'onViewClicked'");
    target.moreOnlinePay = Utils.castView(view, R.id.more_online_pay, "field 'moreOnlinePay'", TextView.class);
    moreOnlinePayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_safe, "field 'moreSafe' and method 'onViewClicked'");
    target.moreSafe = Utils.castView(view, R.id.more_safe, "field 'moreSafe'", TextView.class);
    moreSafeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_time_firing, "field 'moreTimeFiring' and method 'onViewClicked'");
    target.moreTimeFiring = Utils.castView(view, R.id.more_time_firing, "field 'moreTimeFiring'", TextView.class);
    moreTimeFiringView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_ble_control, "field 'moreBleControl' and method 'onViewClicked'");
    target.moreBleControl = Utils.castView(view, R.id.more_ble_control, "field 'moreBleControl'", TextView.class);
    moreBleControlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_scan_control, "field 'moreScanControl' and method 'onViewClicked'");
    target.moreScanControl = Utils.castView(view, R.id.more_scan_control, "field 'moreScanControl'", TextView.class);
    moreScanControlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_news, "field 'moreNews' and method 'onViewClicked'");
    target.moreNews = Utils.castView(view, R.id.more_news, "field 'moreNews'", TextView.class);
    moreNewsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_collision_alert, "field 'moreCollisionAlert' and method 'onViewClicked'");
    target.moreCollisionAlert = Utils.castView(view, R.id.more_collision_alert, "field 'moreCollisionAlert'", TextView.class);
    moreCollisionAlertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Breaks the links between the activity and its views. The fields of target are nulled first,
   * then each held view has its listener removed.
   */
  @Override
  public void unbind() {
    MoreActivity target = this.target;
    // A second call fails loudly instead of doing nothing, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitleBack = null;
    target.moreCustomerTell = null;
    target.moreIllegalSearch = null;
    target.moreOnlinePay = null;
    target.moreSafe = null;
    target.moreTimeFiring = null;
    target.moreBleControl = null;
    target.moreScanControl = null;
    target.moreNews = null;
    target.moreCollisionAlert = null;
    target.tvTitleCenter = null;

    // Removing each listener matters because every anonymous listener captures target, so a view
    // that outlives the activity would otherwise keep it reachable.
    tvTitleBackView.setOnClickListener(null);
    tvTitleBackView = null;
    moreCustomerTellView.setOnClickListener(null);
    moreCustomerTellView = null;
    moreIllegalSearchView.setOnClickListener(null);
    moreIllegalSearchView = null;
    moreOnlinePayView.setOnClickListener(null);
    moreOnlinePayView = null;
    moreSafeView.setOnClickListener(null);
    moreSafeView = null;
    moreTimeFiringView.setOnClickListener(null);
    moreTimeFiringView = null;
    moreBleControlView.setOnClickListener(null);
    moreBleControlView = null;
    moreScanControlView.setOnClickListener(null);
    moreScanControlView = null;
    moreNewsView.setOnClickListener(null);
    moreNewsView = null;
    moreCollisionAlertView.setOnClickListener(null);
    moreCollisionAlertView = null;
  }
}
