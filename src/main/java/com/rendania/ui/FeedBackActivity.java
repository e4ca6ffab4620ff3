/*
 * Shows a title bar and a text box. Submit trims the text and refuses it when empty; otherwise it
 * sends the text with the organisation code through GradeRequest.addAdvice while a loading dialog
 * is shown. On success the dialog closes, a thanks toast appears and the screen finishes. On
 * failure the dialog closes and the code and message go to ErrorHandler.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.api.OrgCodeHelper;
import com.rendania.app.BaseActivity;
import com.mh.library.network.request.GradeRequest;
import com.mh.library.util.ToastUtil;
import com.mh.library.view.dialog.LoadingDialog;

/** 意见反馈: sends the written feedback and closes on success. */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private EditText contentEdit;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView; once content is set, the framework throws instead
		// of applying it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lib_feedback);
		TextView title = (TextView) findViewById(R.id.tv_title_center);
		title.setText("意见反馈");
		title.setVisibility(View.VISIBLE);
		TextView back = (TextView) findViewById(R.id.tv_title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.lib_feedback_content);
		findViewById(R.id.lib_feedback_submit).setOnClickListener(this);
		loadingDialog = LoadingDialog.create(this, "正在提交");
	}

	@Override
	public void onClick(View view) {
		// Only the back view and the submit button get this listener, so any other click is a
		// submit.
		if (view.getId() == R.id.tv_title_back) {
			finish();
			return;
		}
		// Because the text is trimmed, input of only spaces counts as empty and is never sent.
		String content = contentEdit.getText().toString().trim();
		if (content.isEmpty()) {
			ToastUtil.show(this, "请输入反馈内容");
			return;
		}
		loadingDialog.show();
		new GradeRequest().addAdvice(OrgCodeHelper.getOrgCode(), content, new NetworkCallback() {
			@Override
			public void onSuccess(String result) {
				loadingDialog.dismiss();
				ToastUtil.show("提交成功，感谢您的反馈");
				finish();
			}

			@Override
			public void onError(int code, String message) {
				loadingDialog.dismiss();
				ErrorHandler.handle(28, FeedBackActivity.this, code, message);
			}
		});
	}
}
