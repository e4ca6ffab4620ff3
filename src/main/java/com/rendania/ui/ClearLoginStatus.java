/*
 * Clears a phone number's login status in two steps. The get-code button checks the number and
 * asks the server to text a verification code, and a countdown starts on the button once that
 * request succeeds. The confirm button checks the phone and code and sends them to the server;
 * success shows a toast and closes the screen. Failures from either request go to ErrorHandler and
 * keep the screen open. Both buttons share onClick, which branches on the view id.
 */
package com.rendania.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.request.LogoutRequest;
import com.mh.library.network.request.CommonRequest;
import com.mh.library.view.ButtonCountDownTimer;
import com.umeng.analytics.MobclickAgent;

public class ClearLoginStatus extends Activity implements View.OnClickListener
{
    private TextView tvTitleBack;
    private TextView tvTitleCenter;
    private EditText etPhone, etCode;
    private Button btnGetCode, btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.login_clear_status_activity);

        initViews();
    }

    private void initViews()
    {
        tvTitleCenter = (TextView) this.findViewById(R.id.tv_title_center);
        tvTitleCenter.setText("清除登录");
        tvTitleCenter.setVisibility(View.VISIBLE);

        tvTitleBack = (TextView) this.findViewById(R.id.tv_title_back);
        tvTitleBack.setVisibility(View.VISIBLE);
        tvTitleBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        etPhone = (EditText) this
                .findViewById(R.id.et_clear_login_status_phone_number);
        etCode = (EditText) this.findViewById(R.id.et_clear_login_status_code);

        btnGetCode = (Button) this
                .findViewById(R.id.btn_login_clear_login_status_get_code);
        btnGetCode.setOnClickListener(this);

        btnConfirm = (Button) this
                .findViewById(R.id.btn_login_clear_login_status_confirm);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Read once for both buttons, but the confirm branch ignores it because clearLoginStatus
        // reads the fields itself.
        String phoneNumber = etPhone.getText().toString();
        switch (v.getId())
        {
            case R.id.btn_login_clear_login_status_get_code:
                // An empty number and a malformed one get the same toast, and no request is sent.
                if (StringUtil.isEmpty(phoneNumber)
                        || !StringUtil.isPhoneNumber(phoneNumber))
                    ToastUtil.show("请输入正确的手机号");
                else
                    requestCode(phoneNumber);
                break;

            case R.id.btn_login_clear_login_status_confirm:
                clearLoginStatus();
                break;
            default:
                break;
        }
    }

    private void requestCode(String phoneNumber)
    {
        // The countdown is started only from onSuccess, so a failed send leaves the button as it
        // was.
        new CommonRequest().sendSmsCode(phoneNumber, "7", new NetworkCallback(
                this)
        {
            @Override
            public void onSuccess(String data)
            {
                // A new timer is created on each successful send and bound to the get-code button
                // with the two colour values given.
                new ButtonCountDownTimer(btnGetCode, 0xFFF30008, 0xFF969696).start();
            }

            @Override
            public void onError(int statusCode, String data)
            {
                ErrorHandler.handle(
                        45,
                        ClearLoginStatus.this, statusCode, data);
            }
        });
    }

    private void clearLoginStatus()
    {
        String phoneStr = etPhone.getText().toString();
        String codeStr = etCode.getText().toString();

        // Emptiness of either field is checked before the phone format, and the code is only
        // checked for being non-empty. For example, phone "" with code "1234" gives "输入项不能为空", not
        // the phone-format toast.
        if (StringUtil.isEmpty(phoneStr)
                || StringUtil.isEmpty(codeStr))
            ToastUtil.show("输入项不能为空");
        else if (!StringUtil.isPhoneNumber(phoneStr))
            ToastUtil.show("请输入正确的手机号");
        else
            new LogoutRequest().clearLoginStatus(phoneStr, codeStr, new NetworkCallback()
            {
                @Override
                public void onSuccess(String data)
                {
                    // No result is set before finishing, so a caller waiting for a result receives
                    // RESULT_CANCELED.
                    ToastUtil.show("清除登录状态成功");
                    finish();
                }

                @Override
                public void onError(int statusCode, String data)
                {
                    ErrorHandler.handle(
                            12,
                            ClearLoginStatus.this, statusCode, data);
                }
            });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("ClearLoginStatus");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("ClearLoginStatus");
        MobclickAgent.onPause(this);
    }


}
