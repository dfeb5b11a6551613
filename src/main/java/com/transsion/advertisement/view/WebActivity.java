/*
 * Activity that opens the URL passed in the URL extra in a full-window WebView with JavaScript
 * enabled, using white status and navigation bars with dark icons.
 */
package com.transsion.advertisement.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends Activity {

    WebView webView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        // The address travels under the same URL key that onCreate reads.
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }

    //沉浸式状态栏必须在setContentView前执行
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().setNavigationBarColor(Color.WHITE);

        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("URL");
        // A missing or empty URL closes the activity before any WebView is created.
        if(url == null || url.isEmpty()) {
            finish();
            return;
        }

        webView = new WebView(this);
        // Setting a WebViewClient makes links followed in the page load inside this WebView
        // instead of being handed to another app.
        webView.setWebViewClient(new WebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        setContentView(webView);
    }
}
