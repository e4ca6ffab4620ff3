/*
 * Keeps the application context in a static field and passes it to the shared ApiClient for
 * connectivity checks and to the JPush SDK; getContext returns null until init has run.
 */
package com.mh.library;

import android.content.Context;

import com.mh.library.network.ApiClient;

import cn.jpush.android.api.JPushInterface;

/** Called once from Application.onCreate. */
public class LibraryInitializer {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
        ApiClient.getInstance().init(appContext);
        JPushInterface.init(appContext);
    }

    /** The application context given to init. */
    public static Context getContext() {
        return context;
    }
}
