/*
 * Runs the new-user sign-up screen, where the account field also serves as the phone number.
 * Tapping the code button checks the number's format, shows a loading dialog and calls
 * getVerifyCode; on success it calls sendSmsCode and then starts a countdown on the button.
 * Tapping register checks every field locally, shows a second loading dialog and submits the
 * registration. On success, registerDevice logs in with the same number and password, stores the
 * credentials and opens MainActivity in a fresh task. The two dialog fields are shared between the
 * click handlers and the network callbacks, so the callbacks dismiss them only while they are
 * still showing.
 */
package com.rendania.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rendania.api.AccountPrefs;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.mh.library.util.DeviceInfo;
import com.mh.library.util.LogUtils;
import com.mh.library.util.PrefsUtil;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.NetworkUtil;
import com.mh.library.network.request.AccountRequest;
import com.mh.library.network.request.CommonRequest;
import com.mh.library.network.request.LogoutRequest;
import com.mh.library.view.ButtonCountDownTimer;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 *
 * 类名： RegistActivity
 * 描述： 新用户注册
 *
 */
public class RegistActivity extends Activity implements View.OnClickListener {

	// 此Activity的名字
	private static final String ACTIVITYNAME = "RegistActivity";
	/**
	 * These are looked up in initViews, which onCreate runs before any listener can fire, so every
	 * handler can assume they are set.
	 */
	private EditText accountInput, passwordInput, confirmPasswordInput,
			codeInput;
	private Button registerButton, getCodeButton;
	private TextView protocolView;
	// 输入框内容（账号、验证码、密码、确认密码、手机号、邮箱）
	String account, verifyCode, password, confirmPassword, phoneNumber, email;
	/**
	 * Created in requestVerifyCode; sendVerifyCode and startCountdown dismiss it, so they rely on
	 * requestVerifyCode having assigned it first.
	 */
	private Dialog codeDialog;
	private CheckBox agreeCheckBox;
	final int maxLength = 16;
	int defaultLength = 16;
	private TextView titleBackView;
	private TextView titleCenterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, and initViews must follow
		// it because findViewById needs the inflated layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_zc);
		initViews();
		initData();
	}

	// 检查账号是否可用
	private void checkAccountAvailable(String accountName) {
		// When offline, nothing is sent and only a toast is shown; the same guard opens the other
		// request methods.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "当前网络不可用，请检查您的网络设置");
		} else {
			new AccountRequest().checkAccount(accountName, new NetworkCallback() {
				@Override
				public void onSuccess(String result) {
					LogUtils.debug("RegistActivity================", result + "恭喜你，此账号可以使用");
				}

				@Override
				public void onError(int code, String errorInfo) {
					// Each request in this class passes its own first argument to
					// ErrorHandler.handle (42 to 46), together with the server code and message.
					ErrorHandler.handle(42, RegistActivity.this, code,
							errorInfo);
				}
			});
		}
	}

	/**
	 * 检查邮箱
	 * 
	 * @param emailAddress
	 */
	private void checkEmailAvailable(String emailAddress) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "当前网络不可用，请检查您的网络设置");
		} else {
			new AccountRequest().checkEmail(emailAddress, new NetworkCallback() {
				@Override
				public void onSuccess(String result) {
					LogUtils.debug("RegistActivity================", result + "恭喜你，此邮箱可以使用");
				}

				@Override
				public void onError(int code, String errorInfo) {
					ErrorHandler.handle(43, RegistActivity.this, code, errorInfo);
				}
			});
		}
	}

	// 发送获取验证码请求
	private void sendVerifyCode(final String phone) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			// Offline means no callback will ever run, so the dialog opened by requestVerifyCode
			// has to be closed here.
			codeDialog.dismiss();
			ToastUtil.show(this, "当前网络不可用，请检查您的网络设置");
		} else {
			new AccountRequest().getVerifyCode(phone, new NetworkCallback() {
				@Override
				public void onSuccess(String result) {
					LogUtils.debug("RegistActivity================", result.toString());

					// The countdown is reached only after getVerifyCode succeeds, so two requests
					// run one after another while the dialog stays up.
					startCountdown(phone);// 开始验证码倒计时
				}

				@Override
				public void onError(int code, String errorInfo) {
					if (codeDialog.isShowing()) {
						codeDialog.dismiss();
					}
					ErrorHandler.handle(44, RegistActivity.this, code, errorInfo);
				}

			});
		}
	}

	private void startCountdown(String phone) {
		// Both outcomes close the code dialog; only success disables the button through the
		// countdown.
		new CommonRequest().sendSmsCode(phone, "1", new NetworkCallback() {
			@Override
			public void onSuccess(String result) {
				// 关闭对话框，开始倒计时
				if (codeDialog.isShowing()) {
					codeDialog.dismiss();
				}
				LogUtils.debug("RegistActivity================", result.toString());

				// The timer is given the code button and two ARGB colours; it starts only once the
				// SMS request has succeeded.
				ButtonCountDownTimer countDown = new ButtonCountDownTimer(
						getCodeButton, 0xFFF30008, 0xFF969696);
				countDown.start();
			}

			@Override
			public void onError(int code, String errorInfo) {
				if (codeDialog.isShowing()) {
					codeDialog.dismiss();
				}
				ErrorHandler.handle(45, RegistActivity.this, code, errorInfo);

			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 初始化事件监听器等
	private void initViews() {
		// 协议TextView
		protocolView = (TextView) findViewById(R.id.register_textview_protocol);
		titleCenterView = (TextView) findViewById(R.id.tv_title_center);
		titleCenterView.setText(R.string.kszc);
		titleCenterView.setVisibility(View.VISIBLE);
		titleBackView = (TextView) findViewById(R.id.tv_title_back);
		titleBackView.setVisibility(View.VISIBLE);
		titleBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The protocol link, the register button and the code button all share the activity's
		// onClick, which dispatches on the view id.
		protocolView.setOnClickListener(this);
		// 注册按钮
		registerButton = (Button) findViewById(R.id.registerbtn);
		registerButton.setOnClickListener(this);
		// 验证码获取按钮
		getCodeButton = (Button) findViewById(R.id.register_getcode);
		getCodeButton.setOnClickListener(this);
		// 账号输入框
		accountInput = (EditText) findViewById(R.id.register_name);
		// 密码输入框
		passwordInput = (EditText) findViewById(R.id.register_password);
		// 确认密码输入框
		confirmPasswordInput = (EditText) findViewById(R.id.register_password_again);
		// 验证码输入框
		codeInput = (EditText) findViewById(R.id.register_code);

		// 为控件添加焦点改变监听事件
		accountInput.setOnFocusChangeListener(new FocusChangeListener());
		// Pre-checked, so the agreement rule in submitRegister passes unless the user clears the
		// box.
		agreeCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		agreeCheckBox.setChecked(true);
	}

	/**
	 * 检验账号
	 * 
	 */
	private void checkAccountInput() {
		// No length or character checks run here; whatever text is present, even empty, is sent
		// for the availability check.
		account = accountInput.getText().toString();
		LogUtils.debug("RegistActivity================", account);

		checkAccountAvailable(account);
	}

	/**
	 * 检查邮箱
	 * 
	 */
	private void checkEmailInput() {
		// The format check decides whether the availability request is sent at all.
		if (!StringUtil.isEmail(email)) {
			ToastUtil.show("输入的不是一个合法的邮箱地址");
		} else {
			checkEmailAvailable(email);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_textview_protocol:
			startActivity(new Intent(this, TermsServiceActivity.class));
			break;
		case R.id.register_getcode:
			requestVerifyCode();
			break;
		case R.id.registerbtn:
			submitRegister();
			break;
		}
	}

	// 提交注册
	private void submitRegister() {
		account = accountInput.getText().toString();
		password = passwordInput.getText().toString();
		confirmPassword = confirmPasswordInput.getText().toString();
		// Read from the same input as the account, so account and phoneNumber always hold the same
		// text; both go into the registration request and the later login.
		phoneNumber = accountInput.getText().toString();
		verifyCode = codeInput.getText().toString();
		LogUtils.debug("RegistActivity================", account + phoneNumber);
		
		// Emptiness is checked first and returns; after that the else-if chain reports only the
		// first rule broken. For example, the five-character account "abc12" gets the length
		// message even if the passwords also differ.
		if (account.equals("") || verifyCode.equals("") || password.equals("")
				|| phoneNumber.equals("") || confirmPassword.equals("")) {
			ToastUtil.show(this, "亲！输入项是不能为空的哦");

			return;
		}
		// Both lengths must lie in 6..16 inclusive; 6 and 16 pass, 5 and 17 fail.
		if (account.length() < 6 || account.length() > 16) {
			ToastUtil.show(this, "帐号   请输入6~16位字符，区分大小写");

		} else if (password.length() < 6 || password.length() > 16) {
			ToastUtil.show(this, "密码长度不正确  请输入6~16位");
			
		} else if (!StringUtil.isAlphanumeric(password)
				|| !StringUtil.isAlphanumeric(account)) {
			ToastUtil.show(this, "账号和密码应由6~16位字母和数字组成，区分大小写");
			
		} else if (hasIllegalChar(account) || hasIllegalChar(password)
				|| hasIllegalChar(confirmPassword)) {
			ToastUtil.show("用户名或密码包含非法字符，请重新输入");
			
		} else if (account.indexOf(" ") != -1 || account.indexOf("/s") != -1) {
			// Spaces are tested after the alphanumeric and illegal-character rules, so this
			// message appears only for input that got past both.
			ToastUtil.show("用户名中存在空格，请重新输入");
			
		} else if (password.indexOf(" ") != -1 || password.indexOf("/s") != -1) {
			ToastUtil.show("密码中存在空格，请重新输入");
			
		} else if (!agreeCheckBox.isChecked()) {
			// Agreement is checked before password matching, so a mismatch is reported only once
			// the box is ticked.
			ToastUtil.show("请同意用户协议");
			
		} else if (!password.equals(confirmPassword)) {
			ToastUtil.show(this, "亲！您两次输入的密码不相同哦");
			
		} else { // 其他都成立即可
			// The dialog is shown before the network check, so the offline branch has to dismiss
			// it straight away.
			showRegisterDialog();// 弹出提示注册的对话框
			if (!NetworkUtil.isNetworkAvailable(this)) {
				registerDialog.dismiss();
				ToastUtil.show(this, "当前网络不可用，请检查您的网络设置");
				
			} else {
				// The email slot carries the literal "noEmail", and the device id comes from
				// DeviceInfo.
				new AccountRequest().register("7317771", account, phoneNumber,
						"noEmail", password, verifyCode, "1",
						DeviceInfo.getDeviceId(AppContext.context),
						new NetworkCallback() {
							@Override
							public void onSuccess(String result) {
								LogUtils.debug("RegistActivity================", result);

								if (registerDialog.isShowing()) {
									registerDialog.dismiss();
								}
								// Reached only after the account exists on the server; the dialog
								// is already closed before the login begins.
								registerDevice();
							}

							@Override
							public void onError(int code, String errorInfo) {
								LogUtils.debug("RegistActivity================", (code + ""));

								if (registerDialog.isShowing()) {
									registerDialog.dismiss();
								}
								ErrorHandler.handle(46,
										RegistActivity.this, code, errorInfo);
							}
						});
			}
		}
	}

	// 注册成功后调用此方法注册设备，并跳去主界面
	private void registerDevice() {
		// The channel code is cached in prefs under "registerId". When the cache is empty, the
		// JPush registration ID is fetched and stored, so later calls reuse it.
		AppContext.channelCode = (String) PrefsUtil.get(AppContext.context, "registerId", "");
		if (StringUtil.isEmpty(AppContext.channelCode)) {
			AppContext.channelCode = JPushInterface.getRegistrationID(AppContext.context);
			PrefsUtil.put(AppContext.context, "registerId",AppContext.channelCode);
		}

		// Logs in with the phone number and password captured in submitRegister.
		new LogoutRequest().login(phoneNumber, password,
				DeviceInfo.getDeviceId(AppContext.context),
				"7317771", AppContext.channelCode,
				DeviceInfo.getVersionName(this), new NetworkCallback(this) {
					@Override
					public void onSuccess(String result) {
						// Credentials are saved both through AccountPrefs and under the "username"
						// key before moving on.
						AccountPrefs accountPrefs = new AccountPrefs("UserAccount");
						accountPrefs.saveAccount(phoneNumber, password);
						PrefsUtil.put(AppContext.context,
								"username", phoneNumber);

						Intent intent = new Intent(RegistActivity.this,
								MainActivity.class);
						// NEW_TASK together with CLEAR_TASK empties the back stack, so Back from
						// MainActivity cannot return to registration.
						intent.setFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}

					@Override
					public void onError(int code, String errorInfo) {
						// Login failed but registration already succeeded, so the toast reports
						// success and the screen closes without opening MainActivity.
						ToastUtil.show("恭喜你注册成功");
						finish();
					}
				});
	}

	// 检查用户名、密码中是否包含非法字符
	private boolean hasIllegalChar(String string) {
		// Scans every character without stopping early and returns true if
		// StringUtil.isIllegalChar flags any of them; an empty string returns false.
		boolean found = false;

		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			if (StringUtil.isIllegalChar(c)) {
				found = true;
			}
		}
		return found;
	}

	private Dialog registerDialog = null;

	// 显示提示注册的对话框
	private void showRegisterDialog() {
		// Any earlier dialog is dismissed and dropped, so repeated taps on register never stack
		// loading dialogs.
		if (registerDialog != null) {
			registerDialog.dismiss();
			registerDialog = null;
		}
		registerDialog = LoadingDialog.create(RegistActivity.this,
				"正在注册中...");
		registerDialog.show();
	}

	private void requestVerifyCode() {
		phoneNumber = accountInput.getText().toString();
		// The account text must pass the phone-number format check before any dialog or request is
		// created.
		if (!StringUtil.isPhoneNumber(phoneNumber)) {
			ToastUtil.show(this, "手机号码格式输入不正确");
			
		} else {
			codeDialog = LoadingDialog.create(RegistActivity.this,
					"正在获取验证码 ");
			codeDialog.show();
			sendVerifyCode(phoneNumber);
		}
	}

	/**
	 * Acts only when a view loses focus, then dispatches on its id; other ids are ignored.
	 */
	class FocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) { // 如果焦点离开了控件则执行
				switch (v.getId()) {
				case R.id.register_name:
					checkAccountInput();// 检验账号
					break;
				case R.id.register_emile:
					checkEmailInput();// 检验邮箱
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause under ACTIVITYNAME, so time on
		// this screen is counted between them.
		MobclickAgent.onPageStart(ACTIVITYNAME);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ACTIVITYNAME);
		MobclickAgent.onPause(this);
	}

	private void initData() {
	}
}
