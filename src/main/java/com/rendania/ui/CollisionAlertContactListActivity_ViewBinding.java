/*
 * Binds the views of CollisionAlertContactListActivity's layout into its fields and points two
 * title-bar views at its onViewClicked handler, using ButterKnife's required-view helpers, which
 * throw when an id is not in the layout. The constructor does all of the binding at once. unbind
 * undoes it by clearing the target's fields and removing the listeners from titleBackView and
 * titleRightView. unbind may run only once: after the first call target is null, so a second call
 * throws IllegalStateException.
 */
package com.rendania.ui;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CollisionAlertContactListActivity_ViewBinding implements Unbinder {
  private CollisionAlertContactListActivity target;

  /**
   * Kept only so unbind can remove the click listener set on this view.
   */
  private View titleBackView;

  private View titleRightView;

  @UiThread
  public CollisionAlertContactListActivity_ViewBinding(CollisionAlertContactListActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_title_back, "field 'tvTitleBack' and method 'onViewClicked'");
    target.tvTitleBack = Utils.castView(view, R.id.tv_title_back, "field 'tvTitleBack'", TextView.class);
    titleBackView = view;
    // Both listeners capture target, so they keep the activity reachable until unbind removes
    // them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvTitleCenter = Utils.findRequiredViewAsType(source, R.id.tv_title_center, "field 'tvTitleCenter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_title_right, "field 'ivTitleRight' and method 'onViewClicked'");
    target.ivTitleRight = Utils.castView(view, R.id.iv_title_right, "field 'ivTitleRight'", ImageView.class);
    titleRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.recyCollisionContact = Utils.findRequiredViewAsType(source, R.id.recy_collision_contact, "field 'recyCollisionContact'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // Local copy taken so the field can be nulled first while the fields below are still cleared
    // through it.
    CollisionAlertContactListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitleBack = null;
    target.tvTitleCenter = null;
    target.ivTitleRight = null;
    target.recyCollisionContact = null;

    // Removing the listeners drops the views' references to the anonymous classes that hold
    // target.
    titleBackView.setOnClickListener(null);
    titleBackView = null;
    titleRightView.setOnClickListener(null);
    titleRightView = null;
  }
}
