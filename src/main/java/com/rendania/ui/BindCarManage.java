/*
 * Binds a tracking device to a vehicle through two chained network calls. The vehicle id comes
 * from the "viId" extra, which onCreate fills in when it is absent, and every later step reads it
 * back from the intent. The device code reaches imeiEdit by typing or from ScanActivity's result.
 * Leaving the field with a 15-character code triggers a lookup that fills the phone field.
 * Activation validates both fields, shows the loading dialog and runs bindEquipment, whose success
 * calls bindVehicle; each error path dismisses the shared loadingDialog, and full success opens
 * MainActivity.
 */
package com.rendania.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.NetworkUtil;
import com.mh.library.network.api.BindEquipmentRequest;
import com.mh.library.network.api.TripRouteApi;
import com.mh.library.network.request.VehicleControlRequest;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Screen that binds a device to a vehicle. The user types or scans a 15-character device code and
 * the device phone. Activation runs the device bind and then the vehicle bind, both using the
 * "viId" intent extra, which defaults to the current car (DialogHelper starts it without extras).
 */
public class BindCarManage extends BaseActivity implements OnClickListener {
    private ImageView scanImage;
    private Button cancelButton, activationButton;
    private EditText imeiEdit, equipmentPhoneEdit;
    /**
     * Replaced by showLoadingDialog before each bind attempt and dismissed by whichever callback
     * ends the chain, on error or on final success.
     */
    private Dialog loadingDialog = null;

