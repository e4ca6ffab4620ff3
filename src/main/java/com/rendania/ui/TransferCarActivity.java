/*
 * Reads the car's id and plate from the starting intent, shows the plate and waits for a phone
 * number. The transfer button runs the trimmed number through an emptiness check and StringUtil's
 * phone check, then calls VehicleControlRequest.transferVehicle behind a loading dialog. On
 * success the app's current car is reset if it was the car transferred, and the screen closes.
 * Errors go to ErrorHandler.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.bean.UserCarsMessage;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.request.VehicleControlRequest;
import com.mh.library.view.dialog.LoadingDialog;

/**
 * 车辆转移: hands the car (extras "vehicle_id", "licensePlate", from CarManageUI) over to the user
 * with the phone number typed. CarManageUI reloads its list when this screen closes.
 */
public class TransferCarActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private Dialog loadingDialog;
    private String vehicleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes after super.onCreate but still before setContentView, which it must precede.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_transfer_car);
        // Read once here; the request uses it, and so does the current-car comparison after
        // success.
        vehicleId = getIntent().getStringExtra("vehicle_id");
        loadingDialog = LoadingDialog.create(this, "正在转移...");
        ((TextView) findViewById(R.id.tv_title_center)).setText("车辆转移");
        ((TextView) findViewById(R.id.tv_transfer_plate)).setText(getIntent().getStringExtra("licensePlate"));
        etPhone = (EditText) findViewById(R.id.et_transfer_phone);
        findViewById(R.id.tv_title_back).setOnClickListener(this);
        findViewById(R.id.btn_transfer).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_back:
                finish();
                break;
            case R.id.btn_transfer:
                // Trimming drops spaces around a pasted number before it is checked.
                transfer(etPhone.getText().toString().trim());
                break;
        }
    }

    private void transfer(String phone) {
        // Emptiness is checked first, so a blank field gets its own message instead of the format
        // error.
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.show("请输入接收人手机号码");
            return;
        }
        if (!StringUtil.isPhoneNumber(phone)) {
            ToastUtil.show("手机号码格式输入不正确");
            return;
        }
        loadingDialog.show();
        new VehicleControlRequest().transferVehicle(vehicleId, phone, new NetworkCallback() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                // The car is no longer ours: it must not stay the current car.
                if (StringUtil.isEqual(vehicleId, AppContext.userCarsMessage.getVehicleId())) {
                    AppContext.userCarsMessage = new UserCarsMessage();
                    // Cleared only in the same case as the current car, when the transferred car
                    // was the current one; other transfers leave it untouched.
                    AppContext.backgroundSaved = false;
                }
                ToastUtil.show("转移成功");
                finish();
            }

            @Override
            public void onError(int code, String message) {
                // The dialog is hidden before the error is handled, so the screen stays usable and
                // the typed number remains for another try.
                loadingDialog.dismiss();
                ErrorHandler.handle(4, TransferCarActivity.this, code, message);
            }
        });
    }
}
