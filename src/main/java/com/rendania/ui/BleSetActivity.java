/*
 * Lets the user rename the vehicle's Bluetooth module, change its PIN or choose remote learning. A
 * rename, and a PIN change made without a "blePassword" extra, is sent through BleRequest. The
 * screen then waits up to 15 seconds for a "bleSetNameSuccess" or "pinSetSuccess" broadcast. The
 * receiver cancels the pending timeoutTask; otherwise timeoutTask closes the progress dialog and
 * posts message 1 for a failure toast. When the extra is present, the new PIN and the remote-learn
 * choice go back to the caller through setResult with codes 1 and 3.
 */
package com.rendania.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.api.BleRequest;
import com.mh.library.view.InputDialog;

public class BleSetActivity extends BaseActivity {

    private TextView titleView;

    private TextView bleNameView, blePasswordView, remoteLearnView;

    private TextView backView;

    private InputDialog nameInputDialog, passwordInputDialog;

    private ProgressDialog progressDialog;

    /**
     * Either action means the change was confirmed. The pending timeout is removed so no failure
     * toast follows, and the progress dialog closes if it is still showing.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtil.isEqual("pinSetSuccess", intent.getAction())) {
                handler.removeCallbacks(timeoutTask);
                ToastUtil.show(BleSetActivity.this, "蓝牙密码设置成功");
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } else if (StringUtil.isEqual("bleSetNameSuccess", intent.getAction())) {
                handler.removeCallbacks(timeoutTask);
                ToastUtil.show(BleSetActivity.this, "蓝牙名称设置成功");
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ToastUtil.show(BleSetActivity.this, "设置失败");
            }
        }
    };

    /**
     * Runs 15 seconds after a request is accepted unless a confirmation broadcast removes it
     * first. It reports failure through the handler rather than directly.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();
            handler.sendEmptyMessage(1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_set);

        initViews();
        registerResultReceiver();
    }


    private void initViews() {

        titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText("蓝牙设置");
        titleView.setVisibility(View.VISIBLE);
        backView = (TextView) findViewById(R.id.tv_title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameInputDialog = new InputDialog();
        passwordInputDialog = new InputDialog();

        bleNameView = (TextView) findViewById(R.id.tv_set_ble_name);
        bleNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming goes ahead only while AppContext.foreground is set; otherwise a dialog
                // with one neutral button explains why.
                if (AppContext.foreground) {
                    handleViewClick(v);
                } else {
                    new AlertDialog.Builder(BleSetActivity.this).setMessage("请登录app，否则不能设置蓝牙名称").setNeutralButton("确定", null).show();
                }
            }
        });
        blePasswordView = (TextView) findViewById(R.id.tv_set_ble_password);
        blePasswordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either condition is enough: the foreground flag, or a non-empty blePassword
                // extra from the caller.
                if (AppContext.foreground || !StringUtil.isEmpty(getIntent().getStringExtra("blePassword"))) {
                    handleViewClick(v);
                } else {
                    new AlertDialog.Builder(BleSetActivity.this).setMessage("请连接蓝牙设备或登录app，否则不能设置蓝牙密码").setNeutralButton("确定", null).show();
                }
            }
        });
        remoteLearnView = (TextView) findViewById(R.id.tv_remote_learn);
        remoteLearnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remote learning depends only on the blePassword extra, not on the foreground
                // flag.
                if (!StringUtil.isEmpty(getIntent().getStringExtra("blePassword"))) {
                    handleViewClick(v);
                } else {
                    new AlertDialog.Builder(BleSetActivity.this).setMessage("请连接蓝牙设备否则不能学习遥控器").setNeutralButton("确定", null).show();
                }
            }
        });
    }

    private void handleViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_set_ble_name:
                // An empty entry just clears the dialog and sends nothing; any other text goes to
                // setBleName. The hint limits names to 20 letters and digits.
                nameInputDialog.show(this, "设置蓝牙名称", "", "请输入20位以内的英文字母和数字", 1, 20, "取消", null, "确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StringUtil.isEmpty(nameInputDialog.getInput())) {
                            nameInputDialog.clear();
                        } else {
                            setBleName(nameInputDialog.getInput());
                        }
                    }
                });

                break;
            case R.id.tv_set_ble_password:
                passwordInputDialog.show(this, "设置蓝牙密码", "", "请输入6位数字密码", 0, 6, "取消", null, "确定", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Input shorter than 6 characters is rejected with a toast. Without a
                        // blePassword extra the PIN goes to the server. With one, it is returned
                        // under that same extra with result code 1 and the screen closes, so no
                        // request or timeout runs.
                        if (passwordInputDialog.getInput().length() < 6) {
                            ToastUtil.show(BleSetActivity.this, "请输入六位蓝牙密码");
                        } else {
                            if (StringUtil.isEmpty(getIntent().getStringExtra("blePassword"))) {
                                setBlePassword(passwordInputDialog.getInput());
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("blePassword", passwordInputDialog.getInput());
                                passwordInputDialog.clear();
                                setResult(1, intent);
                                finish();
                            }
                        }
                    }
                });
                break;
            case R.id.tv_remote_learn:
                // Result code 3 with an empty intent is the only signal the caller gets for remote
                // learning; nothing is sent from here.
                setResult(3, new Intent());
                finish();
                break;
        }
    }

    private void setBleName(String name) {
        // Guards direct calls; the dialog callback already skips empty input.
        if (StringUtil.isEmpty(name)) {
            return;
        }
        // Indeterminate and cancelable, so the user may close it while the request or the wait is
        // still pending.
        progressDialog = ProgressDialog.show(this, null, "正在设置蓝牙名称", true, true);
        BleRequest bleRequest = new BleRequest();
        // The name request is keyed by the vehicle id, while the password request below uses the
        // hardware id.
        bleRequest.setBleName(AppContext.userCarsMessage.getVehicleId(), name, new NetworkCallback() {
            @Override
            public void onSuccess(String returnObj) {
                nameInputDialog.clear();
                // Success only means the request was accepted. The 15-second wait starts now, and
                // the confirmation broadcast ends it.
                handler.postDelayed(timeoutTask, 15000);
            }

            @Override
            public void onError(int statusCode, String statusMessage) {
                // On failure no timeout is posted, so the dialog must be closed here directly.
                progressDialog.dismiss();
                ToastUtil.show(BleSetActivity.this, "蓝牙名称设置失败");
                LogUtils.error("statusCode=" + statusCode + ",data=" + statusMessage);
            }
        });
    }

    private void setBlePassword(String password) {
        // each digit is sent with a leading "0"
        StringBuilder result = new StringBuilder();
        // Example: "123456" becomes "010203040506", twelve characters for a six-digit PIN.
        for (int i = 0; i < password.length(); i++) {
            result.append("0").append(password.substring(i, i + 1));
        }
        progressDialog = ProgressDialog.show(this, null, "正在设置蓝牙密码", true, true);
        BleRequest bleRequest = new BleRequest();
        bleRequest.setBlePassword(result.toString(), AppContext.userCarsMessage.getVehicleHWId(), new NetworkCallback() {
            @Override
            public void onSuccess(String returnObj) {
                passwordInputDialog.clear();
                // As with the name, clearing the input and starting the 15-second wait happen only
                // after the request is accepted.
                handler.postDelayed(timeoutTask, 15000);
            }

            @Override
            public void onError(int statusCode, String statusMessage) {
                ToastUtil.show(BleSetActivity.this, "蓝牙密码设置失败");
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Both actions share one receiver, which stays registered from onCreate until onDestroy.
     */
    private void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("pinSetSuccess");
        filter.addAction("bleSetNameSuccess");
        registerReceiver(resultReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping every pending callback and message stops timeoutTask from touching the progress
        // dialog after the activity is gone. The receiver is then unregistered so no later
        // broadcast reaches this instance.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(resultReceiver);
    }
}
