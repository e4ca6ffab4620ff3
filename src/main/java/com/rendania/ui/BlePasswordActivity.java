/*
 * Lets the user enter a Bluetooth password twice, then either returns it to the calling activity
 * or sends it to the server for the current vehicle. setBlePassword sends a digit-padded form
 * through BleRequest. Server acceptance only arms a 15-second timeoutTask. The real outcome is an
 * ACTION_BLE_PASSWORD_SET broadcast, which makes resultReceiver cancel the timeout and close the
 * screen. If the timeout fires first, it dismisses the progress dialog and posts message 1 for the
 * failure toast.
 */
package com.rendania.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rendania.app.BaseActivity;
import com.rendania.app.AppContext;
import com.mh.library.network.api.BleRequest;
import com.rendania.api.NetworkCallback;
import com.mh.library.util.ToastUtil;
import com.rendania.util.IntentConstants;
import com.mh.library.util.StringUtil;

public class BlePasswordActivity extends BaseActivity {

	private EditText passwordInput, passwordAgainInput;

	private TextView titleBackView;
	private TextView titleCenterView;

	private ProgressDialog progressDialog;

	/**
	 * Removing timeoutTask here stops the timeout path from also reporting failure after a
	 * success.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(IntentConstants.ACTION_BLE_PASSWORD_SET)) {
				handler.removeCallbacks(timeoutTask);
				ToastUtil.show(BlePasswordActivity.this, "蓝牙密码设置成功");
				finish();
			}
		}
	};

	/**
	 * Only message 1, sent by timeoutTask, is handled; any other what value is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.show(BlePasswordActivity.this, "蓝牙密码设置失败");
				break;
			}
		};
	};

	/**
	 * progressDialog is always assigned by the time this runs, because setBlePassword creates it
	 * before sending and this task is posted only from onSuccess.
	 */
	private Runnable timeoutTask = new Runnable() {

		@Override
		public void run() {
			progressDialog.dismiss();
			handler.sendEmptyMessage(1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView adds content, or Android
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ble_password);
		initViews();
		// Paired with unregisterReceiver in onDestroy.
		registerResultReceiver();
	}

	private void initViews() {
		titleCenterView = (TextView) findViewById(R.id.tv_title_center);
		titleCenterView.setText("蓝牙密码");
		titleCenterView.setVisibility(View.VISIBLE);

		titleBackView = (TextView) findViewById(R.id.tv_title_back);
		titleBackView.setVisibility(View.VISIBLE);
		titleBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		passwordInput = (EditText) findViewById(R.id.et_ble_password);
		passwordAgainInput = (EditText) findViewById(R.id.et_ble_password_again);

		final Button submitButton = (Button) findViewById(R.id.btn_change_ble_password);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String passwordString = passwordInput.getText().toString();
				// Only a minimum length is enforced: "12345" is rejected, while "123456" and
				// longer inputs pass on.
				if (passwordString.length() < 6) {
					ToastUtil.show(BlePasswordActivity.this, "请输入六位蓝牙密码");
				} else {

					String passwordAgain = passwordAgainInput.getText()
							.toString();
					if (StringUtil.isEqual(passwordString, passwordAgain)) {

						// without a password extra the password is set on the server,
						// otherwise it is handed back to the caller
						final String mode = getIntent().getStringExtra(
								IntentConstants.BLE_PASSWORD);
						if (StringUtil.isEmpty(mode)) {
							setBlePassword(passwordString);
						} else {
							Intent intent = new Intent();
							intent.putExtra(IntentConstants.BLE_PASSWORD,
									passwordString);
							// Result code 1 is used, not RESULT_OK (-1), so a caller must test for
							// 1 and read the password from the BLE_PASSWORD extra.
							BlePasswordActivity.this.setResult(
									1, intent);
							finish();
						}

					} else {
						ToastUtil.show(BlePasswordActivity.this, "两次输入的密码不一致");
					}
				}
			}
		});
	}

	private void setBlePassword(String password) {

		// each digit is sent with a leading zero
		String paddedPassword = "";
		// For "123456" the loop yields "010203040506"; the int 0 becomes the character '0' through
		// string concatenation.
		for (int i = 0; i < password.length(); i++) {
			paddedPassword = paddedPassword + 0 + password.substring(i, i + 1);
		}

		// Indeterminate and cancelable by the user; onError and timeoutTask are the places that
		// dismiss it.
		progressDialog = ProgressDialog.show(BlePasswordActivity.this, null,
				"正在设置蓝牙密码", true, true);

		BleRequest request = new BleRequest();
		// AppContext.userCarsMessage must be set before this runs, otherwise getVehicleHWId is
		// called on null and throws NullPointerException.
		request.setBlePassword(paddedPassword, AppContext.userCarsMessage.getVehicleHWId(), new NetworkCallback() {

			@Override
			public void onSuccess(String data) {
				// Success here only means the request was accepted; this delay bounds how long to
				// wait for the broadcast.
				handler.postDelayed(timeoutTask, 15 * 1000);
			}

			@Override
			public void onError(int error, String data) {
				ToastUtil.show(BlePasswordActivity.this, "蓝牙密码设置失败");
				progressDialog.dismiss();
			}
		});
	}

	private void registerResultReceiver() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(IntentConstants.ACTION_BLE_PASSWORD_SET);

		registerReceiver(resultReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending timeoutTask is dropped so it cannot dismiss a dialog or show a toast after the
		// activity is gone.
		handler.removeCallbacks(timeoutTask);
		unregisterReceiver(resultReceiver);

		// Hides the soft keyboard using the window token of the second password field.
		InputMethodManager imm = (InputMethodManager) passwordAgainInput
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordAgainInput.getWindowToken(), 0);
	}
}
