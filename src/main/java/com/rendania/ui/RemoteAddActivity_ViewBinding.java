/*
 * Connects RemoteAddActivity's annotated fields to views found under the given source view, and
 * sends clicks on four of them to onViewClicked. The constructor looks up each view by id through
 * Utils, which throws when a required view is missing or has the wrong type. unbind reverses the
 * wiring by nulling the fields and detaching listeners, and it may run only once.
 */
package com.rendania.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RemoteAddActivity_ViewBinding implements Unbinder {
	/**
	 * Kept so unbind can clear the activity's fields; null after unbind, which marks the binding
	 * as spent.
	 */
	private RemoteAddActivity target;
	/**
	 * Only the four views that get click listeners are kept, because unbind has to detach those
	 * listeners; the three other views need no cleanup beyond nulling the fields.
	 */
	private View viewTitleBack;
	private View viewScanRemote;
	private View viewCancel;
	private View viewAdd;

	@UiThread
	public RemoteAddActivity_ViewBinding(final RemoteAddActivity target, View source) {
		this.target = target;

		View view;
		// The description string names the field and method, and it is used in the error thrown
		// when the id is absent from the layout.
		view = Utils.findRequiredView(source, R.id.tv_title_back, "field 'tvTitleBack' and method 'onViewClicked'");
		target.tvTitleBack = Utils.castView(view, R.id.tv_title_back, "field 'tvTitleBack'", TextView.class);
		viewTitleBack = view;
		// DebouncingOnClickListener filters rapid repeated clicks before forwarding the view to
		// onViewClicked, which switches on its id.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		// Views without click handlers are looked up and cast in one call, with no listener
		// attached.
		target.tvTitleCenter = Utils.findRequiredViewAsType(source, R.id.tv_title_center, "field 'tvTitleCenter'", TextView.class);
		target.tvTitleRight = Utils.findRequiredViewAsType(source, R.id.tv_title_right, "field 'tvTitleRight'", TextView.class);
		target.etRemoteCode = Utils.findRequiredViewAsType(source, R.id.et_remote_code, "field 'etRemoteCode'", EditText.class);
		view = Utils.findRequiredView(source, R.id.iv_scan_remote, "field 'ivScanRemote' and method 'onViewClicked'");
		target.ivScanRemote = Utils.castView(view, R.id.iv_scan_remote, "field 'ivScanRemote'", ImageView.class);
		viewScanRemote = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		target.etRemoteName = Utils.findRequiredViewAsType(source, R.id.et_remote_name, "field 'etRemoteName'", EditText.class);
		view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onViewClicked'");
		target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
		viewCancel = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onViewClicked'");
		target.btnAdd = Utils.castView(view, R.id.btn_add, "field 'btnAdd'", Button.class);
		viewAdd = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		RemoteAddActivity target = this.target;
		// A second call throws instead of silently clearing fields twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// The target is dropped before its fields are nulled, so a repeated call fails at the
		// check above.
		this.target = null;

		target.tvTitleBack = null;
		target.tvTitleCenter = null;
		target.tvTitleRight = null;
		target.etRemoteCode = null;
		target.ivScanRemote = null;
		target.etRemoteName = null;
		target.btnCancel = null;
		target.btnAdd = null;

		// Listeners are removed because each one captures the activity; without this, a view that
		// outlives the screen would keep the activity reachable.
		viewTitleBack.setOnClickListener(null);
		viewTitleBack = null;
		viewScanRemote.setOnClickListener(null);
		viewScanRemote = null;
		viewCancel.setOnClickListener(null);
		viewCancel = null;
		viewAdd.setOnClickListener(null);
		viewAdd = null;
	}
}
