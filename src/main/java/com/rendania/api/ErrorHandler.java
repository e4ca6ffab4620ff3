package com.rendania.api;

import android.app.Activity;

import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;

/**
 * Shows a failed request's error. The tag only names the call site (for the log); the codes
 * below are those NetworkCallback gives for failures without an answer.
 */
public class ErrorHandler {

    public static void handle(int tag, Activity activity, int code, String message) {
        LogUtils.debug("ErrorHandler", tag + ": " + code + " " + message);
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
