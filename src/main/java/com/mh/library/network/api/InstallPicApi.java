package com.mh.library.network.api;

import com.mh.library.network.ApiClient;
import com.mh.library.network.request.Params;
import com.rendania.api.NetworkCallback;

/**
 * Installation drawings by brand, style and model.
 */
public class InstallPicApi {

    /**
     * Requests the installation drawing list for an organization code; the call is enqueued and
     * answers through the callback on the main thread.
     */
    public void getInstallPics(String orgCode, NetworkCallback callback) {
        ApiClient.getInstance().getService().getInstallPicList(Params.of("orgCode", orgCode)).enqueue(callback);
    }
}
