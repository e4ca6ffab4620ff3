package com.rendania.account;

import android.app.AlertDialog;
import android.content.Context;

import com.mh.library.network.ControlParams;
import com.mh.library.network.request.LogoutRequest;
import com.rendania.TestSupport;
import com.rendania.api.AccountPrefs;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Set-up shared by the account tests. */
final class Account {

    private Account() {
    }

    /** The phone as after a login with the user: the account saved, token and user held. */
    static void loggedIn(String user, String password) {
        new AccountPrefs("UserAccount").saveAccount(user, password);
        new LogoutRequest().login(user, password, "", "7317771", "", "1.0", new NetworkCallback() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        });
        TestSupport.waitUntil("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ControlParams.token != null;
            }
        });
    }

    /** The guide pages were seen on an earlier start. */
    static void notFirstStart() {
        AppContext.context.getSharedPreferences("phone", Context.MODE_PRIVATE).edit()
                .putBoolean("firststart", false).commit();
    }

    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
