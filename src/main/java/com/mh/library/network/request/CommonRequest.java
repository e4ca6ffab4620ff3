package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

/**
 * Requests shared by several screens: the terms-of-service page and SMS codes.
 */
public class CommonRequest {

    /** The answer is the URL of the terms-of-service page. */
    public void getPageUrl(String orgCode, NetworkCallback callback) {
        ApiClient.getInstance().getService().getTermsOfService(Params.of("orgCode", orgCode)).enqueue(callback);
    }

    /** type names what the code is for: "1" register, "4" co-owner binding, "7" clear the login lock. */
    public void sendSmsCode(String phone, String type, NetworkCallback callback) {
        ApiClient.getInstance().getService().requestSmsCode(Params.of("phone", phone, "type", type)).enqueue(callback);
    }
}
