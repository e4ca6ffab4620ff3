/* Stand-in for the Baidu map SDK (a renderer, not served here): SDKInitializer keeps the app
 * context that bitmap descriptors are decoded with. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
