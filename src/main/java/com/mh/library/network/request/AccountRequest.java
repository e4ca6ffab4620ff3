package com.mh.library.network.request;

import com.mh.library.network.ApiClient;
import com.rendania.api.NetworkCallback;

/**
 * Registration: check that a user name, e-mail or phone is still free, then register.
 */
public class AccountRequest {

    public void checkAccount(String userName, NetworkCallback callback) {
        ApiClient.getInstance().getService().verifyUsername(Params.of("userName", userName)).enqueue(callback);
    }

    public void checkEmail(String email, NetworkCallback callback) {
        ApiClient.getInstance().getService().verifyEmail(Params.of("email", email)).enqueue(callback);
    }

    /** Checks the phone before an SMS code is asked for it (CommonRequest.sendSmsCode). */
    public void getVerifyCode(String phone, NetworkCallback callback) {
        ApiClient.getInstance().getService().verifyPhoneNumber(Params.of("phone", phone)).enqueue(callback);
    }

    /** smsType is the type the SMS code was asked under. */
    public void register(String orgCode, String userName, String phone, String email, String password,
                         String smsCode, String smsType, String deviceId, NetworkCallback callback) {
        ApiClient.getInstance().getService().register(Params.of("orgCode", orgCode, "userName", userName,
                "phone", phone, "email", email, "password", password, "smsCode", smsCode,
                "smsType", smsType, "deviceId", deviceId)).enqueue(callback);
    }
}
