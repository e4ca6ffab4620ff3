/*
 * Scans for nearby BLE devices in a popup list, connects to the one the user taps, runs a password
 * handshake with it, and then sends lock, unlock and remote-learn commands. The path is: connect,
 * then ConnectCallback.onConnectSuccess picks the service and characteristic UUIDs, enableNotify
 * subscribes, verifyPassword or promptPassword runs, and handleResponse sets connectState to 2
 * when the device accepts the password. Most steps reach each other through `handler` messages: 0
 * logs, 1 writes bytes, 2 resubscribes, 4 and 8 tear down, 5 shows connecting, 6 is the
 * verification timeout and 9 hands a 20-byte notification to handleResponse. A command is
 * two-phase: sendControlCommand asks for control, and the device's 0xA3 reply makes handleResponse
 * send the command chosen by connectMode.
 */
package com.rendania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendania.util.BleByteUtil;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.rendania.adapter.ScanResultAdapter;
import com.rendania.api.SoundPlayer;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.util.LogUtils;
import com.mh.library.util.PrefsUtil;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.view.InputDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BLEActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Started on scanIcon in onScanStarted and cleared in onScanFinished, so it spins for the
     * scan's 5000 ms timeout.
     */
    private Animation rotateAnim;
    /**
     * Built lazily by initScanPopup on the first scan-button click; deviceList, deviceAdapter and
     * scanIcon are created there too, so startScan must not run before it.
     */
    private PopupWindow scanPopup = null;
    private View popView;
    // 扫瞄的设备保存集合
    private List<BleDevice> deviceList;
    // 扫瞄的设备adapter
    private ScanResultAdapter deviceAdapter;

    /**
     * The MAC address of this device is the preferences key under which the verified password is
     * stored, and removeBond matches bonded devices against it.
     */
    private BleDevice bleDevice; // 扫瞄后点击连接的蓝牙设备
    private String blePassword = "";
    /**
     * 1 means lock, 2 unlock and 4 remote learn; handleResponse reads it when the 0xA3 reply
     * arrives to decide which command to write.
     */
    private int connectMode; // 连接成功后的控制命令
    // 订阅蓝牙通知特征值的uuid
    private String serviceUuid;
    /**
     * These three UUID strings stay null until onConnectSuccess fills them, and both enableNotify
     * and writeData pass them to BleManager.
     */
    private String notifyCharUuid;
    // 向蓝牙写数据特征值的uuid
    private String writeCharUuid;
    private SoundPlayer soundPlayer;

    /**
     * One dialog instance is reused for every password prompt of this activity.
     */
    private InputDialog passwordDialog;

    /**
     * 0 after reset, 1 once notifications are subscribed but the password is unverified, 2 once
     * the device answered "password correct"; lock, unlock and the settings results act only at 2.
     */
    private int connectState; // 是否连接状态

    /**
     * FastBle connection callbacks; UI state changes are mostly posted to the handler rather than
     * done here.
     */
    class ConnectCallback extends BleGattCallback {

        @Override
        public void onStartConnect() {
            // Message 5 switches the status icon and text to "connecting"; the progress dialog is
            // non-cancelable, so a later dismiss in code is what closes it.
            handler.sendEmptyMessage(5);
            progressDialog.setMessage("正在连接蓝牙设备".concat(bleDevice.getDevice().getName()));
            progressDialog.show();
        }

        @Override
        public void onConnectFail(BleDevice result, BleException e) {
            // Message 4 closes the progress dialog and then queues message 8, which runs
            // disconnect() to reset state and remove the bond.
            handler.sendEmptyMessage(4);
            handler.sendMessage(handler.obtainMessage(0, "连接失败"));
        }

        // 连接成功后开始订阅蓝牙通知的特征值
        @Override
        public void onConnectSuccess(BleDevice result, BluetoothGatt gatt, int status) {
            handler.sendMessage(handler.obtainMessage(0, "连接成功---------->".concat(getCurrentTime())));
            // Two service layouts are tried in order: the service in `uuid` first, then the one in
            // `uuid_oldVersion`; the first one found supplies both the notify and the write
            // characteristic UUIDs.
            UUID uuid = UUID.fromString("2f2dfff0-2e85-649d-3545-3586428f5da3");
            BluetoothGattService service = gatt.getService(uuid);

            UUID uuid_oldVersion = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
            BluetoothGattService service_oldVersion = gatt.getService(uuid_oldVersion);

            if (null != service) {
                serviceUuid = service.getUuid().toString();
                notifyCharUuid = service.getCharacteristic(UUID.fromString("2f2dfff4-2e85-649d-3545-3586428f5da3")).getUuid()
                        .toString();
                writeCharUuid = service.getCharacteristic(UUID.fromString("2f2dfff5-2e85-649d-3545-3586428f5da3")).getUuid()
                        .toString();
            } else {
                if (null != service_oldVersion)  {

                    serviceUuid = service_oldVersion.getUuid().toString();

                    notifyCharUuid = service_oldVersion.getCharacteristic(UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb"))
                            .getUuid().toString();
                    writeCharUuid = service_oldVersion.getCharacteristic(UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb"))
                            .getUuid().toString();
                }else{

                    // With neither service present, message 8 tears the connection down and
                    // enableNotify is never reached.
                    handler.sendMessage(handler.obtainMessage(0, "未找到对应的蓝牙读写服务UUID"));
                    handler.sendEmptyMessage(8);
                    return;
                }
            }

            // Subscribing has to wait until here because it uses serviceUuid and notifyCharUuid
            // set just above.
            enableNotify();
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            // Takes the same teardown route as a failed connect: message 4, then message 8, then
            // disconnect().
            handler.sendEmptyMessage(4);
            handler.sendMessage(handler.obtainMessage(0, "连接断开---------->".concat(getCurrentTime())));
        }

    }

    /**
     * Shared by connecting, password verification, password change and remote learning; each flow
     * dismisses it on its own reply, timeout or teardown.
     */
    private ProgressDialog progressDialog;

    /**
     * Request code for the system enable-Bluetooth screen; onActivityResult switches on it, so it
     * has to stay a compile-time constant.
     */
    private final int enableRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble);
        initViews();
    }

    private TextView titleCenterView;
    private TextView titleBackView;
    private TextView titleRightView;
    private View titleBar;
    private TextView stateText;
    private ImageView stateIcon;
    private ImageView scanIcon;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);

        titleCenterView = (TextView) findViewById(R.id.tv_title_center);
        titleCenterView.setText("蓝牙控车");
        titleCenterView.setVisibility(View.VISIBLE);

        titleBackView = (TextView) findViewById(R.id.tv_title_back);
        titleBackView.setVisibility(View.VISIBLE);
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleRightView = (TextView) findViewById(R.id.tv_title_right);
        titleRightView.setText("设置");
        titleRightView.setVisibility(View.VISIBLE);
        titleRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BLEActivity.this, BleSetActivity.class);
                // The settings screen gets a non-empty blePassword extra only while connectState
                // is 2, and an empty one otherwise.
                intent.putExtra("blePassword", connectState == 2 ? "11111111" : "");
                // Request code 10 is handled in onActivityResult, where the result is acted on
                // only if the connection is still verified.
                startActivityForResult(intent, 10);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true); // 循环滚动
        // With cancel disabled, the dialog closes only through the dismiss calls in the response,
        // timeout and teardown paths.
        progressDialog.setCancelable(false);

        findViewById(R.id.iv_scan_ble).setOnClickListener(this);

        stateIcon = (ImageView) findViewById(R.id.iv_ble_state);
        stateText = (TextView) findViewById(R.id.tv_ble_state);

        findViewById(R.id.iv_send_ble_lock).setOnClickListener(this);
        findViewById(R.id.iv_send_ble_unlock).setOnClickListener(this);

        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
        rotateAnim.setInterpolator(new LinearInterpolator());

        soundPlayer = new SoundPlayer(this);
        // Sound IDs 61 and 62 are played in handleResponse when the lock and unlock commands are
        // sent.
        soundPlayer.loadSound(R.raw.send_out61, 61);
        soundPlayer.loadSound(R.raw.send_out62, 62);

        // After 5000 ms FastBle stops the scan and calls onScanFinished.
        BleScanRuleConfig options = new BleScanRuleConfig.Builder().setScanTimeOut(5000).build();

        // BleManager has to be initialised before any scan, connect, notify or write call made by
        // this activity.
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance().initScanRule(options);
        passwordDialog = new InputDialog();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 10:
                // Result 1 carries a new password and sends a change-password command, answered by
                // 0xB6 with code 4 or 5. Result 3 sets connectMode to 4 and starts the control
                // handshake for remote learning.
                if (connectState == 2) {
                    switch (resultCode) {
                        case 1:
                            progressDialog.setMessage("正在修改密码");
                            progressDialog.show();
                            // blePassword is replaced before the reply arrives; on reply code 0x04
                            // this new value is saved under the device MAC.
                            blePassword = data.getStringExtra("blePassword");
                            handler.sendMessage(handler.obtainMessage(0, "修改密码"));
                            handler.sendMessage(handler.obtainMessage(1, BleByteUtil.getChangePasswordCommand(blePassword)));
                            break;

                        case 3:

                            progressDialog.setMessage("正在发送学习指令");
                            progressDialog.show();
                            connectMode = 4;

                            sendControlCommand();

                            break;

                        default:
                            break;
                    }
                }
                
                break;
            // Scanning resumes only if the user enabled Bluetooth. This code matches the one used
            // in checkBluetoothAndScan.
            case enableRequestCode://开启蓝牙
    			if (resultCode == Activity.RESULT_OK ) {
                	checkBluetoothAndScan();
                }
    			break;
            default:
                break;
        }
    }

    private void startScan() {
        // The scan runs only after the location permission group is granted; a denial just shows a
        // toast and nothing is scanned.
        AndPermission.with(this).runtime().permission(Permission.Group.LOCATION).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> result) {
                BleManager.getInstance().scan(new BleScanCallback() {
                    @Override
                    public void onScanStarted(boolean success) {
                        /**
                         * 开始扫描
                         */
                        scanPopup.showAsDropDown(titleBar, 80, 0, Gravity.NO_GRAVITY);
                        // The activity window is dimmed to 0.7 alpha while the popup shows; the
                        // popup's dismiss listener puts it back to 1.0.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 0.7f;
                        getWindow().setAttributes(lp);

                        scanIcon.startAnimation(rotateAnim);

                        // Each new scan starts from an empty list, so devices from an earlier scan
                        // disappear.
                        deviceList.clear();

                        deviceAdapter.notifyDataSetChanged();

                        handler.sendMessage(handler.obtainMessage(0, "开始扫描"));
                    }

                    @Override
                    public void onScanning(BleDevice result) {
                        handler.sendMessage(handler.obtainMessage(0, "result.mac=" + result.getDevice().getAddress()));

                        // Devices with a null or empty name are skipped, and duplicates are found
                        // by name, not MAC: if "X" is already listed, a second device named "X"
                        // with another address is not added.
                        if (!StringUtil.isEqual("", StringUtil.nullToEmpty(result.getDevice().getName()))) {
                            int count = 0;
                            for (BleDevice listedDevice : deviceList) {
                                if (StringUtil.isEqual(listedDevice.getDevice().getName(), result.getDevice().getName())) {
                                    count++;
                                }
                            }
                            if (0 == count) {
                                deviceList.add(result);
                                deviceAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onScanFinished(List<BleDevice> scanResultList) {
                        /**
                         * 停止扫描
                         */
                        scanIcon.clearAnimation();
                    }
                });
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> result) {
                ToastUtil.show("扫描蓝牙需要打开定位权限");
            }
        }).start();

    }
    @Override
    public void onClick(View v) {
    	// The stored bleUseCount is only logged here; it is decremented in handleResponse when a
    	// 0xA3 reply arrives.
    	int count=(Integer) PrefsUtil.get(AppContext.context, "bleUseCount", 0);
    	handler.sendMessage(handler.obtainMessage(0, "count="+count));
    	
        switch (v.getId()) {
            case R.id.iv_send_ble_lock:// 上锁
                // Taps are ignored unless the password has been verified (connectState 2).
                if (connectState == 2) {
                    connectMode = 1;

                    sendControlCommand();

                }
                break;
            case R.id.iv_send_ble_unlock:// 开锁
                if (connectState == 2) {
                    connectMode = 2;

                    sendControlCommand();

                }
                break;
            case R.id.iv_scan_ble:
            	// The popup and its list are built once and reused by later scans.
            	if (scanPopup == null) {
            		initScanPopup();
            	}
            	checkBluetoothAndScan();
            	break;
            case R.id.iv_start_scan_ble:
                // 启动蓝牙扫瞄
                startScan();
                break;

            default:
                break;
        }
    }

    // 蓝牙未开启时先请求开启，否则直接扫描
    private void checkBluetoothAndScan() {
        // The result comes back with request code enableRequestCode.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // If Bluetooth is off, scanning resumes only from onActivityResult after the user
            // turns it on.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), enableRequestCode);
        } else {
            startScan();
        }
    }

    private void initScanPopup() {
        scanPopup = new PopupWindow(this);

        popView = getLayoutInflater().inflate(R.layout.pop_scan_ble, null);

        scanPopup.setWidth(LayoutParams.MATCH_PARENT);
        // 得到手机屏幕的宽度和高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The WRAP_CONTENT call that follows replaces this 70%-of-screen height, so the popup ends
        // up sized to its content.
        scanPopup.setHeight(dm.heightPixels * 7 / 10);
        scanPopup.setHeight(LayoutParams.WRAP_CONTENT);
        // 生成一个空的背景
        scanPopup.setBackgroundDrawable(new BitmapDrawable());
        scanPopup.setFocusable(true);
        // 设置 popupWindow 的外部可点击
        scanPopup.setOutsideTouchable(true);

        // 设置 popupWindow 弹出窗体的布局界面
        scanPopup.setContentView(popView);

        scanPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal comes from an outside touch, the bottom bar or a device pick; in each
                // case the scan is cancelled and the window brightness restored.
                BleManager.getInstance().cancelScan();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);

            }
        });

        scanIcon = (ImageView) popView.findViewById(R.id.iv_start_scan_ble);
        scanIcon.setOnClickListener(BLEActivity.this);

        ListView listView_device = (ListView) popView.findViewById(R.id.list_device);

        deviceList = new ArrayList<BleDevice>();
        deviceAdapter = new ScanResultAdapter(this, deviceList);

        listView_device.setAdapter(deviceAdapter);

        listView_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The scan is cancelled and any existing connection dropped before the picked
                // device becomes bleDevice and is connected.
                BleManager.getInstance().cancelScan();
                BleManager.getInstance().disconnectAllDevice();

                bleDevice = deviceList.get(position);

                scanPopup.dismiss();
                connectDevice();
            }
        });

        LinearLayout linearLayout = (LinearLayout) popView.findViewById(R.id.ll_pop_scan_bottom);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanPopup.dismiss();
            }
        });
    }

    private void sendControlCommand() {

        // Any mode other than 1 is logged as an unlock request, including learning mode 4.
        handler.sendMessage(handler.obtainMessage(0, connectMode == 1 ? "申请上锁控制" : "申请开锁控制"));

        // The control request goes out at once and the key request 1000 ms later; the device's
        // 0xA3 reply to this exchange triggers the real command in handleResponse.
        handler.sendMessage(handler.obtainMessage(1, BleByteUtil.getControlRequest()));

        handler.sendMessageDelayed(handler.obtainMessage(1, BleByteUtil.getControlKeyRequest()), 1000);
    }

    private void connectDevice() {

        // Every connect attempt gets a fresh ConnectCallback, which reports back through the
        // handler.
        BleManager.getInstance().connect(bleDevice, new ConnectCallback());
    }

    private String getCurrentTime() {
        Date date = new Date();
        // Gives an HH:mm:ss stamp for log lines; a new formatter is made per call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

        return dateFormat.format(date);

    }

    private void enableNotify() {

        BleManager.getInstance().notify(bleDevice, serviceUuid, notifyCharUuid, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                // Subscription succeeded, but commands stay blocked until the password reply sets
                // state 2.
                connectState = 1;

                // The password saved for this MAC is reused when present; an empty value means
                // asking the user instead.
                blePassword = (String) PrefsUtil.get(AppContext.context, bleDevice.getDevice().getAddress(), "");
                handler.sendMessage(handler.obtainMessage(0, "验证密码"));
                if (StringUtil.isEmpty(blePassword)) {
                    progressDialog.dismiss();
                    promptPassword();
                } else {
                    verifyPassword();
                }
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                // Each subscribe failure schedules retryRunnable after 1 s, which sends message 2
                // and calls enableNotify again; incoming data or disconnect() removes the pending
                // retry.
                handler.postDelayed(retryRunnable, 1000);
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                handler.sendMessage(handler.obtainMessage(0, "收到：".concat(String.valueOf(HexUtil.encodeHex(data)))));

                // Any notification cancels both the pending resubscribe and the command timeout.
                handler.removeCallbacks(retryRunnable);

                handler.removeCallbacks(commandTimeoutRunnable);

                // Frames of any other length are only logged; 20-byte frames are handled through
                // message 9, so handleResponse runs on the handler's thread where it updates
                // views.
                if (data.length == 20) {
                    // 收到数据的处理
                    handler.sendMessage(handler.obtainMessage(9, data));

                }

            }
        });

    }

    /**
     * The reply type is data[2]. Java bytes are signed, so the hex labels are cast to byte: (byte)
     * 0xB3 is -77, which is what data[2] holds for 0xB3.
     */
    private void handleResponse(byte[] data) {

        handler.removeCallbacks(commandTimeoutRunnable);

        switch (data[2]) {

            case (byte) 0xB3:
                // Arrays.copyOfRange is end-exclusive, so bytes 3 through 18 (16 bytes) are passed
                // on. The verify command follows only when blePassword has exactly 6 characters;
                // otherwise nothing is sent and timeout message 6 fires after 5 s.
                BleByteUtil.Key4Decryption(Arrays.copyOfRange(data, 3, 19));

                handler.sendMessage(handler.obtainMessage(0, "验证密码\n"));
                if (blePassword.length() == 6) {
                    handler.sendMessageDelayed(handler.obtainMessage(1, BleByteUtil.getVerifyPasswordCommand(blePassword)), 50);
                }

                break;
            case (byte) 0xB6:// 修改或者验证密码的应答

                handler.sendMessage(handler.obtainMessage(0, "修改或者验证密码的应答  value[3]=" + data[3]));

                // Cancels the 5 s verification timeout that verifyPassword queued.
                handler.removeMessages(6);

                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Codes 2, 6 and any unknown code clear the saved password and tear down through
                // message 8. Code 3 asks for the password again. Codes 1 and 4 save blePassword
                // under the device MAC.
                switch (data[3]) {
                    case 0x01:

                        handler.sendMessage(handler.obtainMessage(0, "密码正确\n"));

                        stateText.setText("已连接:".concat(bleDevice.getDevice().getName()));
                        stateIcon.setImageResource(R.drawable.ble_connected);
                        // From here on the lock, unlock and settings actions are accepted.
                        connectState = 2;
                        PrefsUtil.put(AppContext.context, bleDevice.getDevice().getAddress(), blePassword);

                        new AlertDialog.Builder(this).setMessage("验证成功").setNeutralButton("确定", null).show();
                        break;
                    case 0x02:
                        handler.sendEmptyMessage(8);
                        PrefsUtil.put(AppContext.context, bleDevice.getDevice().getAddress(), "");

                        handler.sendMessage(handler.obtainMessage(0, "密码错误\n"));

                        new AlertDialog.Builder(this).setMessage("密码错误请重新连接蓝牙设备").setCancelable(false)
                                .setNeutralButton("确定", null).show();

                        break;
                    case 0x03:
                        handler.sendMessage(handler.obtainMessage(0, "需验证密码\n"));
                        promptPassword();

                        break;
                    case 0x04:

                        PrefsUtil.put(AppContext.context, bleDevice.getDevice().getAddress(), blePassword);
                        handler.sendMessage(handler.obtainMessage(0, "修改密码成功\n"));

                        new AlertDialog.Builder(this).setMessage("密码修改成功").setNeutralButton("确定", null).show();

                        break;
                    case 0x05:
                        handler.sendMessage(handler.obtainMessage(0, "修改密码失败\n"));

                        new AlertDialog.Builder(this).setMessage("密码修改失败").setCancelable(false)
                                .setNeutralButton("确定", null).show();
                        break;

                    case 0x06:
                        handler.sendEmptyMessage(8);
                        PrefsUtil.put(AppContext.context, bleDevice.getDevice().getAddress(), "");

                        handler.sendMessage(handler.obtainMessage(0, "密码错误\n"));

                        // data[4] is printed as a signed byte; values above 127 would show as
                        // negative.
                        new AlertDialog.Builder(this).setMessage("密码输入错误5次,冻结剩余时间".concat(data[4] + "分钟")).setCancelable(false)
                                .setNeutralButton("确定", null).show();
                        break;
                    default:
                        handler.sendEmptyMessage(8);
                        PrefsUtil.put(AppContext.context, bleDevice.getDevice().getAddress(), "");

                        handler.sendMessage(handler.obtainMessage(0, "密码错误\n"));

                        new AlertDialog.Builder(this).setMessage("密码验证错误，未知错误码" + data[3]).setCancelable(false)
                                .setNeutralButton("确定", null).show();
                        break;

                }
                break;

            case (byte) 0xA6:// 控制产品指令
                // Only sub-code 1 looks at the result in data[4]; sub-codes 2 and 3 are logged
                // without changing state.
                switch (data[3]) {
                    case 1:

                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        switch (data[4]) {
                            case 0x00:
                                handler.sendMessage(handler.obtainMessage(0, "指令执行成功\n"));
                                // After a learning request (mode 4), a generic success code also
                                // shows the remote-learning instructions.
                                if (connectMode == 4) {
                                    new AlertDialog.Builder(this)
                                            .setMessage("请在10秒内按下遥控器任意键，按完后请在10秒后确认遥控器是否可以控车，如果控车失败请重复上述步骤。")
                                            .setPositiveButton("确定", null).show();
                                }
                                break;

                            case (byte) 0xA4:
                                handler.sendMessage(handler.obtainMessage(0, "上锁指令执行成功\n"));
                                break;

                            case (byte) 0xA5:
                                handler.sendMessage(handler.obtainMessage(0, "开锁指令执行成功\n"));
                                break;

                            case (byte) 0xAB:
                                handler.sendMessage(handler.obtainMessage(0, "启动指令执行成功\n"));
                                break;

                            case (byte) 0xAC:
                                handler.sendMessage(handler.obtainMessage(0, "熄火指令执行成功\n"));
                                break;

                            case (byte) 0xAD:
                                handler.sendMessage(handler.obtainMessage(0, "进入遥控器学习状态指令执行成功\n"));
                                new AlertDialog.Builder(this)
                                        .setMessage("请在10秒内按下遥控器任意键，按完后请在10秒后确认遥控器是否可以控车，如果控车失败请重复上述步骤。")
                                        .setPositiveButton("确定", null).show();

                                break;

                            default:
                                break;
                        }
                        break;

                    case 2:
                        handler.sendMessage(handler.obtainMessage(0, "收到：控制指令超时\n"));
                        break;

                    case 3:
                        handler.sendMessage(handler.obtainMessage(0, "收到：当前产品总线无数据\n"));
                        break;

                    default:
                        break;
                }
                break;

            case (byte) 0xA3:
                // Like the 0xB3 case, bytes 3 through 18 are passed on before the mode's command
                // is written 50 ms later.
                BleByteUtil.Key1Decryption(Arrays.copyOfRange(data, 3, 19));

                int count_use = (Integer) PrefsUtil.get(AppContext.context, "bleUseCount", 0);
                
					// The use counter goes down only while AppContext.foreground is false: a
					// stored 3 becomes 2.
					if (AppContext.foreground == false ) {
						PrefsUtil.put(AppContext.context, "bleUseCount", --count_use);
						handler.sendMessage(handler.obtainMessage(0, "count-1="+count_use));
					}
                
                switch (connectMode) {
                    case 2:// 开锁
                        handler.sendMessageDelayed(handler.obtainMessage(1, BleByteUtil.getUnlockCommand()), 50);
                        handler.sendMessage(handler.obtainMessage(0, "开锁指令已发出"));
                        soundPlayer.playSound(62);
                        break;
                    case 1:// 上锁
                        handler.sendMessageDelayed(handler.obtainMessage(1, BleByteUtil.getLockCommand()), 50);
                        handler.sendMessage(handler.obtainMessage(0, "上锁指令已发出"));
                        soundPlayer.playSound(61);
                        break;
                    case 4:// 遥控器学习
                        // Learning replies can be slow, so a 15 s timeout is armed; any
                        // notification or the next handleResponse call removes it.
                        handler.postDelayed(commandTimeoutRunnable, 15000);
                        handler.sendMessageDelayed(handler.obtainMessage(1, BleByteUtil.getRemoteLearnCommand()), 50);
                        handler.sendMessage(handler.obtainMessage(0, "遥控骑学习已发出"));

                        break;

                    default:
                        break;
                }

                break;
        }
    }

    /**
     * Called by message 8 and by onDestroy. It cancels pending retry and timeout runnables, drops
     * all BLE connections, resets the status views and connectState, then removes the bond.
     */
    private void disconnect() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        handler.removeCallbacks(retryRunnable);
        handler.removeCallbacks(commandTimeoutRunnable);
        BleManager.getInstance().disconnectAllDevice();

        stateIcon.setImageResource(R.drawable.ble_connect_fail);
        stateText.setText("未连接");

        connectState = 0;

        removeBond();

    }

    /**
     * Goes through message 2 instead of calling enableNotify directly, so the retry runs from the
     * handler queue.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * The timeout only logs and closes the progress dialog; it does not change connectState or
     * disconnect.
     */
    private Runnable commandTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage(0, "指令发出超时"));

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtils.debug("BleActivity", (String) msg.obj);
                    break;
                case 1:
                    writeData((byte[]) msg.obj);
                    break;
                case 2:
                    enableNotify();
                    break;
                case 4:

                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // Message 4 forwards to 8 rather than calling disconnect() itself, so the same
                    // teardown path is used everywhere.
                    handler.sendEmptyMessage(8);

                    break;
                case 5:
                    stateIcon.setImageResource(R.drawable.ble_connecting);

                    stateText.setText("正在连接" + bleDevice.getDevice().getName());

                    break;

                case 8:

                    handler.sendMessage(handler.obtainMessage(0, "关闭蓝牙连接界面重置\n"));

                    disconnect();

                    break;

                case 9:

                    handleResponse((byte[]) msg.obj);
                    break;

                case 6:
                    handler.sendMessage(handler.obtainMessage(0, "验证蓝牙密码超时\n"));
                    progressDialog.dismiss();
                    // A timeout that arrives after a teardown (connectState 0) only closes the
                    // dialog and does not ask for the password again.
                    if (connectState != 0) {
                        ToastUtil.show(BLEActivity.this, "验证蓝牙密码超时");
                        promptPassword();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Callers queue their bytes as message 1 with delays (50, 500, 1000 or 1500 ms) so the frames
     * reach the device in the order the handshake needs; write failures are only logged.
     */
    private void writeData(byte[] value) {

        BleManager.getInstance().write(bleDevice, serviceUuid, writeCharUuid,
                value, new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        handler.sendMessage(handler.obtainMessage(0, "发出：".concat(Arrays.toString(justWrite))));

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        handler.sendMessage(handler.obtainMessage(0, "发出失败，请重试"));
                    }
                });

    }

    private void verifyPassword() {
        progressDialog.setMessage("正在验证密码");
        if (!progressDialog.isShowing()) {
            progressDialog.show();

        }

        // Message 6 fires after 5 s unless a 0xB6 reply removes it first. The password request is
        // sent twice, at 0 and 500 ms, then the key request at 1500 ms; the device's 0xB3 reply
        // then leads to the verify command.
        handler.sendEmptyMessageDelayed(6, 5000);
        handler.sendMessage(handler.obtainMessage(1, BleByteUtil.getPasswordRequest()));
        handler.sendMessageDelayed(handler.obtainMessage(1, BleByteUtil.getPasswordRequest()), 500);
        handler.sendMessageDelayed(handler.obtainMessage(1, BleByteUtil.getPasswordKeyRequest()), 1500);

    }

    private void promptPassword() {
        // No dialog is shown for an unnamed device, so the connection stays at state 1 with
        // nothing queued.
        if (bleDevice != null && !StringUtil.isEmpty(bleDevice.getDevice().getName())) {
            passwordDialog.show(this, "蓝牙连接", "蓝牙设备号:".concat(bleDevice.getDevice().getName()), "请输入6位蓝牙密码", 0, 6, "取消",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            passwordDialog.dismiss();
                            // Cancelling the prompt ends the session through message 8.
                            handler.sendEmptyMessage(8);

                        }
                    }, "确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The dialog limits input to 6 characters; shorter input is rejected
                            // here, so only 6-character passwords reach verifyPassword.
                            if (passwordDialog.getInput().length() < 6) {
                                ToastUtil.show(BLEActivity.this, "请输入6位蓝牙密码");
                            } else {
                                blePassword = passwordDialog.getInput();
                                passwordDialog.dismiss();
                                verifyPassword();
                            }

                        }
                    });
        }
    }

    /**
     * Unpairs the system bond whose MAC matches bleDevice. removeBond is not part of the public
     * BluetoothDevice API, so it is looked up and invoked by reflection, and any exception is
     * printed and ignored.
     */
    private void removeBond() {
        // 如果是配对过的
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

        if (devices.size() > 0 && bleDevice != null) {

            // 存在已经配对过的蓝牙设备
            for (BluetoothDevice device : devices) {
                if (device.getAddress().equals(bleDevice.getDevice().getAddress())) {
                    try {
                        Method m = device.getClass().getMethod("removeBond");

                        m.invoke(device);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending runnables and drops the connection before the activity is torn down.
        disconnect();
        super.onDestroy();
    }

}
