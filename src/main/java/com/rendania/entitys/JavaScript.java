package com.rendania.entitys;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The terms page's script bridge (exposed as js_invoke): lets the page close its screen.
 */
public class JavaScript {
    private Activity activity;

    public void setActivty(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void back() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }
}
