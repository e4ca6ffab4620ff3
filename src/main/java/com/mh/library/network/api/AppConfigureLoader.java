package com.mh.library.network.api;

import com.mh.library.network.ApiClient;
import com.mh.library.network.request.Params;
import com.rendania.api.NetworkCallback;

/**
 * The app's configuration (help pages and their count).
 */
public class AppConfigureLoader {

    /**
     * Asks for one organization's app configuration and enqueues the request, so the callback
     * fires later on the main thread.
     */
    public void getAppConfigure(String orgCode, NetworkCallback callback) {
        ApiClient.getInstance().getService().getAppMessage(Params.of("orgCode", orgCode)).enqueue(callback);
    }
}
