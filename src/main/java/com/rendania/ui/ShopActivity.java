/*
 * Shows the web page whose URL arrives in the "shop_url" intent extra, inside an in-app WebView.
 * JavaScript, DOM storage, zoom and overview layout are on. A plain WebViewClient keeps followed
 * links inside this view instead of handing them to another app. The back key first steps back
 * through the WebView's history and leaves the activity only when there is none.
 */
package com.rendania.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rendania.app.BaseActivity;

public class ShopActivity extends BaseActivity {
    private WebView webView;

    private TextView titleBackView;

    private TextView titleCenterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shop);
        titleCenterView = (TextView) findViewById(R.id.tv_title_center);
        titleCenterView.setText("汽车用品");
        titleCenterView.setVisibility(View.VISIBLE);
        titleBackView = (TextView) findViewById(R.id.tv_title_back);
        titleBackView.setVisibility(View.VISIBLE);
        titleBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // ShopListActivity.openShop sets this extra from the tapped entry's shop_url.
        String url = getIntent().getStringExtra("shop_url");
        webView = (WebView) findViewById(R.id.web_car_shop);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // A wide viewport with overview mode draws the page zoomed out to fit the screen width;
        // built-in zoom lets the user enlarge it.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置WebViewClient
        webView.setWebViewClient(new WebViewClient());
        //设置要加载的URL
        webView.loadUrl(url);
    }

    //返回键优先在网页中后退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For example, after following two links, two back presses return to earlier pages and a
        // third one closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
