/*
 * Base Retrofit callback that turns the server's JSON envelope and transport errors into onSuccess
 * or onError calls with numeric codes. The Activity constructor shows a loading dialog, which
 * onResponse or onFailure dismisses. A response carrying both data and user also updates the
 * global user, the token and the loaded flag. A failure mentioning 401 starts a silent re-login
 * from the saved account.
 */
package com.rendania.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.gson.Gson;
import com.rendania.app.AppContext;
import com.mh.library.bean.UserMessage;
import com.mh.library.network.ApiClient;
import com.mh.library.network.ControlParams;
import com.mh.library.network.request.LogoutRequest;
import com.mh.library.util.DeviceInfo;
import com.mh.library.util.PrefsUtil;
import com.mh.library.util.StringUtil;
import com.mh.library.view.dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class NetworkCallback implements Callback<String> {
    private Dialog progressDialog;
    /**
     * 成功回调
     */
    public abstract void onSuccess(String s);
    /**
     * 失败回调
     */
    public abstract void onError(int code, String message);

    /**
     * Optional hook, called after onSuccess or onError whenever the response text contains
     * errorType.
     */
    public void onErrorType(int code, String errorType) {
    }

    public NetworkCallback() {
    }

    public NetworkCallback(Activity activity) {
        progressDialog = LoadingDialog.create(activity, "");
        progressDialog.show();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // An empty body skips parsing and is reported as code 233.
        if (StringUtil.isEmpty(response.body())) {
            onError(233, "获取的返回值s为空值");
        } else {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response.body());
                // A body without an integer errno throws here, and the catch only prints it, so no
                // callback runs. Exceptions thrown by a subclass's onSuccess or onError are
                // swallowed the same way.
                int errno = jsonObject.getInt("errno");
                if (errno == 0) {
                    if (jsonObject.has("data")) {
                        // Treated as a login: the first user entry becomes the global UserMessage,
                        // and data becomes the request token.
                        if (jsonObject.has("user")){
                            AppContext.userLoaded=true;
                            JSONArray userArray= new JSONArray(jsonObject.getString("user"));
                            JSONObject userObject=userArray.getJSONObject(0);
                            AppContext.userMessage=new Gson().fromJson(userObject.toString(), UserMessage.class);
                            ControlParams.token=jsonObject.getString("data");
                        }
                        onSuccess(jsonObject.getString("data"));
                    } else {
                        onSuccess(response.body());
                    }
                } else {
                    // Error text comes from data, then msg, then error. If none of them is
                    // present, getString throws and no error callback runs.
                    if (jsonObject.has("data")) {
                        onError(errno, jsonObject.getString("data"));
                    } else if (jsonObject.has("msg")) {
                        onError(errno, jsonObject.getString("msg"));
                    } else {
                        onError(errno, jsonObject.getString("error"));
                    }
                }
                if (jsonObject.toString().contains("errorType")) {
                    onErrorType(errno, jsonObject.getString("errorType"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Failures are classified by substring of the throwable text, in this order. For example,
        // a message containing both 500 and timeout gets code 500, not 604.
        if (t.toString().contains("401")) {
            // Clearing the flag first means later 401 failures start no further login until the
            // current one succeeds and sets the flag again.
            if (AppContext.userLoaded){
                AppContext.userLoaded=false;
                reloginWithSavedAccount();
            }
            onError(401, t.toString());

        } else if (t.toString().contains("403")|| t.toString().contains("No address associated with hostname")) {
                ApiClient.getInstance().setBaseUrl(ApiClient.getFallbackUrl());
                onError(600, t.toString());
        } else if (t.toString().contains("500")) {
            onError(500, t.toString());
        } else if (t.toString().contains("network not connected")) {
            onError(-2, t.toString());
        } else if (t.toString().contains("Socket closed")) {
            // Socket关闭时不回调
        } else {
            // Anything unmatched gets 604 if it mentions timeout, otherwise the generic 600.
            if(t.toString().contains("timeout")){
                onError(604, t.toString());
            }else {
                onError(600, t.toString());
            }

        }
    }

    /**
     * Logs in with the saved UserAccount name and password through a callback that shows no
     * dialog. Success stores the token and restores userLoaded. Failure sets
     * isAuthenticationFailure, blanks the saved password and broadcasts
     * RefreshAuthenticationFailure.
     */
    private static void reloginWithSavedAccount() {
        AccountPrefs accountPrefs = new AccountPrefs("UserAccount");
        new LogoutRequest().login(accountPrefs.getStringValue("userName"), accountPrefs.getStringValue("password"), DeviceInfo.getDeviceId(AppContext.context), "7317771", AppContext.channelCode, DeviceInfo.getVersionName(AppContext.context), new NetworkCallback() {
            @Override
            public void onSuccess(String s) {
                ControlParams.token=s;
                AppContext.userLoaded=true;

            }

            @Override
            public void onError(int code, String message) {
                PrefsUtil.put(AppContext.context, "isAuthenticationFailure", true);
                new AccountPrefs("UserAccount").savePassword("");
                Intent intent = new Intent();
                intent.setAction("RefreshAuthenticationFailure");
                AppContext.context.sendBroadcast(intent);
            }
        });
    }

}
