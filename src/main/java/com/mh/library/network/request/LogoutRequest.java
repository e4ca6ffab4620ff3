/*
 * Account session calls. Each method packs its arguments with Params.of, which puts in
 * ControlParams.token when one is held and skips null values. It then enqueues the call on the
 * shared ApiClient service, so the answer reaches the given callback. None of these methods sets
 * or clears the token itself.
 */
package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

import java.util.HashMap;

/**
 * The account session: log in, log out, change the password, clear the server's login lock.
 */
public class LogoutRequest {

    public void login(String userName, String password, String deviceId, String orgCode,
                      String registrationId, String appVersion, NetworkCallback callback) {
        // The login call takes an empty header map besides the form fields; while
        // ControlParams.token is null, only the given fields are sent.
        ApiClient.getInstance().getService().login(new HashMap<String, String>(),
                Params.of("userName", userName, "password", password, "deviceId", deviceId,
                        "orgCode", orgCode, "registrationId", registrationId, "appVersion", appVersion))
                .enqueue(callback);
    }

    /** allowOtherLogin "1" lets other phones log in to the account, "0" locks it to this device. */
    public void logout(String allowOtherLogin, String deviceId, NetworkCallback callback) {
        ApiClient.getInstance().getService().logout(
                Params.of("allowOtherLogin", allowOtherLogin, "deviceId", deviceId)).enqueue(callback);
    }

    public void changePassword(String oldPassword, String newPassword, String userName, NetworkCallback callback) {
        ApiClient.getInstance().getService().changePassword(
                Params.of("oldPassword", oldPassword, "newPassword", newPassword, "userName", userName))
                .enqueue(callback);
    }

    /**
     * The smsCode here is one requested through CommonRequest.sendSmsCode under the login-lock
     * type.
     */
    public void clearLoginStatus(String phone, String smsCode, NetworkCallback callback) {
        ApiClient.getInstance().getService().clearLoginFlag(
                Params.of("phone", phone, "smsCode", smsCode)).enqueue(callback);
    }
}
