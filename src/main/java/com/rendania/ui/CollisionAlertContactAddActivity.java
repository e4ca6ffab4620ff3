/*
 * Form for adding one alert contact to the current vehicle. ButterKnife binds the title and the
 * two input fields and sends clicks on back, cancel and add to onViewClicked. Add validates the
 * name and phone, then posts them with the vehicle id from AppContext.userCarsMessage. On success
 * it returns the contact to the caller as the "trescueTelephone" extra with RESULT_OK; back and
 * cancel close without setting a result.
 */
package com.rendania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.bean.TrescueTelephone;
import com.mh.library.network.request.TelephoneApi;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;

public class CollisionAlertContactAddActivity extends BaseActivity {

    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;

    @BindView(R.id.edit_alert_contact_name)
    EditText editAlertContactName;

    @BindView(R.id.edit_alert_contact_phone)
    EditText editAlertContactPhone;

    @OnClick({R.id.tv_title_back, R.id.btn_cancel, R.id.btn_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_title_back:
                //返回
                finish();
                break;
            case R.id.btn_cancel:
                //取消
                finish();
                break;
            case R.id.btn_add:
                //确定添加联系人
                submitContact();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_collision_alert_add_contact);
        // Binding needs the layout already set. initViews must run after it because
        // it uses tvTitleCenter.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        tvTitleCenter.setText("添加联系人");

    }

    private void submitContact() {
        // The name only has to be non-empty. The phone has no separate empty check, so an empty
        // phone is judged only by isPhoneNumber.
        if (StringUtil.isEmpty(editAlertContactName.getText().toString())) {
            ToastUtil.show(this, "请输入联系人姓名");
        } else if (!StringUtil.isPhoneNumber(editAlertContactPhone.getText().toString())) {
            ToastUtil.show(this, "请输入正确的联系人电话");
        } else {
            // The vehicle id is read from the static AppContext.userCarsMessage at submit time.
            new TelephoneApi().addContact(AppContext.userCarsMessage.getVehicleId(),
                    editAlertContactName.getText().toString(),
                    editAlertContactPhone.getText().toString(), new NetworkCallback(this) {

                        @Override
                        public void onSuccess(String data) {
                            LogUtils.debug(getLocalClassName(), "result=" + data);
                            ToastUtil.show("添加成功");
                            // The returned contact is built from the current field texts, not from
                            // the response body, which is only logged.
                            TrescueTelephone trescueTelephone = new TrescueTelephone();
                            trescueTelephone.setPhoneName(editAlertContactName.getText().toString());
                            trescueTelephone.setPhoneNumber(editAlertContactPhone.getText().toString());
                            Intent intent = new Intent();
                            intent.putExtra("trescueTelephone", trescueTelephone);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onError(int statusCode, String data) {
                            // The raw response body is shown as the toast text, and the screen
                            // stays open so the input can be corrected.
                            ToastUtil.show(data);
                            LogUtils.debug(getLocalClassName(), "statusCode=" + statusCode + ",data=" + data);
                        }
                    });
        }
    }

}
