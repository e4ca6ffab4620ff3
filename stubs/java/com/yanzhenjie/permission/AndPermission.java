/* Stand-in for AndPermission (not served here): AndPermission.with(activity).runtime() starts a runtime permission request. */
package com.yanzhenjie.permission;

import android.app.Activity;

import com.yanzhenjie.permission.runtime.PermissionRequest;

public class AndPermission {

    private final Activity activity;

    private AndPermission(Activity activity) {
        this.activity = activity;
    }

    public static AndPermission with(Activity activity) {
        return new AndPermission(activity);
    }

    public PermissionRequest runtime() {
        return new PermissionRequest(activity);
    }
}
