/*
 * Runs a two-step entry of a six-digit door lock password, then sends it for the current vehicle
 * and polls until the stored value matches. Digits come only from PasswordKeyboard into six boxes
 * plus saveView. When the sixth box changes, a worker thread waits 100 ms and posts message 0, and
 * the main-thread handler treats the entry as either the first one or the confirming one. A
 * matching pair goes out through sendPassword, after which checkRunnable and message 1 drive
 * verifyPassword every 3 s. firstPassword and retryCount carry the state between these
 * asynchronous steps.
 */
package com.rendania.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rendania.R;
import com.rendania.app.AppContext;
import com.rendania.common.PasswordKeyboard;
import com.rendania.api.NetworkCallback;
import com.mh.library.network.NetworkUtil;
import com.mh.library.network.api.DoorPasswordApi;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorPasswordActivity extends Activity {

    /**
     * The six digit boxes show the masked entry; this screen reads the entered password from
     * saveView's text, never from the boxes themselves.
     */
    private TextView hintView, digitView1, digitView2, digitView3, digitView4, digitView5, digitView6, saveView,
            explainDotView, explainHintView,promptHintView;

    private TextView titleView;
    private TextView backView;
    private PasswordKeyboard passwordKeyboard;

    /**
     * Holds the first complete entry; while it is null or not six characters long, the next
     * complete entry is taken as a first entry rather than as a confirmation.
     */
    public String firstPassword;
    public String confirmPassword;

    private Dialog loadingDialog = null;
    /**
     * Counts checks of the stored password that did not match or failed; it goes back to 0 on
     * success, on final failure and when the network is lost during polling.
     */
    private int retryCount = 0;
    
    // 用于区别是否第一次设置密码还是补充设置密码
    private boolean isFirstSetting = true;

    /**
     * Created on the main thread in initHandler, so message 0, sent from the worker thread in the
     * sixth box's watcher, is still handled on the main thread.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which otherwise throws.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.activity_door_password);
        initViews();
        bindTextWatchers();
        // Creates the keyboard and also the handler that the watchers bound just above send to.
        setupInput();
        initLoadingDialog();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 0 means the sixth box changed; message 1 means a scheduled check of the
                // stored password is due.
                switch (msg.what) {
                case 0:
                    // 是否输入完成
                    if (digitView6.getText() != null && digitView6.getText().toString().length() >= 1
                        && digitView6.getText().toString().equals(getString(R.string.door_pwd_dot))) {

                        // First pass: firstPassword is null, so a full entry such as 123456 is
                        // stored and the boxes are cleared for the confirmation; on the second
                        // pass it is six characters long, so the new entry is compared with it.
                        if (firstPassword == null || firstPassword.length() != 6) {
                            firstPassword = saveView.getText().toString();
                            hintView.setText("请再次输入密码");
                            clearDigits();
                        } else {
                            confirmPassword = saveView.getText().toString();
                            if (confirmPassword.equals(firstPassword)) {
                                // The network is checked before sending; without it the whole
                                // entry starts over from the first step.
                                if (!NetworkUtil.isNetworkAvailable(AppContext.context)) {
                                    ToastUtil.show(R.string.network_dissmiss);
                                    resetPassword();
                                } else {
                                    // The keyboard stays disabled through sending and polling and
                                    // is enabled again only through resetPassword.
                                    passwordKeyboard.setKeyboardEnabled(false);
                                    sendPassword(firstPassword);
                                }
                            } else {
                                explainHintView.setVisibility(View.GONE);
                                explainDotView.setVisibility(View.GONE);
                                promptHintView.setVisibility(View.VISIBLE);
                                // On a mismatch both entries are dropped and the user starts again
                                // from the first one, with the prompt shown in place of the
                                // explanation.
                                resetPassword();
                                // Set after resetPassword, so the first-box change caused by its
                                // clearDigits still sees true and leaves the prompt up; the first
                                // box's watcher hides the prompt on the next change and sets this
                                // back to true.
                                isFirstSetting = false;
                            }
                        }
                    }
                    break;

                case 1:
                    // A lost network ends polling at once as a failure, without using the
                    // remaining retries.
                    if (!NetworkUtil.isNetworkAvailable(AppContext.context)) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.show(R.string.network_dissmiss);
                        retryCount = 0;
                        resetPassword();
                    } else {
                        verifyPassword();
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Brings the screen back to the first-entry step: dropping firstPassword makes the next
     * complete entry a first entry again, and the keyboard is re-enabled. It touches neither
     * retryCount nor the loading dialog; callers handle those.
     */
    private void resetPassword() {
        firstPassword = null;
        hintView.setText(R.string.please_input_password);
        clearDigits();
        passwordKeyboard.setKeyboardEnabled(true);
    }

    /**
     * The value is sent with "00" appended, so "123456" goes out as "12345600", and verifyPassword
     * compares against the same suffixed form. The loading dialog stays up through all polling and
     * is closed only on final success or failure, or when the screen goes.
     */
    private void sendPassword(String password) {
        // 发送密码
        Map map = new HashMap();
        map.put("keyboardPassword", password + "00");
        JSONObject jsonObject = new JSONObject(map);
        LoadingDialog.setMessage(getString(R.string.is_load), loadingDialog);
        loadingDialog.show();
        // The vehicle id is read from AppContext.userCarsMessage at each call.
        new DoorPasswordApi().configPassword(AppContext.userCarsMessage.getVehicleHWId(), jsonObject.toString(), new NetworkCallback() {
            @Override
            public void onSuccess(String data) {
                // A successful send does not end the flow: the first check of the stored list is
                // scheduled 3 s later, and the dialog stays shown.
                handler.postDelayed(checkRunnable, 3000);
                passwordKeyboard.setKeyboardEnabled(false);
            }

            @Override
            public void onError(int errorCode, String errorStr) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtil.show(R.string.send_door_password_fail);
                // A failed send returns to the first-entry step without any polling.
                resetPassword();
            }
        });
    }

    /**
     * 是否设置门锁密码成功
     */
    private void verifyPassword() {
        LoadingDialog.setMessage(getString(R.string.is_load), loadingDialog);
        new DoorPasswordApi().getKeyboardList(AppContext.userCarsMessage.getVehicleHWId(), new NetworkCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    // Only the first entry of the returned array is compared.
                    JSONObject object = jsonArray.getJSONObject(0);
                    String password = object.getString("keyboardPassword");
                    // A match closes the screen, and the toast is the only feedback shown.
                    if (StringUtil.isEqual(password, firstPassword + "00")) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.show(R.string.door_password_success);
                        retryCount = 0;
                        finish();
                    } else {
                        // With retryCount starting at 0, checks run at counts 0, 1, 2, 3 and 4, so
                        // there are up to five checks about 3 s apart before giving up.
                        if (retryCount == 4) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ToastUtil.show(R.string.door_password_fail);
                            retryCount = 0;
                            resetPassword();
                        } else {
                            retryCount++;
                            handler.postDelayed(checkRunnable, 3000);
                        }
                    }
                } catch (JSONException e) {
                    // An empty or unreadable list counts as a failed check.
                    e.printStackTrace();
                    onError(0, e.getMessage());
                }
            }

            @Override
            public void onError(int errorCode, String errorStr) {
                // Request errors use the same limit and the same counter as a mismatch, so any mix
                // of the two still stops after five checks.
                if (retryCount == 4) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(R.string.door_password_fail);
                    retryCount = 0;
                    resetPassword();
                } else {
                    retryCount++;
                    handler.postDelayed(checkRunnable, 3000);
                }
            }
        });
    }

    Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // A late answer may post this after the screen is gone; no check starts then.
            if (isDestroyed()) {
                return;
            }
            // The check goes through message 1 so that the handler's network test runs before
            // every poll.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };

    /**
     * Clearing also changes the first and sixth boxes, so their watchers run again; the handler's
     * step for the sixth box acts only when that box holds the dot string.
     */
    private void clearDigits() {
        digitView1.setText(R.string.door_pwd_placeholder);
        digitView2.setText(R.string.door_pwd_placeholder);
        digitView3.setText(R.string.door_pwd_placeholder);
        digitView4.setText(R.string.door_pwd_placeholder);
        digitView5.setText(R.string.door_pwd_placeholder);
        digitView6.setText(R.string.door_pwd_placeholder);
    }

    private void initViews() {
        hintView = (TextView) super.findViewById(R.id.tv_hint);

        digitView1 = (TextView) super.findViewById(R.id.tv_pwd1);
        digitView2 = (TextView) super.findViewById(R.id.tv_pwd2);
        digitView3 = (TextView) super.findViewById(R.id.tv_pwd3);
        digitView4 = (TextView) super.findViewById(R.id.tv_pwd4);
        digitView5 = (TextView) super.findViewById(R.id.tv_pwd5);
        digitView6 = (TextView) super.findViewById(R.id.tv_pwd6);

        saveView = (TextView) super.findViewById(R.id.tv_pwd_save);

        explainDotView = (TextView) super.findViewById(R.id.tv_explain_dot);
        explainHintView = (TextView) super.findViewById(R.id.tv_explain_hint);
        promptHintView = (TextView) super.findViewById(R.id.tv_prompt_hint);
        
        titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText(R.string.door_pwd_title);
        titleView.setVisibility(View.VISIBLE);
        backView = (TextView) findViewById(R.id.tv_title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DoorPasswordActivity.this.finish();
            }
        });
    }

    private void bindTextWatchers() {
        digitView1.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
            	LogUtils.debug("afterTextChanged","第一个字符改变");
                // Runs on every change of the first box, clearing included; it only hides the
                // mismatch prompt, once, after isFirstSetting was set to false.
                if (digitView1.getText() != null && digitView1.getText().toString().length() >= 1) {
                	if(isFirstSetting==false){
                		promptHintView.setVisibility(View.GONE);
                		LogUtils.debug("afterTextChanged111111","不是第一次设置密码"+isFirstSetting);
                		isFirstSetting = true;
                	}
                }
            }
        });
        digitView6.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                // 验证是否输入完成（延迟100ms后交给handler处理）
                if (!StringUtil.isEmpty(digitView6.getText().toString())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                // 启动handler处理
                                Message msg = handler.obtainMessage();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                        }
                    }).start();
                }
            }
        });
    }

    private void setupInput() {
        passwordKeyboard = new PasswordKeyboard(this);
        ArrayList tvList = new ArrayList();
        tvList.add(digitView1);
        tvList.add(digitView2);
        tvList.add(digitView3);
        tvList.add(digitView4);
        tvList.add(digitView5);
        tvList.add(digitView6);
        // saveView is handed over with the six boxes because the handler reads the full entry from
        // its text.
        tvList.add(saveView);
        passwordKeyboard.setTextViews(tvList);

        // Input type TYPE_NULL keeps the system soft keyboard from editing the boxes, so
        // digits come only from PasswordKeyboard.
        digitView1.setInputType(InputType.TYPE_NULL);

        digitView2.setInputType(InputType.TYPE_NULL);
        digitView3.setInputType(InputType.TYPE_NULL);
        digitView4.setInputType(InputType.TYPE_NULL);
        digitView5.setInputType(InputType.TYPE_NULL);
        digitView6.setInputType(InputType.TYPE_NULL);

        initHandler();
    }

    private void initLoadingDialog() {
        loadingDialog = LoadingDialog.create(this, getString(R.string.is_load));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly, and onDestroy then drops any pending checks.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pending checks are dropped so that a queued poll does not start after the screen is
        // gone, and the loading dialog goes with the screen.
        super.onDestroy();
        handler.removeMessages(1);
        handler.removeCallbacks(checkRunnable);
        loadingDialog.dismiss();
    }
}
