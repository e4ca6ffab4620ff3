/*
 * The pad is built in report-only mode, so every finished drawing arrives at onCodeInput. The
 * first drawing is held in firstCode and the pad cleared at once. A matching second drawing is
 * stored in preferences and AppContext; SafeActivity then opens and this screen closes. A
 * different one drops firstCode, shows a red shaking tip and clears the pad after a delay.
 * onResume and onPause report page timing to Umeng analytics.
 */
package com.rendania.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.rendania.gesture.GestureContentView;
import com.rendania.gesture.GestureDrawline;
import com.mh.library.util.PrefsUtil;
import com.mh.library.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置(修改)手势密码: the gesture is drawn twice, and when both match it is saved as "gesturePsd"
 * with the lock set and switched on. Started by SafeSettingGesturePwdCreateActivity and, once the
 * old gesture is verified, by GestureVerifyActivity.
 */
public class GestureEditActivity extends BaseActivity {
    private TextView textTip;
    private ColorStateList tipColor;
    private GestureContentView gestureContentView;
    /** The first drawing, null until it is drawn. */
    private String firstCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView; the feature must be requested before any
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_edit);
        // The old gesture is verified once this screen opens.
        PrefsUtil.put(AppContext.context, "isModificationGesturePassword", false);
        initTitleBar();
        textTip = (TextView) findViewById(R.id.text_tip);
        // Keeps the layout's own tip colours so the tip can turn back from the error colour after
        // a mismatch.
        tipColor = textTip.getTextColors();
        // verify is false, so the pad never compares against the empty passWord and never calls
        // the two verify callbacks, which is why they are empty.
        gestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureListener() {
            @Override
            public void onVerifySuccess() {
            }

            @Override
            public void onVerifyFailed() {
            }

            @Override
            public void onCodeInput(String code) {
                if (firstCode == null) {
                    firstCode = code;
                    // A zero delay clears the first drawing at once, so the pad is blank for the
                    // repeat.
                    gestureContentView.setResetDelay(0L);
                    textTip.setTextColor(tipColor);
                    textTip.setText("请再次绘制手势密码");
                } else if (firstCode.equals(code)) {
                    PrefsUtil.put(AppContext.context, "gesturePsd", code);
                    PrefsUtil.put(AppContext.context, "isSetGesturePassWord", true);
                    PrefsUtil.put(AppContext.context, "isSwitchStatus", true);
                    // This session has just drawn the gesture, so BaseActivity's check passes it.
                    AppContext.gestureCode = code;
                    ToastUtil.show("手势密码设置成功");
                    startActivity(new Intent(GestureEditActivity.this, SafeActivity.class));
                    finish();
                } else {
                    // With firstCode null again, the next drawing counts as a new first one, so
                    // after a mismatch both drawings are asked again.
                    firstCode = null;
                    // The drawn line stays visible for 1300 ms beside the error tip. A new touch
                    // before then clears it at once, because ACTION_DOWN cancels the pending
                    // reset.
                    gestureContentView.setResetDelay(1300L);
                    textTip.setTextColor(getResources().getColor(R.color.lib_gesture_error));
                    textTip.setText("两次绘制不一致，请重新绘制");
                    textTip.startAnimation(AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shake));
                }
            }
        });
        gestureContentView.setParentView((FrameLayout) findViewById(R.id.gesture_container));
    }

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText(R.string.setting_gesture_pwd_title);
        title.setVisibility(View.VISIBLE);
        TextView back = (TextView) findViewById(R.id.tv_title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GestureEditActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GestureEditActivity");
        MobclickAgent.onPause(this);
    }
}
