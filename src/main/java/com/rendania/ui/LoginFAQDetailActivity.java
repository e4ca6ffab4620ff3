package com.rendania.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.rendania.R;
import com.mh.library.bean.FaqList;

/**
 * Shows one FAQ answer as HTML. It expects a FaqList under the "faqItem" extra; the FAQ list adds
 * one only for items with a non-empty answer.
 */
public class LoginFAQDetailActivity extends Activity {

	private WebView webView;
	private TextView titleView;
	private TextView backView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fqa_detail);
		
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title_center);
		titleView.setText(R.string.answer_detail);
		titleView.setVisibility(View.VISIBLE);
		backView = (TextView) findViewById(R.id.tv_title_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.web_faq_answer);
		FaqList faqItem=(FaqList) getIntent().getSerializableExtra("faqItem") ;
		String data = faqItem.getAnswer();
		// Loaded with a base URL, so the HTML is taken as it is: a '%' or '#' in it is not read as
		// part of a URL.
		webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

	}

}
