package com.rendania.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.rendania.ui.ClearLoginStatus;

/**
 * Shows a failed request's error. The tag only names the call site (for the log); the codes
 * below are those NetworkCallback gives for failures without an answer.
 */
public class ErrorHandler {
    /** The login's answer when the account was kept to another phone at logout. */
    public static final int LOGIN_LOCKED = 21;

    public static void handle(int tag, final Activity activity, int code, String message) {
        LogUtils.debug("ErrorHandler", tag + ": " + code + " " + message);
        if (tag == 0 && code == LOGIN_LOCKED) {
            // Login (tag 0) offers to clear that lock.
            new AlertDialog.Builder(activity).setMessage(message).setNegativeButton("取消", null)
                    .setPositiveButton("解除登录限制", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(activity, ClearLoginStatus.class));
                        }
                    }).show();
            return;
        }
        String text;
        switch (code) {
            case -2:
                text = "当前网络不可用，请检查您的网络设置";
                break;
            case 401:
                text = "登录信息已过期,请重新登录";
                break;
            case 500:
            case 600:
                text = "服务器异常，请稍后重试";
                break;
            case 604:
                text = "网络连接超时，请稍后重试";
                break;
            default:
                text = StringUtil.isEmpty(message) ? "操作失败，请稍后重试" : message;
                break;
        }
        ToastUtil.show(activity, text);
    }
}
