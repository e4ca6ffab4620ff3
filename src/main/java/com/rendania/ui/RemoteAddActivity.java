/*
 * Binds a remote key to the current vehicle using a code and a name. The code is either typed or
 * taken from the "result" extra that ScanActivity returns. Add requires both fields to be
 * non-empty, then calls KeyApi.bind with the vehicle id from AppContext.userCarsMessage. On
 * success it clears AppContext.backgroundSaved and closes the screen; on failure it shows the
 * server message. ButterKnife.bind wires the fields and clicks, and it must run after
 * setContentView.
 */
package com.rendania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.rendania.api.NetworkCallback;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.api.KeyApi;

public class RemoteAddActivity extends BaseActivity {
	@BindView(R.id.tv_title_back)
	TextView tvTitleBack;
	@BindView(R.id.tv_title_center)
	TextView tvTitleCenter;
	@BindView(R.id.tv_title_right)
	TextView tvTitleRight;
	@BindView(R.id.et_remote_code)
	EditText etRemoteCode;
	@BindView(R.id.iv_scan_remote)
	ImageView ivScanRemote;
	@BindView(R.id.et_remote_name)
	EditText etRemoteName;
	@BindView(R.id.btn_cancel)
	Button btnCancel;
	@BindView(R.id.btn_add)
	Button btnAdd;
	/**
	 * Matched in onActivityResult to recognise results that come from the scan screen.
	 */
	private static final int REQUEST_SCAN_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_remote);
		ButterKnife.bind(this);
		initViews();
	}

	private void initViews() {
		tvTitleCenter.setText("绑定液晶钥匙");
		tvTitleCenter.setVisibility(View.VISIBLE);
		tvTitleBack.setVisibility(View.VISIBLE);
	}

	private void bindRemote() {
		// The code is checked before the name, so only the first missing field is reported.
		if (StringUtil.isEmpty(etRemoteCode.getText().toString())) {
			ToastUtil.show(this, "请先扫描或输入遥控器二维码");
		} else if (StringUtil.isEmpty(etRemoteName.getText()
				.toString())) {
			ToastUtil.show(this, "请输入遥控器名称");
		} else {
			new KeyApi().bind(AppContext.userCarsMessage.getVehicleId(),
					etRemoteCode.getText().toString(), etRemoteName.getText().toString(),
					new NetworkCallback(this) {
						@Override
						public void onSuccess(String result) {
							// Cleared before the screen closes, so it is already reset once bind
							// has succeeded.
							AppContext.backgroundSaved = false;
							ToastUtil.show(RemoteAddActivity.this, "绑定成功");
							finish();
						}

						@Override
						public void onError(int code, String errorInfo) {
							ToastUtil.show(RemoteAddActivity.this, errorInfo);
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs both the scan request code and RESULT_OK; a cancelled scan leaves the code field
		// unchanged.
		if (requestCode == REQUEST_SCAN_CODE && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			etRemoteCode.setText(bundle.getString("result"));
		}
	}

	/**
	 * One handler serves the four ids in the annotation; back and cancel both just finish.
	 */
	@OnClick({ R.id.tv_title_back, R.id.iv_scan_remote, R.id.btn_cancel, R.id.btn_add })
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.tv_title_back:
				finish();
				break;
			case R.id.iv_scan_remote:
				startActivityForResult(new Intent(RemoteAddActivity.this, ScanActivity.class),
						REQUEST_SCAN_CODE);
				break;
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_add:
				bindRemote();
				break;
			default:
				break;
		}
	}
}
