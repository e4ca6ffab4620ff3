/*
 * Lets a user bind a vehicle by entering its ID, the owner's phone number and an SMS code, then
 * makes that vehicle the current one and opens the main screen. The get-code button checks the
 * phone format and asks for a code, starting a countdown only on success. The finish button checks
 * the three fields, shows a loading dialog, XORs the ID and sends the bind request. A successful
 * bind leads into chooseCar with the same transformed ID, and the shared progressDialog is
 * dismissed by whichever step ends that chain. A scan screen can fill the ID field from a JSON
 * result.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.network.request.BindingUserRequest;
import com.mh.library.network.request.CommonRequest;
import com.mh.library.network.request.VehicleControlRequest;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.view.ButtonCountDownTimer;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 短信绑车页面
 */

public class SmsBindUserCar extends BaseActivity {
    @BindView(R.id.editcar_user_phone)
    EditText editcarUserPhone;
    @BindView(R.id.editcar_user_code)
    EditText editcarUserCode;
    @BindView(R.id.btn_getcode)
    Button btnGetcode;
    @BindView(R.id.btn_finish)
    Button btnFinish;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.et_vehicle_id)
    EditText etVehicleId;
    /**
     * Created by showBindingDialog and dismissed by the callback that ends the bind chain; those
     * callbacks expect it to exist already.
     */
    private Dialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView, which would otherwise throw.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_bind_car);
        // Binding needs the inflated layout, so it follows setContentView; it fills the @BindView
        // fields and wires clicks to onViewClicked.
        ButterKnife.bind(this);
        // This only sets the page title.
        this.initViews();
    }

    /**
     * 初始化视图与数据
     */
    private void initViews() {
        tvTitleCenter.setText("\u526f\u8f66\u4e3b\u7ed1\u5b9a");
    }

    /**
     * 获取验证
     */
    private void sendGetCodeRequest(String phone) {
        // Only the format is checked before any network call; an invalid number shows a toast and
        // sends nothing.
        if (!StringUtil.isPhoneNumber(phone)) {
            ToastUtil.show(SmsBindUserCar.this, "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u8f93\u5165\u4e0d\u6b63\u786e");
        } else {
            sendGetCode(phone);
        }
    }

    private void sendGetCode(String phone) {
        new CommonRequest().sendSmsCode(phone, "4", new NetworkCallback(this) {

            @Override
            public void onSuccess(String result) {
                // The countdown starts only once the server accepts the request, with two ARGB
                // colours passed to the timer; on error the button is left untouched.
                new ButtonCountDownTimer(btnGetcode, 0xFFF30008, 0xFF969696).start();
            }

            @Override
            public void onError(int code, String msg) {
                ErrorHandler.handle(45, SmsBindUserCar.this, code, msg);
            }
        });
    }

    /**
     * The vehicle ID arrives already XORed and is reused for choosing the bound car.
     */
    private void bindCarRequest(final String userPhone, String code, final String vehicleId) {
        new BindingUserRequest().bindCar(userPhone, code, vehicleId, new NetworkCallback() {
            @Override
            public void onSuccess(String result) {
                // The loading dialog is not dismissed here because goToMain dismisses it on both
                // of its outcomes.
                AppContext.backgroundSaved = false;
                goToMain(vehicleId);
            }

            @Override
            public void onError(int code, String msg) {
                progressDialog.dismiss();
                ErrorHandler.handle(47, SmsBindUserCar.this, code, msg);
            }
        });
    }

    /**
     * 绑定主界面
     */
    private void goToMain(String vehicleId) {
        new VehicleControlRequest().chooseCar(vehicleId, new NetworkCallback() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                // finishAffinity closes this screen and the activities beneath it with the same
                // affinity, so MainActivity opens without the binding screens behind it.
                finishAffinity();
                Intent intent = new Intent();
                intent.setClass(SmsBindUserCar.this, MainActivity.class);
                startActivity(intent);
            }

            @Override
            public void onError(int code, String msg) {

                progressDialog.dismiss();
                ErrorHandler.handle(4, SmsBindUserCar.this, code, msg);
            }
        });
    }

    /**
     * 显示刷新对话框
     */
    private void showBindingDialog() {
        // Dismissing any earlier dialog first keeps repeated finish taps from leaving an orphaned
        // dialog on screen.
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = LoadingDialog.create(this, "\u6b63\u5728\u7ed1\u5b9a\u8f66\u8f86...");
        progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SmsBindUserCar");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SmsBindUserCar");
        MobclickAgent.onPause(this);
    }

    @OnClick({R.id.btn_getcode, R.id.btn_finish, R.id.tv_title_back, R.id.iv_scan_vehicle_id})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_getcode:
                sendGetCodeRequest(editcarUserPhone.getText().toString());
                break;
            case R.id.btn_finish:
                bindCarRequestClick();
                break;
            case R.id.tv_title_back:
                finish();
                break;
            case R.id.iv_scan_vehicle_id:
                // Request code 0; onActivityResult does not test the request code, so any
                // RESULT_OK result is parsed as a scan.
                startActivityForResult(new Intent(this, ScanActivity.class),0);
                break;
        }
    }

    private void bindCarRequestClick() {
        // Fields are checked in the order vehicle ID, phone, code, and only the first empty one is
        // reported; the phone format is checked only before a code request, not here.
        if (StringUtil.isEmpty(etVehicleId.getText().toString())) {
            ToastUtil.show( "\u8bf7\u8f93\u5165\u8f66\u8f86ID");
        } else if (StringUtil.isEmpty(editcarUserPhone.getText().toString())) {
            ToastUtil.show( "\u8bf7\u8f93\u5165\u8f66\u4e3b\u624b\u673a\u53f7\u7801");
        } else if (StringUtil.isEmpty(editcarUserCode.getText().toString())) {
            ToastUtil.show( "\u8bf7\u8f93\u5165\u8f66\u4e3b\u9a8c\u8bc1\u7801");
        } else {
            // The dialog is shown before the ID is parsed, so the catch below has to dismiss it.
            showBindingDialog();
            // 车辆ID与固定值异或后提交
            try {
                // The parsed int is XORed with the constant and sent as a decimal string; an ID of
                // 0 is sent as 81910215, the constant itself.
                bindCarRequest(editcarUserPhone.getText().toString(), editcarUserCode
                                .getText().toString(),
                        String.valueOf(Integer.parseInt(etVehicleId.getText().toString())^0x4e1d9c7));
            } catch (NumberFormatException e) {
                // An ID that is not a decimal int sends nothing.
                progressDialog.dismiss();
                ToastUtil.show("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8f66\u8f86ID");
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The scan screen is expected to return a JSON object string in the result extra.
            String scanResult = data.getExtras()
                    .getString("result");
            try {
                JSONObject json = new JSONObject(scanResult);
                // The field changes only when the text contains vehicleId; any exception from
                // parsing or reading the key leaves the field unchanged and shows a toast.
                if (scanResult != null && scanResult.contains("vehicleId")) {
                    etVehicleId.setText(json.getString("vehicleId"));
                }
            } catch (Exception e) {
                ToastUtil.show("\u8bf7\u626b\u63cf\u6b63\u786e\u7684\u8f66\u8f86\u4fe1\u606f\u4e8c\u7ef4\u7801");
                e.printStackTrace();
            }
        }
    }
}
