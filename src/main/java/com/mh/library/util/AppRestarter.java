/*
 * Relaunches an app from its launcher entry.
 */
package com.mh.library.util;

import android.content.Context;
import android.content.Intent;

public class AppRestarter {

    /** Starts the package's launcher screen in a fresh task. */
    public static void restart(Context context, String packageName) {
        // Null when the package has no launcher activity; then nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets a non-Activity context start it; CLEAR_TASK drops the old task's
            // screens first.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
