/*
 * Shows the gesture-password status from stored preferences and sends a tap on it to the next
 * screen. initViews reads the isSetGesturePassWord and isSwitchStatus flags and sets the label
 * from them. The click handler uses the first flag to choose the create screen or the
 * GesturePassWord screen, and closes this screen either way. onResume and onPause report page
 * start and end to MobclickAgent.
 */
package com.rendania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.util.LogUtils;
import com.mh.library.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 模块: 安全
 */
public class SafeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 界面标题
     */
    private TextView titleBackView, titleCenterView;
    /**
     * 设置手势密码的文字显示
     */
    private TextView gesturePwdView;

    /**
     * 是否设置了手势密码
     */
    private boolean isGesturePwdSet;

    /**
     * 是否打开手势密码锁定
     */
    private boolean isSwitchOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.safe_activity);
        initViews();
        // Must follow initViews, which assigns gesturePwdView; in the other order the view would
        // still be null.
        setClickListeners();
    }

    private void setClickListeners() {
        gesturePwdView.setOnClickListener(this);
    }

    private void initViews() {
        //通过sp获取是否设置了手势密码
        isGesturePwdSet = (boolean) PrefsUtil.get(AppContext.context, "isSetGesturePassWord", false);
        isSwitchOn = (boolean) PrefsUtil.get(AppContext.context, "isSwitchStatus", false);
        LogUtils.debug("测试  是否有设置安全手势密码锁定", String.valueOf(isGesturePwdSet));
        //初始化标题
        titleCenterView = (TextView) findViewById(R.id.tv_title_center);
        titleCenterView.setText("安全");
        titleCenterView.setVisibility(View.VISIBLE);
        titleBackView = (TextView) findViewById(R.id.tv_title_back);
        titleBackView.setVisibility(View.VISIBLE);
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获得手势密码文字
        gesturePwdView = (TextView) findViewById(R.id.tv_safe_set_gesture_password);
        // Three label states: no password gives "未设置"; a password with the switch off gives "关闭";
        // a password with the switch on gives "已打开". The switch flag is checked only when a
        // password exists.
        if (!isGesturePwdSet) {
            gesturePwdView.setText("未设置");
        } else {
            if (!isSwitchOn){
                gesturePwdView.setText("关闭");
            }else {
                gesturePwdView.setText("已打开");
            }
        }
    }

    /**
     * 点击监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击设置手势密码文字处
            case R.id.tv_safe_set_gesture_password:
                //判断是否设置了手势密码，如果设置了就进入设置页面（GesturePassWord），否则进入创建页面(SafeSettingGesturePwdCreateActivity)
                if (!isGesturePwdSet) {
                    Intent intent = new Intent(SafeActivity.this, SafeSettingGesturePwdCreateActivity.class);
                    startActivity(intent);
                    // The label is set only in onCreate, so finishing here means the next visit
                    // builds a new activity and reads the flags again.
                    finish();
                } else {
                    Intent intent = new Intent(SafeActivity.this, GesturePassWord.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same page name as onPageEnd in onPause, so the start and end events pair up.
        MobclickAgent.onPageStart("SafeActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SafeActivity");
        MobclickAgent.onPause(this);
    }
}
