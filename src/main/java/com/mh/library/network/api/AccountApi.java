package com.mh.library.network.api;

import com.mh.library.network.ApiClient;
import com.mh.library.network.request.Params;
import com.rendania.api.NetworkCallback;

/**
 * A forgotten password or user name: an SMS code to the account's phone or e-mail, then the
 * reset (mode "0", a new password) or the user name (mode "1", answered under "error").
 */
public class AccountApi {

    /** accountType "1" phone, "0" e-mail. */
    public void sendSmsCode(String account, String accountType, NetworkCallback callback) {
        ApiClient.getInstance().getService().sendFindPasswordSmsCode(
                Params.of("account", account, "accountType", accountType)).enqueue(callback);
    }

    public void findPasswordOrUserName(String account, String accountType, String smsCode, String password,
                                       String mode, NetworkCallback callback) {
        ApiClient.getInstance().getService().validateFindPasswordUser(Params.of("account", account,
                "accountType", accountType, "smsCode", smsCode, "password", password, "mode", mode))
                .enqueue(callback);
    }
}
