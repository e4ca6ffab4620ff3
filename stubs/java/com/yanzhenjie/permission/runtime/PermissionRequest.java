/*
 * Stand-in for AndPermission (not served here): a runtime permission request that grants as the
 * host grants. start() checks each permission; when all are held, onGranted runs at once; else the
 * Activity asks the user (the question pauses it) and, when it resumes after the answer, onGranted
 * (all held) or onDenied (the ones still missing) runs.
 */
package com.yanzhenjie.permission.runtime;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.yanzhenjie.permission.Action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest {

    private static final int REQUEST_CODE = 0x7A0;

    private final Activity activity;
    private String[] permissions = new String[0];
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        if (missing().isEmpty()) {
            deliver();
            return;
        }
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean paused;

            @Override
            public void onActivityResumed(Activity a) {
                // This stub answers only after the host activity has paused and then resumed, so a
                // request that never pauses it gets no callback. The library waits for the
                // permission result itself.
                if (a == activity && paused) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    deliver();
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
                paused |= a == activity;
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        // The host activity's own onRequestPermissionsResult also receives this answer under this
        // request code. The library asks from its own screen, so the host's
        // onRequestPermissionsResult never receives it.
        ActivityCompat.requestPermissions(activity, missing().toArray(new String[0]), REQUEST_CODE);
    }

    private List<String> missing() {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private void deliver() {
        List<String> missing = missing();
        if (missing.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(missing);
        }
    }
}
