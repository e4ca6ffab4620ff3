/*
 * Entry screen for creating a gesture password. Its button opens GestureEditActivity and closes
 * this screen, and the title bar's back text also finishes it. onCreate finds the button, attaches
 * the listener and sets up the title, in that order, because the listener needs the button found
 * first. onResume and onPause report the page to MobclickAgent under this class's name.
 */
package com.rendania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rendania.app.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置手势密码的创建界面
 */
public class SafeSettingGesturePwdCreateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 创建手势密码按钮
     */
    private Button createButton;
    /**
     * 界面标题
     */
    private TextView titleBackView, titleCenterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_gesture_pwd_create);
        findViews();
        setClickListeners();
        initTitleBar();
    }

    /**
     * 通过ID获得控件
     */
    public void findViews() {
        createButton = (Button) findViewById(R.id.gesture_pwd_create_btn);
    }

    /**
     * 为控件设置OnClick
     */
    public void setClickListeners() {
        // Relies on findViews having run; otherwise createButton is still null.
        createButton.setOnClickListener(this);
    }


    /**
     * 初始化标题栏
     */
    public void initTitleBar() {

        titleCenterView = (TextView) findViewById(R.id.tv_title_center);
        // The title comes from a string resource, unlike the other screens, which set literal
        // text.
        titleCenterView.setText(R.string.setting_gesture_pwd_title);
        titleCenterView.setVisibility(View.VISIBLE);

        titleBackView = (TextView) findViewById(R.id.tv_title_back);
        titleBackView.setVisibility(View.VISIBLE);
        titleBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 创建手势密码
            case R.id.gesture_pwd_create_btn:
                Intent intent = new Intent(SafeSettingGesturePwdCreateActivity.this,
                        GestureEditActivity.class);
                startActivity(intent);
                // Finishing after starting the editor means pressing back there skips this screen.
                finish();
                break;


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name matches the one in onPause so start and end events pair up.
        MobclickAgent.onPageStart("SafeSettingGesturePwdCreateActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SafeSettingGesturePwdCreateActivity");
        MobclickAgent.onPause(this);
    }
}
