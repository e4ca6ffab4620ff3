/*
 * Lets the user give two star ratings and submit them to the server through GradeRequest, together
 * with the organisation code. A loading dialog covers the request. On success the screen shows a
 * toast and closes. On error the dialog is dismissed and ErrorHandler receives the code and
 * message, and the screen stays open so the user can retry.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.api.OrgCodeHelper;
import com.rendania.app.BaseActivity;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.request.GradeRequest;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class GradeActivity extends BaseActivity implements OnClickListener {

	private TextView backButton;
	//评分控件
	private RatingBar qualityBar,qualityTwoBar;
	//提交按钮
	private Button submitButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grade_activity);
		initViews();
		// The dialog is created here, in onCreate, so it exists before the submit button can be
		// clicked.
		createLoadingDialog();
	}

	/**
	 * 初始化视图
	 */
	private void initViews(){
		qualityBar = (RatingBar) findViewById(R.id.quality);
		qualityTwoBar = (RatingBar) findViewById(R.id.quality_two);
		submitButton = (Button) findViewById(R.id.grade_btn);
		submitButton.setOnClickListener(this);
		TextView title= (TextView) findViewById(R.id.tv_title_center);
		title.setText(R.string.grade_feedback);
		title.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.tv_title_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.grade_btn:
				submitGrade();
				break;
		}
	}

	/**
	 * 提交评分
	 */
	private void submitGrade(){
		// The dialog is shown before the request is sent, and each callback dismisses it first.
		loadingDialog.show();
		GradeRequest request = new GradeRequest();
		// Ratings are sent as their float text, so three and a half stars becomes "3.5" and an
		// untouched bar becomes "0.0".
		request.grade(OrgCodeHelper.getOrgCode(), qualityBar.getRating()+"", qualityTwoBar.getRating()+"",
				new NetworkCallback() {
					@Override
					public void onSuccess(String result) {
						loadingDialog.dismiss();
						ToastUtil.show("评分成功");
						finish();
					}

					@Override
					public void onError(int code, String message) {
						loadingDialog.dismiss();
						ErrorHandler.handle(24,
								GradeActivity.this, code, message);
					}
				});
	}

	// 提交进度框
	Dialog loadingDialog;
	private void createLoadingDialog() {
		loadingDialog = LoadingDialog.create(this, "正在提交");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GradeActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GradeActivity");
		MobclickAgent.onPause(this);
	}

}
