/*
 * Shows the gesture-lock screen, checks a drawn gesture against the one saved under "gesturePsd",
 * and chooses what happens next from flags in PrefsUtil. A correct gesture is routed by whichever
 * flag is set first, in this order: "automaticLogin" relaunches GuideActivity, a background return
 * just unlocks, "isCloseSwitchVerify" turns the lock off, and "isModificationGesturePassword"
 * opens GestureEditActivity. Three wrong gestures wipe the saved password and gesture and send the
 * user to Login. Cancel, back and "forget gesture" each reset the flags they own, so a stale flag
 * does not steer the next check. onStop records whether the app went to the background, and both
 * the next check and GuideActivity read that flag.
 */
package com.rendania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendania.api.AccountPrefs;
import com.rendania.app.AppContext;
import com.rendania.gesture.GestureContentView;
import com.rendania.gesture.GestureDrawline;
import com.mh.library.util.DeviceInfo;
import com.mh.library.util.LogUtils;
import com.mh.library.util.PrefsUtil;
import com.mh.library.util.SessionManager;
import com.mh.library.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class GestureVerifyActivity extends Activity implements OnClickListener {

	private RelativeLayout topLayout;
	private TextView textTitle;
	private TextView textCancel;
	private ImageView userLogo;
	private TextView textPhoneNumber;
	private TextView textTip;
	private FrameLayout gestureContainer;
	private GestureContentView gestureContentView;
	private TextView textForgetGesture;
	private String phoneNumber;
	private int intentCode;
	private long exitTime = 0L;
	/**
	 * Saved gesture handed to GestureContentView for comparison; it is empty when none was ever
	 * stored.
	 */
	private String gesture = "";
	private String userName;
	private boolean isbackground=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gesture_verify);
		this.gesture = PrefsUtil.get(AppContext.context, "gesturePsd", "")
				.toString();
		userName=PrefsUtil.get(AppContext.context, "username", "").toString();
		// This is a snapshot taken once in onCreate; the success handler uses it, not the pref's
		// current value.
		isbackground=(Boolean) PrefsUtil.get(AppContext.context, "isbackground", false);
		// The screen is registered with SessionManager so that finishAll can close it; onDestroy
		// removes it again.
		SessionManager.addActivity(this);
		getIntentValue();
		initView();
		bindListener();
	}

	private void getIntentValue() {
		this.phoneNumber = getIntent().getStringExtra("PARAM_PHONE_NUMBER");
		this.intentCode = getIntent().getIntExtra("PARAM_INTENT_CODE", 0);
	}

	private void initView() {
		this.topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		this.textTitle = (TextView) findViewById(R.id.text_title);
		this.textCancel = (TextView) findViewById(R.id.text_cancel);
		this.userLogo = (ImageView) findViewById(R.id.user_logo);
		this.textPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
		// In the change-gesture flow the header text is replaced with a prompt for the old
		// gesture, and the logo is hidden.
		if((Boolean) PrefsUtil.get(
				AppContext.context, "isModificationGesturePassword", false)){
			userName="请输入原手势密码";
			userLogo.setVisibility(View.INVISIBLE);
		}
		this.textTip = (TextView) findViewById(R.id.text_tip);
		this.gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		this.textForgetGesture = (TextView) findViewById(R.id.text_forget_gesture);
		this.textPhoneNumber.setText(userName);
		this.userLogo.setImageResource(R.drawable.logo_pelop);
		this.gestureContentView = new GestureContentView(this, true, this.gesture,
				new GestureDrawline.GestureListener() {
					@Override
					public void onVerifySuccess() {//手势密码验证成功
						gestureContentView.setResetDelay(0L);
						LogUtils.debug("验证码核对", "核对成功");
						// Auto-login comes first: finishAffinity clears this task's screens. Both
						// flags are reset before GuideActivity is reopened, so the relaunch does
						// not loop back here through "isbackground".
						if((Boolean) PrefsUtil.get(
								AppContext.context, "automaticLogin", false)
								){
							finishAffinity();
							LogUtils.debug("验证码核对","automaticLogin");
							PrefsUtil.put(AppContext.context, "isbackground", false);
							PrefsUtil.put(AppContext.context, "automaticLogin", false);
							Intent intent=new Intent();
							intent.setClass(AppContext.context, GuideActivity.class);
							startActivity(intent);
							finish();
						}else if (isbackground){
							LogUtils.debug("验证码核对","isbackground");
							PrefsUtil.put(AppContext.context, "isbackground", false);
							finish();
						}else if ((Boolean) PrefsUtil.get(
								AppContext.context, "isCloseSwitchVerify", false)) {
							if ((Boolean) PrefsUtil.get(
									AppContext.context, "isbackground", false)){
								Log.d("验证码核对","isbackground_isCloseSwitchVerify");
								PrefsUtil.put(AppContext.context, "isbackground", false);
								PrefsUtil.put(AppContext.context, "isCloseSwitchVerify", false);
								finish();
							}
								LogUtils.debug("验证码核对","isCloseSwitchVerify");
								ToastUtil.show("已关闭  手势密码锁定");
								PrefsUtil.put(AppContext.context, "isSwitchStatus", false);
								PrefsUtil.put(AppContext.context, "isCloseSwitchVerify", false);
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), SafeActivity.class);
								startActivity(intent);
								finish();
						} else if((Boolean) PrefsUtil.get(
								AppContext.context, "isModificationGesturePassword", false)) {
							LogUtils.debug("验证码核对","isModificationGesturePassword");
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), GestureEditActivity.class);
							startActivity(intent);
							finish();
						} else {
							finish();
						}
					}
					// Counter lives in the listener, so it lasts as long as this screen. Three
					// failures take it 3→2→1→0, and the third one reaches the wipe below.
					int attemptsLeft=3;
					@Override
					public void onVerifyFailed() {
						//手势密码验证错误
						attemptsLeft--;
						if(attemptsLeft<=0){
							// Clearing the saved password makes GuideActivity's stored-credential
							// check fail on the next launch, so it opens Login. Resetting the
							// gesture prefs makes the lock inactive.
							AccountPrefs prefs = new AccountPrefs("UserAccount");
							prefs.savePassword("");
							PrefsUtil.put(AppContext.context, "gesturePsd","");
							PrefsUtil.put(AppContext.context, "isSetGesturePassWord", false);
							PrefsUtil.put(AppContext.context, "isSwitchStatus", false);
							PrefsUtil.put(AppContext.context, "automaticLogin", false);
							finishAffinity();
							Intent intent = new Intent(GestureVerifyActivity.this, Login.class);
							startActivity(intent);
						}
						gestureContentView.setResetDelay(1300L);
						textTip.setVisibility(View.VISIBLE);
						// The count shown is the value after this failure, so the first wrong
						// gesture reads 2.
						textTip.setText(Html.fromHtml("<font color='#c70c1e'>密码错误,还可再试</font>"  + "<font color='#c70c1e'>"
								+ attemptsLeft + "</font><font color='#c70c1e'>次</font>"));

						// 左右移动动画
						Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
						textTip.startAnimation(shakeAnimation);
					}

					@Override
					public void onCodeInput(String code) {
					}
				});
		this.gestureContentView.setParentView(this.gestureContainer);
	}

	private void bindListener() {
		this.textCancel.setOnClickListener(this);
		this.textForgetGesture.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_cancel:
			// A cancelled lock-off or change must not act on the next check.
			PrefsUtil.put(AppContext.context, "isCloseSwitchVerify", false);
			PrefsUtil.put(AppContext.context, "isModificationGesturePassword", false);
			finish();
			break;
		case R.id.text_forget_gesture:
			// Emptying the saved password forces a fresh login, and "automaticLogin" is cleared so
			// no pending auto-login redirect survives.
			PrefsUtil.put(AppContext.context,"isForgetGesture", true);
			PrefsUtil.put(AppContext.context, "automaticLogin", false);
			AccountPrefs prefs = new AccountPrefs("UserAccount");
			prefs.savePassword("");
			startActivity(new Intent(GestureVerifyActivity.this, Login.class));
			// Login is started before finishAll closes the screens registered with SessionManager.
			SessionManager.finishAll();
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if ((Boolean) PrefsUtil.get(AppContext.context, "isModificationGesturePassword", false)) {
				PrefsUtil.put(AppContext.context, "isModificationGesturePassword", false);
				finish();
				return true;

			}
			return false;
		default:
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SessionManager.removeActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// GuideActivity reads this field; it skips its gesture branch while the field is true.
		AppContext.gestureVerifying =false;
		MobclickAgent.onPageStart("GestureVerifyActivity");
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The result is stored on every stop. The next GestureVerifyActivity reads it in onCreate,
		// and GuideActivity's gesture condition also reads it.
		if(DeviceInfo.isAppInBackground(AppContext.context)){
			PrefsUtil.put(AppContext.context, "isbackground", true);
		}else{
			PrefsUtil.put(AppContext.context, "isbackground", false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GestureVerifyActivity");
		MobclickAgent.onPause(this);
	}
}
