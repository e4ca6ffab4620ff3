/*
 * Base activity that tracks the open-activity list, records when the app goes to the background,
 * and on every start may send the user to gesture-lock verification. onStop and a screen-off
 * receiver set the isbackground flag in preferences. onStart reads that flag, together with the
 * gesture code in AppContext and the isReturn flag, to decide whether to open
 * GestureVerifyActivity. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.rendania.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.rendania.api.AccountPrefs;
import com.rendania.ui.GestureVerifyActivity;
import com.rendania.ui.R;
import com.mh.library.util.DeviceInfo;
import com.mh.library.util.LogUtils;
import com.mh.library.util.PrefsUtil;
import com.mh.library.util.SessionManager;
import com.mh.library.util.StringUtil;
import com.mh.library.view.dialog.LoadingDialog;

/**
 * 基类Activity
 */
public class BaseActivity extends FragmentActivity {
    private ScreenReceiver screenReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager.addActivity(this);


        screenReceiver = new ScreenReceiver();
        registerScreenReceiver();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AccountPrefs accountPrefs = new AccountPrefs("UserAccount");
        String password = accountPrefs.getStringValue("password");
        // Verification is considered only when no gesture code is held yet, or the app was
        // backgrounded, or isReturn is set.
        if (StringUtil.isEmpty(AppContext.gestureCode) || (boolean) PrefsUtil.get(AppContext.context, "isbackground", false) || (boolean) PrefsUtil.get(AppContext.context, "isReturn", false)) {
            // It also needs the gesture switch on and a gesture password both flagged and stored,
            // plus a non-empty saved account password.
            if ((boolean) PrefsUtil.get(AppContext.context, "isSwitchStatus", false) && (boolean) PrefsUtil.get(AppContext.context, "isSetGesturePassWord", false) && (!(StringUtil.isEmpty((String) PrefsUtil.get(AppContext.context, "gesturePsd", ""))))) {
                if (!password.isEmpty()) {
                    // Any non-empty code makes the first test false on later starts; isbackground
                    // is not cleared here.
                    AppContext.gestureCode = "1234";
                    PrefsUtil.put(AppContext.context, "isReturn", false);
                    Intent intent = new Intent();
                    intent.setClass(this, GestureVerifyActivity.class);

                    startActivity(intent);
                    AppContext.gestureVerifying = true;
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog still showing before the activity is destroyed.
        LoadingDialog.dismiss();
        super.onDestroy();
        SessionManager.removeActivity(this);
        unregisterReceiver(screenReceiver);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Rewritten on every stop, so it becomes false when DeviceInfo reports the app still in
        // the foreground.
        if (DeviceInfo.isAppInBackground(AppContext.context)) {
            PrefsUtil.put(AppContext.context, "isbackground", true);
        } else {
            PrefsUtil.put(AppContext.context, "isbackground", false);
        }

    }

    class ScreenReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {    // 开屏


            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {  // 锁屏
                // Screen-off counts as going to the background, so the next start asks for the
                // gesture again when the other conditions hold.
                PrefsUtil.put(AppContext.context, "isbackground", true);
                LogUtils.debug("锁屏", "isbackground:" + PrefsUtil.get(AppContext.context, "isbackground", true));


            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {


            }
        }
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    protected void openPage(Class<?> clazz) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        startActivity(intent);
        // Adds a slide-from-right transition; openPageForResult opens the screen without it.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void openPageForResult(Class<?> clazz, int requestCode) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        startActivityForResult(intent, requestCode);
    }

}
