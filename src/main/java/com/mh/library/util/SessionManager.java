/*
 * Keeps a static list of open activities so finishAll can close them together, and resets login
 * state. clearSession drops the token that Params.of adds, clearCache empties Glide's memory
 * cache, and startLogin opens the login screen by class name. Callers must add and remove
 * activities themselves, and the list holds them until removeActivity or finishAll.
 */
package com.mh.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bumptech.glide.Glide;
import com.mh.library.LibraryInitializer;
import com.mh.library.network.ControlParams;

import java.util.ArrayList;
import java.util.List;

/** The open screens and the login session. */
public class SessionManager {
    private static final String LOGIN_ACTIVITY = "com.rendania.ui.Login";
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        // Skips duplicates, so one finish call per activity is enough.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Iterates over a copy so the list can change during the loop without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** Forgets the login token, so requests need a new login. */
    public static void clearSession() {
        ControlParams.token = null;
    }

    /** Drops the images kept in memory (e.g. the last user's avatar). */
    public static void clearCache() {
        Glide.get(LibraryInitializer.getContext()).clearMemory();
    }

    public static void startLogin(Context context) {
        Intent intent = new Intent();
        // The login class is named by string in the context's package, so no compile-time link to
        // it is needed.
        intent.setClassName(context, LOGIN_ACTIVITY);
        // CLEAR_TOP ends any screens above an existing login screen in its task; NEW_TASK allows a
        // non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
