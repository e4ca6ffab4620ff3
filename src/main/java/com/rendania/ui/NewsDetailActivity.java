/*
 * Shows the full text of one news item. It reads the News passed in the intent under "News",
 * requests that item's detail by id, and renders the returned HTML content in a WebView. The
 * WebView is looked up before the request starts, because the success callback writes into it.
 */
package com.rendania.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.BaseActivity;
import com.mh.library.bean.News;
import com.mh.library.util.LogUtils;
import com.mh.library.network.request.NewsRequest;
import com.umeng.analytics.MobclickAgent;

public class NewsDetailActivity extends BaseActivity {

	WebView webView;

	private TextView backButton;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_detail_activity);
		initTitleBar();
		initWebView();
	}

	private void initTitleBar() {

		titleView = (TextView) findViewById(R.id.tv_title_center);
		titleView.setText("资讯详情");
		titleView.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.tv_title_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initWebView() {

		webView = (WebView) findViewById(R.id.web_news_detail_content_show);
		// Runs after the WebView is assigned, since the request's callback loads content into it.
		loadNewsFromIntent();
	}

	/**
	 * 读取传入的资讯并查询其详情
	 */
	private void loadNewsFromIntent() {

		// A launch without this extra yields null, and the next line then throws.
		News news = (News) getIntent().getSerializableExtra("News");
		LogUtils.debug("ID:", news.getId());
		fetchNewsDetail(news.getId());
	}

	/**
	 * 远程获取资讯详情 API调用
	 */
	private void fetchNewsDetail(String id) {

		LogUtils.debug("执行查询", "----");
		new NewsRequest().getNewsDetail(id,

		new NetworkCallback() {

			// Holds the item parsed from the latest successful response.
			private News news;

			@Override
			public void onSuccess(String content) {

				Gson gson = new Gson();
				// The whole response body is parsed as one News; only its HTML content is shown.
				news = gson.fromJson(content, News.class);
				String data = news.getNewsContent();
				// Loaded with a base URL, so the HTML is taken as it is: a '%' or '#' in it is not read
				// as part of a URL.
				webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
			}

			@Override
			public void onError(int errorCode, String message) {
				// On failure the error is reported and the page stays blank.
				ErrorHandler.handle(39, NewsDetailActivity.this, errorCode, message);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewsDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsDetailActivity");
		MobclickAgent.onPause(this);
	}
}
