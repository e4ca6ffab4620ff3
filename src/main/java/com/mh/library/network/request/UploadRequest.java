/*
 * Gets the storage upload token and records an uploaded avatar; saveHeadImage sends the old file
 * key beside the new headUri, and a null oldKey is left out of the request.
 */
package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

/**
 * File storage: the upload token, and recording an uploaded avatar.
 */
public class UploadRequest {

    public void getUploadToken(String orgCode, NetworkCallback callback) {
        ApiClient.getInstance().getService().getStorageToken(Params.of("orgCode", orgCode)).enqueue(callback);
    }

    public void saveHeadImage(String userId, String oldKey, String headUri, NetworkCallback callback) {
        ApiClient.getInstance().getService().saveStorageFile(Params.of("userId", userId, "oldKey", oldKey,
                "headUri", headUri)).enqueue(callback);
    }
}
