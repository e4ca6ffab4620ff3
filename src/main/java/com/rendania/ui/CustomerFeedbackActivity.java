/*
 * Runs the about screen with three tappable items: a version-check text, a feedback entry and a
 * rating entry, the last two only launching other activities. A version check sends an
 * AppVersionRequest and compares the returned appVersion with the installed versionName. On a
 * match it says the app is current; otherwise it stores appUrl and offers an update dialog.
 * updateUrl is the state shared between taps: once an update is found, later taps open the dialog
 * straight away instead of asking the server again. Page start and end are reported to
 * MobclickAgent in onResume and onPause.
 */
package com.rendania.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.rendania.api.NetworkCallback;
import com.rendania.app.BaseActivity;
import com.rendania.view.UpdateDialog;
import com.mh.library.network.request.AppVersionRequest;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerFeedbackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created on the first showUpdateDialog call and reused afterwards.
	 */
	UpdateDialog updateDialog = null;

	private TextView titleCenter;
	private TextView titleBack;

	ViewGroup feedbackItem;
	ViewGroup gradeItem;

	TextView versionText;
	/**
	 * Stays null until a check returns a version that differs from the installed one.
	 */
	String updateUrl;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		initViews();
	}

	private void initViews() {
		titleCenter = (TextView)findViewById(R.id.tv_title_center);
		titleCenter.setText(R.string.mh_customer_feedback);
		titleCenter.setVisibility(View.VISIBLE);
		titleBack = (TextView)findViewById(R.id.tv_title_back);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomerFeedbackActivity.this.finish();
			}
		});

		versionText = (TextView)findViewById(R.id.ver_update_text);
		versionText.setText("点击检查更新");
		versionText.setOnClickListener(this);

		feedbackItem = (ViewGroup)findViewById(R.id.feedback);
		feedbackItem.setOnClickListener(this);

		gradeItem = (ViewGroup)findViewById(R.id.grade);
		gradeItem.setOnClickListener(this);
	}

	private void showCheckingDialog() {
		// A new dialog on each call; the field holds the latest one so dismissProgressDialog can
		// close it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在检测新版本...");
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		// Both request callbacks call this, so it skips a dialog that is absent or already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public String getVersionName() {

		// Stays empty if the package lookup fails, and checkUpdate then compares the server
		// version against that empty string.
		String currentVersion = "";
		try {
			currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return currentVersion;
	}

	private void showUpdateDialog(final String url) {
		if (updateDialog == null) {
			updateDialog = new UpdateDialog(this);
		}


		// The first listener dismisses the dialog and hands the URL to whichever app handles
		// ACTION_VIEW for it; the second only dismisses.
		updateDialog.show(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}
		});

		// The texts are set on every call, after show, so they replace whatever the reused dialog
		// held before.
		updateDialog.titleView.setText("有更新版本，请更新");
		updateDialog.messageView.setText("是否马上更新？");
		updateDialog.confirmView.setText("马上更新");
		updateDialog.cancelView.setText("以后再说");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ver_update_text:
				// Once an update URL is stored, the network check is skipped.
				if (!StringUtil.isEmpty(updateUrl)) {
					showUpdateDialog(updateUrl);
				} else {
					showCheckingDialog();
					checkUpdate();
				}
				break;

			case R.id.grade:
				startActivity(new Intent(this, GradeActivity.class));
				break;

			case R.id.feedback:
				startActivity(new Intent(this, FeedBackActivity.class));
				break;
		}
	}

	private void checkUpdate() {
		AppVersionRequest versionChecker = new AppVersionRequest();
		versionChecker.request("7317771", "android", new NetworkCallback() {
			@Override
			public void onSuccess(String result) {
				dismissProgressDialog();
				try {

					// getString throws JSONException when appVersion or appUrl is missing; the
					// exception is only printed, so versionText and updateUrl keep their old
					// values.
					JSONObject json = new JSONObject(result);
					String serverVersion = json.getString("appVersion");
					// Any difference counts as an update, not only a higher server version.
					if (StringUtil.isEqual(serverVersion, getVersionName())) {
						versionText.setText("当前版本：" + getVersionName());
						ToastUtil.show(CustomerFeedbackActivity.this, "当前已是最新版本");
					} else {
						updateUrl = json.getString("appUrl");
						showUpdateDialog(updateUrl);
						versionText.setText("可更新，点击前往！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				// The progress dialog is closed on failure too, so it never stays up after a
				// request ends.
				dismissProgressDialog();
				ToastUtil.show(CustomerFeedbackActivity.this, "获取最新版本失败");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CustomerFeedbackActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CustomerFeedbackActivity");
		MobclickAgent.onPause(this);
	}
}