    private ImageView askImage;
    private AlertDialog askDialog;
    private TextView titleBackView, titleCenterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_car_manage);
        // Writing the default back into the activity's own intent lets bindEquipment, bindVehicle
        // and the phone lookup all read one value through getStringExtra, whether or not the
        // caller supplied it.
        if (!getIntent().hasExtra("viId")) {
            getIntent().putExtra("viId", AppContext.userCarsMessage.getVehicleId());
        }
        initViews();
    }

    private void initViews() {
        scanImage = (ImageView) findViewById(R.id.scan_img);
        scanImage.setOnClickListener(this);
        titleCenterView = (TextView) findViewById(R.id.tv_title_center);
        titleCenterView.setText(R.string.car_bind_btnView);
        titleCenterView.setVisibility(View.VISIBLE);
        titleBackView = (TextView) findViewById(R.id.tv_title_back);
        titleBackView.setVisibility(View.VISIBLE);
        titleBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        activationButton = (Button) findViewById(R.id.btn_activation);
        activationButton.setOnClickListener(this);
        imeiEdit = (EditText) findViewById(R.id.car_edit_imei);
        imeiEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This runs when the field loses focus. Only a code of exactly 15 characters after
                // trimming starts the phone lookup, and the trimmed text is what gets sent.
                if (!hasFocus && imeiEdit.getText().toString().trim().length() == 15) {
                    fetchEquipmentPhone(imeiEdit.getText().toString().trim(), getIntent().getStringExtra("viId"));
                }
            }
        });
        equipmentPhoneEdit = (EditText) findViewById(R.id.car_edit_equipmentPhone);

        askImage = (ImageView) findViewById(R.id.btn_car_band_ask_selector);
        askImage.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on every tap. The custom layout is set on the window
                // after show(), so it replaces the content the AlertDialog installs when shown,
                // and findViewById on the dialog then reaches the help image inside it.
                askDialog = new AlertDialog.Builder(BindCarManage.this).create();
                askDialog.show();
                askDialog.getWindow().setContentView(R.layout.pop_driving_ask);

                askDialog.setCancelable(true);
                ImageView imageView = (ImageView) askDialog.findViewById(R.id.iv_center);
                imageView.setImageResource(R.drawable.facility_help);
            }
        });
    }

    /**
     * First step of the chain: only a successful device bind goes on to bindVehicle with the same
     * viId. On error the chain stops here, the dialog closes and ErrorHandler is called with 3.
     * The phone passed in is run through formatPhone again before sending.
     */
    private void bindEquipment(String equipmentCode, final String equipmentPhone, final String viId) {
        String phone = StringUtil.formatPhone(equipmentPhone);
        LogUtils.debug("BindCarManage================", String.format("equipmentCode=%s viId=%s equipmentPhone=%s", equipmentCode, viId, phone));
        new BindEquipmentRequest().bind(equipmentCode, viId, phone, new NetworkCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.info("BindCarManage================", result);
                // This shared flag is reset as soon as the device bind succeeds, even if
                // bindVehicle later fails.
                AppContext.backgroundSaved = false;
                bindVehicle(viId);
            }

            @Override
            public void onError(int statusCode, String statusMessage) {
                loadingDialog.dismiss();
                ErrorHandler.handle(3, BindCarManage.this, statusCode, statusMessage);
            }
        });
    }

    private void bindVehicle(String viId) {
        new VehicleControlRequest().bindVehicle(viId, new NetworkCallback() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.show("绑定成功");
                loadingDialog.dismiss();
                Intent intent = new Intent(BindCarManage.this, MainActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so
                // the user lands on that instance instead of a new one stacked on top; this
                // activity does not call finish() itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void onError(int statusCode, String statusMessage) {
                loadingDialog.dismiss();
                ErrorHandler.handle(4, BindCarManage.this, statusCode, statusMessage);
            }
        });
    }

    /**
     * Dismissing and dropping any earlier dialog keeps a single live instance in the field, so the
     * callbacks of the new attempt dismiss the dialog that is actually on screen.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = LoadingDialog.create(this, "正在绑定车辆...");
        loadingDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scan_img:
                Intent intent = new Intent(this, ScanActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_activation:
                // The code is trimmed but the phone is not. The checks run in order and only the
                // first failing one shows a toast. Length 15 is not required here, so a shorter
                // typed code still goes to the server.
                String equipmentCode = imeiEdit.getText().toString().trim();
                String equipmentPhone = equipmentPhoneEdit.getText().toString();
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.show(this, "当前网络不可用，请检查您的网络设置");
                } else if (StringUtil.isEmpty(equipmentCode)) {
                    ToastUtil.show(this, "请输入设备号");
                } else if (StringUtil.isEmpty(equipmentPhone)) {
                    ToastUtil.show(this, "请输入设备电话");
                } else {
                    showLoadingDialog();
                    // The dialog is shown before the request starts, so the callbacks always have
                    // one to dismiss.
                    bindEquipment(equipmentCode, StringUtil.formatPhone(equipmentPhone), getIntent().getStringExtra("viId"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for the phone on record for this code and vehicle. A success overwrites the
     * phone field with the raw result; a failure leaves the field as it was and calls ErrorHandler
     * with 5.
     */
    private void fetchEquipmentPhone(String imei, String viId) {
        new TripRouteApi().getEquipmentPhone(imei, viId, new NetworkCallback() {
            @Override
            public void onSuccess(String result) {
                equipmentPhoneEdit.setText(result);
            }

            @Override
            public void onError(int statusCode, String statusMessage) {
                ErrorHandler.handle(5, BindCarManage.this, statusCode, statusMessage);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // requestCode is not checked, so any RESULT_OK result is read as a scan. Exactly 15
        // characters fills imeiEdit; anything else, such as a 13-character code, shows a rescan
        // toast. setText does not move focus, so the phone lookup waits until the field loses
        // focus.
        if (resultCode == RESULT_OK) {
            Bundle bundle = intent.getExtras();
            String scanResult = bundle.getString("result");
            if (scanResult.length() != 15) {
                ToastUtil.show(this, "扫描失败，请重新扫描");
            } else {
                imeiEdit.setText(scanResult);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start/end and session calls are paired across onResume and onPause, so the
        // analytics agent records time spent on this screen.
        MobclickAgent.onPageStart("BindCarManage");
        MobclickAgent.onResume(BindCarManage.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BindCarManage");
        MobclickAgent.onPause(BindCarManage.this);
    }
}
