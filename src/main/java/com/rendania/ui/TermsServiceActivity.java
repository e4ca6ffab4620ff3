/*
 * Shows the terms of service in a WebView whose address comes from the server. initViews sets up
 * the title bar, enables JavaScript and DOM and database storage, attaches the two client classes
 * and starts the request. On success the returned string is loaded as a URL and a JavaScript
 * bridge is registered. While a page loads, network images are blocked and then allowed again when
 * it finishes, so text appears before images. A failed request is only logged and nothing is
 * loaded.
 */
package com.rendania.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rendania.api.NetworkCallback;
import com.rendania.entitys.JavaScript;
import com.mh.library.network.request.CommonRequest;
import com.mh.library.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 服务条款的Activity界面
 *
 */

public class TermsServiceActivity extends Activity implements View.OnClickListener {
    // 控件
	private TextView titleBack,titleCenter;
	private TermsWebViewClient webViewClient;
	private TermsChromeClient chromeClient;
	private WebView webView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.regist_terms_service);
        initViews();
    }

    private void initViews() {
    	titleCenter=(TextView) findViewById(R.id.tv_title_center);
    	titleCenter.setText(R.string.term_service);
    	titleCenter.setVisibility(View.VISIBLE);
    	titleBack=(TextView) findViewById(R.id.tv_title_back);
    	titleBack.setVisibility(View.VISIBLE);
    	titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	webView = (WebView) findViewById(R.id.web_terms_service);
        // 取得WebView的相关全局配置对象
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the loaded page to call the js_invoke bridge; DOM and database
        // storage are switched on for the page's scripts.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        chromeClient = new TermsChromeClient();
        webViewClient=new TermsWebViewClient();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);

        loadTermsContent();
    }

    /**
     * 请求服务条款界面内容
     */
    private void loadTermsContent() {
        CommonRequest generalInfoRequest = new CommonRequest();
        // The success result is used directly as the URL to load, with no further parsing.
        generalInfoRequest.getPageUrl("7317771", new NetworkCallback() {
            @Override
            public void onSuccess(final String result) {
                LogUtils.debug(result);
                // loadUrl is posted to the WebView so that it runs on the view's own thread,
                // whatever thread delivers this callback.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(result);
                    }
                });
                // The bridge is exposed to page scripts under the name js_invoke; WebView makes an
                // added interface visible only to pages loaded after it is added.
                addJsBridge();
            }

            @Override
            public void onError(int code, String msg) {
                // Errors are only logged; the WebView keeps whatever it showed, which is empty on
                // the first load.
                LogUtils.debug(code+msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }


    /**
     * 获取WebView的相关全局配置对象，用于控制WebView中图片的延时加载
     *
     */
    public WebSettings getWebSettings() {
        // 取得WebView的相关全局配置对象
        return webView.getSettings();
    }

    private void addJsBridge( ) {
        JavaScript jsBridge = new JavaScript();
        jsBridge.setActivty(this);
        webView.addJavascriptInterface(jsBridge, "js_invoke");

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TermsServiceActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TermsServiceActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 继承自WebViewClient的私有内部类，用来辅助WebView加载url界面
     */
    private class TermsWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // 获取WebView的相关全局配置对象
            WebSettings webSettings = getWebSettings();
            // 实现对 WebView标签中图片延时自动加载功能的支持
            webSettings.setBlockNetworkImage(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Re-enabling network images here lets the images held back since onPageStarted load
            // now. These two callbacks must stay paired, or images stay blocked for later pages.
            super.onPageFinished(view, url);
            // 获取WebView的相关全局配置对象
            WebSettings webSettings = getWebSettings();
            // 实现对 WebView标签中图片延时自动加载功能的支持
            webSettings.setBlockNetworkImage(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // The default handling cancels the load on an SSL error, so a page with a certificate
            // problem is not shown.
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

    /**
     * 继承自WebChromeClient的私有内部类，也是用来辅助WebView加载url界面
     */
    private class TermsChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

}
