/* Stand-in for the Umeng analytics SDK (an analytics service, not served here): the page and
 * session calls the app makes are accepted and dropped, as nothing is collected here. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
