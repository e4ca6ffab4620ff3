/*
 * Binds CollisionAlertContactAddActivity to its layout. The constructor assigns the activity's
 * three view fields and routes clicks on the back, cancel and add views to the activity's
 * onViewClicked.
 */
package com.rendania.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CollisionAlertContactAddActivity_ViewBinding implements Unbinder {
    private CollisionAlertContactAddActivity target;

    private View backView;
    private View cancelView;
    private View addView;

    @UiThread
    public CollisionAlertContactAddActivity_ViewBinding(final CollisionAlertContactAddActivity target, View source) {
        this.target = target;

        // Each lookup fails at once if the id is absent or the view has another type, naming the
        // field in its message.
        target.tvTitleCenter = Utils.findRequiredViewAsType(source, R.id.tv_title_center, "field 'tvTitleCenter'", TextView.class);
        target.editAlertContactName = Utils.findRequiredViewAsType(source, R.id.edit_alert_contact_name, "field 'editAlertContactName'", EditText.class);
        target.editAlertContactPhone = Utils.findRequiredViewAsType(source, R.id.edit_alert_contact_phone, "field 'editAlertContactPhone'", EditText.class);

        backView = Utils.findRequiredView(source, R.id.tv_title_back, "method 'onViewClicked'");
        // Debouncing listeners drop a repeat click that arrives before the previous one has been
        // handled, so a quick double tap on add does not submit twice.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });

        cancelView = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onViewClicked'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });

        addView = Utils.findRequiredView(source, R.id.btn_add, "method 'onViewClicked'");
        addView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });

    }

    @Override
    public void unbind() {
    }
}
