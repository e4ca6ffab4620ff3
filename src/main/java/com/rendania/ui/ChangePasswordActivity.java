/*
 * Changes the signed-in user's password. Tapping the confirm button runs submitChange, which
 * checks the three fields in a fixed order and shows one toast for the first rule that fails. Only
 * when every rule passes does changePassword send the old and new passwords, together with the
 * user name saved under the "UserAccount" preferences. The loading dialog made in initInputs is
 * shown for the request and dismissed in both callbacks. On success the saved password is blanked
 * and the screen closes; on failure it stays open.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rendania.api.AccountPrefs;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.BaseActivity;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.request.LogoutRequest;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class ChangePasswordActivity extends BaseActivity implements
        View.OnClickListener
{
    private TextView tvTitleCenter;
    private TextView tvTitleBack;

    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private Button confirmButton;

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.change_password);
        initTitleBar();

        initInputs();
    }

    /**
     * 初始化输入框和确认按钮
     */
    private void initInputs()
    {
        loadingDialog = LoadingDialog.create(this, "正在修改...");

        oldPassword = (EditText) this.findViewById(R.id.old_password);
        newPassword = (EditText) this.findViewById(R.id.new_password);
        confirmPassword = (EditText) this.findViewById(R.id.confirm_password);

        confirmButton = (Button) this.findViewById(R.id.confirm_change);
        // The activity itself is the listener, and onClick picks the action by view id.
        confirmButton.setOnClickListener(this);
    }

    private void initTitleBar()
    {
        tvTitleCenter = (TextView) this.findViewById(R.id.tv_title_center);
        tvTitleCenter.setText("修改密码");
        tvTitleCenter.setVisibility(View.VISIBLE);

        tvTitleBack = (TextView) this.findViewById(R.id.tv_title_back);
        tvTitleBack.setVisibility(View.VISIBLE);
        tvTitleBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }

        });
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.confirm_change:
                submitChange();
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in this order: old password non-empty, new non-empty, new equals confirm, no
     * illegal character in any field, new length, old differs from new, then new password format.
     * They stop at the first failure, so each tap gives at most one toast. For example, an empty
     * old field gives only the old-password toast, and new "a1b2c3d4" with confirm "a1b2c3d5"
     * gives the mismatch toast before any character is scanned.
     */
    private void submitChange()
    {
        String oldText = oldPassword.getText().toString();
        String newText = newPassword.getText().toString();
        String confirmText = confirmPassword.getText().toString();

        // 判断输入框是否有输入
        if (StringUtil.isEmpty(oldText))
            ToastUtil.show("请输入原来的密码");
        else if (StringUtil.isEmpty(newText))
            ToastUtil.show("请输入新密码");
        else if (!StringUtil.isEqual(newText,confirmText))
            ToastUtil.show("两次新密码输入不一致");
        else if (containsIllegalChar(oldText) || containsIllegalChar(newText)
                || containsIllegalChar(confirmText))
            ToastUtil.show("包含非法字符，请重新输入");
        else
        {
            // 判断新密码长度
            if (!StringUtil.isValidLength(newText))
                ToastUtil.show("新的密码长度不符合");
            // 原密码和新密码不能一致
            else if (StringUtil.isEqual(oldText, newText))
                ToastUtil.show("原密码和新密码不能设为一样，请重试！");
            else if (!StringUtil.isValidPassword(newText))
                ToastUtil.show("密码由6~16位字母和数字组成，区分大小写");
            else
                changePassword();
        }
    }

    /**
     * Scans left to right and stops at the first character that StringUtil.isIllegalChar rejects.
     * An empty string has nothing to scan and gives false.
     */
    private boolean containsIllegalChar(String str)
    {
        boolean found = false;
        for (int i = 0; i < str.length(); i++)
        {
            if (StringUtil.isIllegalChar(str.charAt(i)))
            {
                found = true;
                break;
            }
        }
        return found;
    }


    /**
     * Reads the fields again rather than taking the checked strings. This runs synchronously from
     * the same tap, so the texts are the ones submitChange just validated.
     */
    private void changePassword()
    {
        loadingDialog.show();
        new LogoutRequest().changePassword(oldPassword.getText().toString(),
                newPassword.getText().toString(), new AccountPrefs(
                        "UserAccount").getStringValue("userName"), new NetworkCallback()
        {
            @Override
            public void onSuccess(String data)
            {
                LogUtils.debug("密码修改", data);
                loadingDialog.dismiss();
                ToastUtil.show(ChangePasswordActivity.this,
                        "密码修改成功，下次登录请使用新密码");
                // Blanks the password stored under "UserAccount" so the old one is not kept after
                // the change.
                new AccountPrefs("UserAccount").savePassword("");
                finish();
            }

            @Override
            public void onError(int statusCode, String data)
            {
                // Showing the failure is left to ErrorHandler, and the screen stays open for
                // another try.
                loadingDialog.dismiss();
                ErrorHandler.handle(
                        10,
                        ChangePasswordActivity.this, statusCode, data);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("ChangePasswordActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("ChangePasswordActivity");
        MobclickAgent.onPause(this);
    }
}
