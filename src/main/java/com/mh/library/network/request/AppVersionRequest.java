package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

/**
 * The newest app version: the answer holds appVersion and appUrl.
 */
public class AppVersionRequest {

    public void request(String orgCode, String platform, NetworkCallback callback) {
        ApiClient.getInstance().getService().getAppVersion(
                Params.of("orgCode", orgCode, "platform", platform)).enqueue(callback);
    }
}
