/* Stand-in for the Baidu map SDK (a renderer, not served here): the stand-in map draws nothing, so
 * there is nothing to set up. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context ctx) {
    }
}
