/*
 * Lets a user recover either a forgotten password or a forgotten user name by phone number or
 * email, on one screen whose mode is picked with a radio group. The mode field ("0" password
 * reset, "1" user-name lookup) and accountType ("0" email, "1" phone) are shared between the click
 * handlers and the two network calls. A verification code is requested first through sendSmsCode.
 * Then submitForm checks the inputs and submitRequest sends account, type, code, password and mode
 * together. On success a password reset closes the screen, while a user-name lookup shows the name
 * in a dialog and opens Login with it.
 */
package com.rendania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.api.AccountApi;
import com.mh.library.view.ButtonCountDownTimer;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordOrName extends Activity implements OnClickListener {
	private TextView backView;
	private RadioGroup modeGroup;
	/**
	 * Starts at "0", so the screen opens in password-reset mode until the radio group changes;
	 * submitForm and the success callback of submitRequest both branch on it.
	 */
	private String mode = "0";
	private LinearLayout passwordLayout;
	private LinearLayout confirmPasswordLayout;
    private EditText accountInput;
	private EditText codeInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private Button sendCodeButton;
	private Button doneButton;
	private String code;
	private String password;
	private String accountText;
    /**
     * Set to "0" for an email and "1" for a phone number before each request; stays null until
     * some account text has matched one of the two formats.
     */
    private String accountType ;
    private String account;
	private String confirmPassword;
    /**
     * Holds whichever dialog is current: the loading dialog of the last request, or the user-name
     * dialog after a lookup succeeds, so each callback dismisses the one it created.
     */
    private Dialog progressDialog ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_user_pws_or_name);
		initViews();
		bindListeners();
	}

	private void bindListeners() {
		backView.setOnClickListener(this);
		// Keeps mode and the visible fields in step: mode "1" pairs with switchMode(2) and mode
		// "0" with switchMode(1).
		modeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_forget_user_pws_or_name_retrieve_name: // 忘记用户账号操作
						mode = "1";
						switchMode(2);
						break;
					case R.id.rb_forget_user_pws_or_name_retrieve_pws: // 忘记密码操作
						mode = "0";
						switchMode(1);
						break;
					default:
						break;
				}
			}
		});
		accountInput.setOnFocusChangeListener(new FocusValidator());
		passwordInput.setOnFocusChangeListener(new FocusValidator());
		confirmPasswordInput.setOnFocusChangeListener(new FocusValidator());
		sendCodeButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
	}

	/**
	 * Checks a field only when it loses focus and only shows a hint; it never blocks submitting,
	 * which submitForm checks again on its own.
	 */
	class FocusValidator implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				switch (v.getId()) {
					case R.id.et_forget_user_pws_or_name_phone_number_or_email:
						validateAccount();
						break;
					case R.id.et_forget_user_pws_or_name_again_pws:
						validateConfirmPassword();
						break;
					case R.id.et_forget_user_pws_or_name_pws:
					// An empty password is not flagged here; a length of 5 or 17 shows the hint,
					// while 6 to 16 passes.
					if (!(StringUtil.isEmpty(passwordInput.getText().toString())) && (passwordInput.getText().toString().length() <= 5 || passwordInput.getText().toString().length() > 16)) {
						ToastUtil.show("请输入 6-16位的新密码");
					}
					break;
					default:
						break;
				}
			}
		}
	}

	private void initViews() {
		backView = (TextView) findViewById(R.id.tv_forhet_user_pws_name_return);
		modeGroup = (RadioGroup) findViewById(R.id.rg_forget);
		passwordLayout = (LinearLayout) findViewById(R.id.ll_forget_user_pws_or_name_pws);
		confirmPasswordLayout = (LinearLayout) findViewById(R.id.ll_forget_user_pws_or_name_again_pws);
        accountInput = (EditText) findViewById(R.id.et_forget_user_pws_or_name_phone_number_or_email);
		codeInput = (EditText) findViewById(R.id.et_forget_user_pws_or_name_verification_code);
		passwordInput = (EditText) findViewById(R.id.et_forget_user_pws_or_name_pws);
		confirmPasswordInput = (EditText) findViewById(R.id.et_forget_user_pws_or_name_again_pws);
		sendCodeButton = (Button) findViewById(R.id.btn_forget_user_pws_or_name_register_code);
		doneButton = (Button) findViewById(R.id.btn_forget_user_pws_or_name_done);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_forhet_user_pws_name_return:
				finish();
				break;
			case R.id.btn_forget_user_pws_or_name_register_code://获取验证码操作
				account = accountInput.getText().toString();
				// The account must look like a phone number or an email before a code is
				// requested; otherwise no dialog opens and no request is made.
				if (!StringUtil.isPhoneNumber(account) && !StringUtil.isEmail(account)) {
					ToastUtil.show("请输入正确的邮箱或手机号");
				} else {
					progressDialog = LoadingDialog.create(this, "正在获取验证码 ");
					progressDialog.show();
					// Email is tested before phone number here, so an input matching both is sent
					// as type "0".
					if (StringUtil.isEmail(account)) {
						accountType = "0";
					} else if (StringUtil.isPhoneNumber(account)) {
						accountType = "1";
					}
					sendSmsCode();
				}
				break;
			case R.id.btn_forget_user_pws_or_name_done:
				submitForm();
				break;
			default:
				break;
		}
	}

	/**
	 * Sends the code request for account and accountType, both set by the caller; the callback
	 * closes progressDialog in both outcomes, and only a success starts a countdown on the send
	 * button.
	 */
	private void sendSmsCode() {
		progressDialog.show();
		new AccountApi()
				.sendSmsCode(account, accountType,
						new NetworkCallback() {

							@Override
							public void onSuccess(String data) {
								Log.d("sendFindPassWordOrUserSmsCode   onSuccess", data.toString());
								ToastUtil.show("验证码已发送  请注意查收");
								// Hands the send button and two colour values to a countdown timer
								// and starts it after the success toast.
								ButtonCountDownTimer countDownTimer = new ButtonCountDownTimer(
										sendCodeButton, 0xFFF30008, 0xFF969696);
								countDownTimer.start();
								progressDialog.dismiss();
							}

							@Override
							public void onError(int statusCode, String data) {
								Log.d("sendFindPassWordOrUserSmsCode   onFail", statusCode + "    " + data.toString());
								progressDialog.dismiss();
								// The fixed first argument is passed through to ErrorHandler
								// together with the server status and body.
								ErrorHandler.handle(21, ForgetPasswordOrName.this, statusCode, data);
							}
						});
	}

	/* 忘记用户账号切换账号界面输入操作 */
	private void switchMode(int type) {
		// Type 1 clears all four inputs and shows both password rows; type 2 clears only account
		// and code and hides the password rows, so the password fields keep their text while
		// hidden.
		switch (type) {
			case 1: // 忘记密码的操作
				accountInput.setText(null);
				passwordInput.setText(null);
				confirmPasswordInput.setText(null);
				codeInput.setText(null);
				passwordLayout.setVisibility(View.VISIBLE);
				confirmPasswordLayout.setVisibility(View.VISIBLE);
				break;
			case 2: // 忘记账号的操作
				accountInput.setText(null);
				codeInput.setText(null);
				passwordLayout.setVisibility(View.GONE);
				confirmPasswordLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Sets accountType from the typed account on blur, testing phone number before email; an input
	 * matching neither only shows a hint and leaves the previous accountType unchanged.
	 */
	private void validateAccount() {
		accountText = accountInput.getText().toString();
		if (StringUtil.isPhoneNumber(accountText)) {
			accountType = "1";
		} else if (StringUtil.isEmail(accountText)) {
			accountType = "0";
		} else {
			ToastUtil.show("请输入正确的邮箱或手机号");
		}
	}

	private void validateConfirmPassword() {
		// Compares the two entries only once a password has been typed, so leaving the
		// confirmation field while both are empty shows nothing.
		if (!StringUtil.isEmpty(passwordInput.getText().toString())) {
			if (!StringUtil.isEqual(
					confirmPasswordInput.getText().toString(), passwordInput
							.getText().toString())) {
				ToastUtil.show("两次输入的密码不一致请重新输入");
				return;
			}
		}
	}

	/**
	 * Checks run in a fixed order and the first failure shows one hint and stops: account format,
	 * non-empty code, then in password mode empty fields, length, match and allowed characters.
	 * For example "abc12" with a matching confirmation fails at the length step, since 5 is below
	 * 6.
	 */
	private void submitForm() {
		/* 获取输入操作 */
		code = codeInput.getText().toString();
		password = passwordInput.getText().toString();
        account = accountInput.getText().toString();
		confirmPassword = confirmPasswordInput.getText().toString();
		if (!StringUtil.isPhoneNumber(account) && !StringUtil.isEmail(account)) {
			ToastUtil.show("请输入正确的邮箱或手机号");
			return;
		}

		// 判断验证码不能为空
		if (StringUtil.isEmpty(codeInput.getText().toString())) {
			ToastUtil.show("验证码不能为空");
			return;
		}

		// accountType is derived again from the submitted text, so a value left by an earlier blur
		// or code request cannot differ from the account now sent.
		if (StringUtil.isEmail(account)) {
			accountType = "0";
		} else if (StringUtil.isPhoneNumber(account)) {
			accountType = "1";
		}

		if (StringUtil.isEqual(mode, "0")) { // mode 为0时忘记密码操作

			if (StringUtil.isEmpty(password) || StringUtil.isEmpty(confirmPassword)) {
				ToastUtil.show("输入项不能为空");
				return;
			}
			if (password.length() < 6 || password.length() > 16) {
				ToastUtil.show("请输入6~16位的新密码");
				return;
			}

			if (!StringUtil.isEqual(password, confirmPassword)) {
				ToastUtil.show("两次输入的密码不一致请重新输入");
				return;
			}
			if (!StringUtil.isValidPassword(password)) {
				ToastUtil.show("包含非法字符，请重新输入");
				return;
			}
			submitRequest();
		} else {
			// 忘记用户名的操作
			submitRequest();
		}
	}

	/**
	 * Sends every field with the current mode; in user-name mode password is whatever the hidden
	 * field holds.
	 */
	private void submitRequest() {
		progressDialog = LoadingDialog.create(this, "正在提交信息 ");
		progressDialog.show();
		new AccountApi()
				.findPasswordOrUserName(account, accountType, code, password, mode,
						new NetworkCallback() {
							@Override
							public void onSuccess(String data) {
								progressDialog.dismiss();
								if (StringUtil.isEqual(mode, "0")) {
									ToastUtil.show("修改密码成功");
									finish();
								} else {
									try {
										// In user-name mode the response body is parsed as JSON
										// and its "error" field is read as the user name; a parse
										// failure is only logged, and no dialog is shown.
										JSONObject jsonObject = new JSONObject(data);
										String userName = jsonObject.getString("error");
										String message = "您的用户名是：" + jsonObject.getString("error")+ ",请妥善保管。";
										showUsernameDialog(message, userName);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							private void showUsernameDialog(String message,
															final String userName) {
								// The new dialog replaces the loading dialog in progressDialog,
								// which was already dismissed at the start of onSuccess.
								progressDialog = new AlertDialog.Builder(
										ForgetPasswordOrName.this)
										.setTitle("用户名")
										.setMessage(message)
										.setPositiveButton(
												"我知道了",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Confirming opens Login with the recovered name
														// under the "userName" extra and closes this screen.
														Intent intent = new Intent(
																ForgetPasswordOrName.this,
																Login.class);
														intent.putExtra("userName", userName);
														startActivity(intent);
														finish();
													}
												}).show();
							}

							@Override
							public void onError(int statusCode, String data) {
								progressDialog.dismiss();
								ErrorHandler.handle(22, ForgetPasswordOrName.this, statusCode, data);
							}
						});
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end use the same name string so the analytics library can pair them;
        // keep the two in step if it changes.
        MobclickAgent.onPageStart("ForgetPasswordOrName");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ForgetPasswordOrName");
        MobclickAgent.onPause(this);
    }
}
