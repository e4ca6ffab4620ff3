/*
 * Wraps a private SharedPreferences file whose name the caller chooses. The network and activity
 * code use the "UserAccount" file to keep the last user name and password, for silent re-login and
 * for the gesture-lock check.
 */
package com.rendania.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendania.app.AppContext;

public class AccountPrefs {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public AccountPrefs(String preferenceName) {
        this.preferences = AppContext.context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public void saveAccount(String userName, String password) {
        editor = preferences.edit();
        editor.putString("userName", userName);
        editor.putString("password", password);
        editor.commit();
    }

    public void savePassword(String password) {
        editor = preferences.edit();
        editor.putString("password", password);
        editor.commit();
    }

    public String getStringValue(String key) {
        // A missing key reads as an empty string rather than null, so callers can test the result
        // with isEmpty.
        return preferences.getString(key, "");
    }
}
