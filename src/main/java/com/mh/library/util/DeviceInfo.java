/*
 * Reads device and app facts through Android services: the ANDROID_ID, the installed versionName,
 * and whether the app's process runs in the foreground. Missing data gives "" for the strings and
 * true for the background check, never null.
 */
package com.mh.library.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.List;

public class DeviceInfo {

    /** The ANDROID_ID, or "" when the device has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The app's versionName, "" if it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for the bare package info, which is enough for versionName.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** True unless this app's process is the foreground process. */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list skips the loop, so the app then counts as in the background.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the process whose name equals the package name is checked; other processes
                // of the app are not looked at.
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Also reached when no running process matches the package name.
        return true;
    }
}
