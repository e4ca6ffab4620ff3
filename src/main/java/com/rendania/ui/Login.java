/*
 * Login screen that checks the user's account and password, then opens MainActivity. onCreate
 * fills in the username from an intent extra or the cached account, checks for updates when a
 * network is available, and registers the activity with SessionManager. Each onResume clears the
 * session and cache, then shows either a "login expired" dialog or a pending system message held
 * in AppContext.deviceId. doLogin checks the input, makes sure a JPush registration id is cached,
 * and sends the login request. On success it saves the account, resets the gesture-password prefs
 * when in forgot-gesture mode, and finishes. The other buttons open registration, FAQ, password
 * recovery and BLE screens.
 */
package com.rendania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.rendania.api.AccountPrefs;
import com.rendania.api.DialogHelper;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.api.UpdateChecker;
import com.rendania.app.AppContext;
import com.mh.library.util.DeviceInfo;
import com.mh.library.util.LogUtils;
import com.mh.library.util.PrefsUtil;
import com.mh.library.util.SessionManager;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.NetworkUtil;
import com.mh.library.network.request.LogoutRequest;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class Login extends Activity implements View.OnClickListener {

    private EditText userNameInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView registerButton;
    private TextView updatePasswordButton;
    private TextView faqButton;
    private TextView bleButton;
    Intent intent;
    String deviceId;
    /**
     * True only when the username came from the cache and the "isForgetGesture" pref is set; it
     * then locks the username field, and a successful login clears the gesture settings.
     */
    private Boolean forgetGesture = false;
    /**
     * Only one progress dialog is kept: showLoginProgress dismisses any earlier one, and both
     * login callbacks dismiss the current one.
     */
    private Dialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.logoin);
        initViews();
        checkUpdate();
        SessionManager.addActivity(Login.this);
    }
    private void checkUpdate() {
        // The update check runs only with a network; without one the screen loads without
        // checking.
        boolean isConnected = NetworkUtil.isNetworkAvailable(Login.this);
        if (isConnected) {
            UpdateChecker updateChecker = new UpdateChecker();
            updateChecker.checkUpdate(Login.this, null);
        }
    }
    /**
     * An intent extra wins over the cached name. For example, extra "abc" with cached "xyz" shows
     * "abc" and leaves forgetGesture false, because the cache branch never runs.
     */
    private void initViews() {
        deviceId = DeviceInfo.getDeviceId(AppContext.context);
        userNameInput = (EditText) findViewById(R.id.UserName);
        AccountPrefs accountPrefs = new AccountPrefs("UserAccount");
        String cacheUserName = accountPrefs.getStringValue("userName");
        String userName = getIntent().getStringExtra("userName");
        if (!StringUtil.isEmpty(userName)){
            userNameInput.setText(userName);
        }else if(!StringUtil.isEmpty(cacheUserName)){
            userNameInput.setText(cacheUserName);
            // Missing pref returns the default false, so the field stays editable.
            forgetGesture = (Boolean)PrefsUtil.get(AppContext.context,"isForgetGesture", false);
            if(forgetGesture) {
                userNameInput.setEnabled(false);
            }
        }
        passwordInput = (EditText) findViewById(R.id.textPasswd);
        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);

        registerButton = (TextView) findViewById(R.id.registbtn);
        registerButton.setOnClickListener(this);

        updatePasswordButton = (TextView) findViewById(R.id.updatepassbtn);
        updatePasswordButton.setOnClickListener(this);

        faqButton = (TextView) findViewById(R.id.tv_login_faq);
        faqButton.setOnClickListener(this);

        bleButton = (TextView) findViewById(R.id.tv_login_ble);
        bleButton.setOnClickListener(this);
    }

    @Override
    protected void onResume () {
        super.onResume();
        // Every return to this screen logs the user out locally by resetting the loaded flag, the
        // session and the cache.
        AppContext.userLoaded = false;  //当每次回到这个Activity时。
        SessionManager.clearSession();
        SessionManager.clearCache();
        Boolean isAuthenticationFailure = (Boolean) PrefsUtil.get(AppContext.context, "isAuthenticationFailure",false);
        if(isAuthenticationFailure) {
            // The flag is cleared before the dialog is shown, so the expiry notice appears only
            // once.
            PrefsUtil.put(this, "isAuthenticationFailure", false);
            DialogHelper.showTipDialog(this, "提示", "登录信息已过期,请重新登录", "我知道了", null, null, null);
        }else if(!StringUtil.isEmpty(AppContext.deviceId)){
            new AlertDialog.Builder(this).setTitle("系统消息")
                    .setMessage(AppContext.deviceId)
                    .setPositiveButton("我知道了", null).show();
            AppContext.deviceId = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                doLogin();
                break;
            case R.id.registbtn:
                intent = new Intent(this, RegistActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login_faq:
                intent = new Intent(this, LoginFqaActvitiy.class);
                startActivity(intent);
                break;
            case R.id.updatepassbtn:
                intent = new Intent(this, ForgetPasswordOrName .class);
                startActivity(intent);
                break;
            case R.id.tv_login_ble:
                intent = new Intent(this,BLEActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled: RESULT_OK opens BLEActivity, and any other result
        // shows a Bluetooth failure toast.
        if(requestCode == 100){
            if(resultCode == Activity.RESULT_OK){
                Intent intent = new Intent(Login.this,BLEActivity.class);
                startActivity(intent);
            }else{
                Toast.makeText(Login.this,"蓝牙打开失败",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 登录
     */
    private void doLogin(){
        // Checks run in order: empty account or password, then no network, then spaces in the
        // account, and only then the request.
        final String account = userNameInput.getText().toString();
        final String password = passwordInput.getText().toString();
        if (!(account.length() == 0 || password.length() == 0)) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.show(Login.this, "当前网络不可用，请检查您的网络设置");
            } else if (account.indexOf(" ") != -1 || account.indexOf("/s") != -1) {
                ToastUtil.show(Login.this, "帐号中存在空格 请重新输入");
            } else {
                showLoginProgress();
                AppContext.channelCode = (String)PrefsUtil.get(AppContext.context,"registerId",""); //获得缓存中的RegistrationID，如果没有则此返回的是空字符串
                // If JPush also returns an empty id, the empty string is cached and this branch
                // asks JPush again on the next login.
                if(StringUtil.isEmpty(AppContext.channelCode)) { //如果是空字符串，
                    AppContext.channelCode = JPushInterface.getRegistrationID(AppContext.context);
                    PrefsUtil.put(AppContext.context,"registerId",AppContext.channelCode); //将获得的不为空的registrationID放入缓存中
                }
                LogoutRequest request = new LogoutRequest();
                // Sends the account, password, device id, a fixed code, the channel code and the
                // app version name.
                request.login(account,password,deviceId,"7317771",AppContext.channelCode,DeviceInfo.getVersionName(this),new NetworkCallback() {
                    @Override
                    public void onSuccess(String result) {
                        progressDialog.dismiss();
                        AccountPrefs accountPrefs = new AccountPrefs("UserAccount");
                        // Saves the account so that initViews can fill in the username next time.
                        accountPrefs.saveAccount(account,password);
                        PrefsUtil.put(AppContext.context,"username",account);
                        // In forgot-gesture mode, clears the stored gesture password and its
                        // switches, so that none is in effect.
                        if(forgetGesture){
                            PrefsUtil.put(AppContext.context,"isSetGesturePassWord",false);
                            PrefsUtil.put(AppContext.context,"isSwitchStatus", false);
                            PrefsUtil.put(AppContext.context,"gesturePsd","");
                            PrefsUtil.put(AppContext.context,"isForgetGesture",false);
                        }
                        intent = new Intent(Login.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing keeps Back from returning to the login screen after
                        // MainActivity opens.
                        finish();
                    }
                    @Override
                    public void onError(int errorCode, String message) {
                        LogUtils.debug("密码错误",message +"   "+errorCode);
                        progressDialog.dismiss();
                        // Failures go to ErrorHandler with code 0, after the dialog is dismissed.
                        ErrorHandler.handle(0, Login.this, errorCode, message);
                    }
                });
            }
        } else {
            ToastUtil.show(Login.this, "亲！帐号或密码不能为空哦");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Replaces any open dialog before showing a new one, so repeated taps never stack dialogs.
     */
    private void showLoginProgress(){
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = LoadingDialog.create(this,"正在验证账号");
        progressDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics page end and pause are recorded after super.onPause.
        MobclickAgent.onPageEnd("Login");
        MobclickAgent.onPause(this);
    }
}
