/*
 * Lets the user turn the gesture-lock switch on or off and start a change of the gesture, keeping
 * the choice in PrefsUtil under "isSwitchStatus". Turning the lock on takes effect at once.
 * Turning it off, or choosing to change the gesture, only sets a flag ("isCloseSwitchVerify" or
 * "isModificationGesturePassword") and opens GestureVerifyActivity. That screen reads the flag
 * after a correct gesture and completes the action. Either way this screen finishes, so its switch
 * is rebuilt from prefs the next time it opens.
 */
package com.rendania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.util.PrefsUtil;
import com.mh.library.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class GesturePassWord extends BaseActivity implements
        OnClickListener,OnCheckedChangeListener {
    private TextView backView;
    private TextView modifyGestureText;
    private LinearLayout modifyGestureRow;
    private boolean isChanged =false;
    private CompoundButton gestureSwitch;//switch button

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gesture_password_switch_activity);
        initViews();

        // Listeners are attached only after initViews has set the switch from prefs, so restoring
        // a saved "on" or "off" state does not fire onCheckedChanged and cannot open the verify
        // screen by itself.
        bindClicks();
    }
    private void bindClicks() {
        modifyGestureText.setOnClickListener(this);
        gestureSwitch.setOnCheckedChangeListener(this);
    }

    private void initViews() {
        TextView title= (TextView) findViewById(R.id.tv_title_center);
        title.setText("帐号安全");
        title.setVisibility(View.VISIBLE);
        backView = (TextView) findViewById(R.id.tv_title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        modifyGestureText= (TextView) findViewById(R.id.tv_safe_modification_gesture_password);
        gestureSwitch=(CompoundButton) findViewById(R.id.sb_gexture_password_switch);
        modifyGestureRow= (LinearLayout) findViewById(R.id.ll_modification_gesture_password);

        // The pref defaults to false, so the switch starts off when the lock has never been set.
        gestureSwitch.setChecked((Boolean)PrefsUtil.get(
                AppContext.context, "isSwitchStatus", false));

        // The change-gesture row is shown only while the lock is on; INVISIBLE rather than GONE
        // keeps its space in the layout.
        if ((Boolean)PrefsUtil.get(
                AppContext.context, "isSwitchStatus", false)){
            modifyGestureRow.setVisibility(View.VISIBLE);
        }else{
            modifyGestureRow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_safe_modification_gesture_password:
                // This flag makes GestureVerifyActivity show a prompt for the old gesture instead
                // of the user name, and open GestureEditActivity after a correct gesture.
                PrefsUtil.put(AppContext.context, "isModificationGesturePassword", true);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), GestureVerifyActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 手势密码开关切换事件
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()){
            case R.id.sb_gexture_password_switch:
                // Turning on writes the pref directly, with no check, and reveals the change row.
                if(isChecked){
                    ToastUtil.show("已开启  手势密码锁定");
                    PrefsUtil.put(AppContext.context, "isSwitchStatus", true);
                    modifyGestureRow.setVisibility(View.VISIBLE);
                }else{
                    // Turning off does not clear "isSwitchStatus" here; the lock stays on until
                    // GestureVerifyActivity accepts the current gesture, then clears it and opens
                    // SafeActivity.
                    PrefsUtil.put(AppContext.context, "isCloseSwitchVerify", true);//关闭验证
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), GestureVerifyActivity.class);
                    startActivity(intent);
                    // This screen closes in both flows, so a cancelled check leaves no stale
                    // switch showing "off" here.
                    finish();
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GesturePassWord");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GesturePassWord");
        MobclickAgent.onPause(this);
    }
}
