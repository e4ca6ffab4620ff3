package com.rendania.account;

import android.app.AlertDialog;
import android.content.Context;

import com.rendania.TestSupport;
import com.rendania.api.AccountPrefs;
import com.rendania.app.AppContext;

import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Set-up shared by the account tests. */
final class Account {

    private Account() {
    }

    /** The phone as after a login with the user: the account saved, token and user held. */
    static void loggedIn(String user, String password) {
        new AccountPrefs("UserAccount").saveAccount(user, password);
        TestSupport.logIn(user, password, "");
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
