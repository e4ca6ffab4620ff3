/*
 * Shows a fixed third-party car-wash web page full-screen in a WebView with JavaScript, DOM
 * storage and zoom enabled. The page is laid out in a single column fitted to the screen width.
 */
package com.rendania.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 洗车
 */
public class CarWashActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_wash_activity);
        initWebView();
    }

    private void initWebView()
    {
        WebView webView = (WebView) findViewById(R.id.web_car_wash);
        // 设置支持javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);//调整到适合webview的大小
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true); //设置加载进来的页面自适应手机屏幕

        // A plain WebViewClient keeps link clicks and redirects inside this WebView instead of
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl("https://m.qccr.com/store/third?channelCode=708");
    }
}
