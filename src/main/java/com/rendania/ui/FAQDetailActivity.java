/*
 * Shows one FAQ answer as HTML in a WebView, under a title bar whose back text closes the screen.
 * The answer comes from the FaqList that the launching intent carries in its "faqItem" extra. Page
 * start and end are reported to MobclickAgent.
 */
package com.rendania.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.rendania.app.BaseActivity;
import com.mh.library.bean.FaqList;
import com.umeng.analytics.MobclickAgent;

public class FAQDetailActivity extends BaseActivity {

	private TextView titleCenter;
	private TextView backButton;

	private WebView answerWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fqa_detail);

		initViews();
	}

	private void initViews() {
		titleCenter = (TextView) findViewById(R.id.tv_title_center);
		titleCenter.setText("解答详情");
		titleCenter.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.tv_title_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FAQDetailActivity.this.finish();
			}
		});

		answerWebView = (WebView) findViewById(R.id.web_faq_answer);
		// The launching intent must carry this extra: without it faqItem is null and the next line
		// throws NullPointerException.
		FaqList faqItem = (FaqList) getIntent().getSerializableExtra("faqItem");
		// Loaded with a base URL, so the answer is taken as it is: a '%' or '#' in it is not read as
		// part of a URL.
		answerWebView.loadDataWithBaseURL(null, faqItem.getAnswer(), "text/html", "UTF-8", null);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("FAQDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FAQDetailActivity");
		MobclickAgent.onPause(this);

	}
}
