/*
 * Reads the target and ad identifiers from the launch intent in onCreate and takes one of three
 * paths. With no url it finishes at once; a non-http(s) link goes to another app and the activity
 * finishes; otherwise the page loads in the layout's web view. The web view client keeps http(s)
 * navigation inside and sends any other scheme out through openExternal, closing the screen. Back
 * walks the page history before leaving, and onDestroy tears down the web view.
 */
package com.zero.ta.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zero.ta.common.CommonResourceIds;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.widget.TAdWebView;

/**
 * Opens an ad's click target: a web page in its own web view (extra "url"), or a deep link /
 * store link, which is handed to the app that handles it. Extras webViewFlag, cId, adType and
 * placementId tell which ad the page belongs to.
 */
public class TAdExposureActivity extends Activity {

    private TAdWebView webView;
    private View progressView;
    private String url;
    private int webViewFlag;
    private String cId;
    private int adType;
    private String placementId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonResourceIds.LayoutIds.tad_exposure_activity);
        progressView = findViewById(CommonResourceIds.ViewIds.pb_progress);
        webView = (TAdWebView) findViewById(CommonResourceIds.ViewIds.wv_webview);

        Intent intent = getIntent();
        // With no intent, url stays null and the empty check below closes the activity; in this
        // class the other extras are only logged.
        if (intent != null) {
            url = intent.getStringExtra("url");
            webViewFlag = intent.getIntExtra("webViewFlag", 0);
            cId = intent.getStringExtra("cId");
            adType = intent.getIntExtra("adType", 0);
            placementId = intent.getStringExtra("placementId");
        }
        Loggers.sdkLogger.debug("exposure url:=" + url + " webViewFlag:=" + webViewFlag + " cId:=" + cId
                + " adType:=" + adType + " placementId:=" + placementId);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // Nothing is loaded for a deep link or store link, so the activity leaves right after
        // handing it off.
        if (!isWebUrl(url)) {
            openExternal(url);
            finish();
            return;
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                super.onPageStarted(view, pageUrl, favicon);
                // The progress view shows at each page start and hides at each page finish.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                progressView.setVisibility(View.GONE);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                // Web pages stay in the view; any other scheme goes to the app that handles it.
                if (isWebUrl(target)) {
                    return false;
                }
                openExternal(target);
                finish();
                return true;
            }
        });
        webView.loadUrl(url);
    }

    private static boolean isWebUrl(String target) {
        return target.startsWith("http://") || target.startsWith("https://");
    }

    private void openExternal(String target) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            // NEW_TASK puts the target app in its own task rather than this activity's.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Loggers.sdkLogger.error("no app for " + target + ": " + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history; only at the first page does it close the
        // screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            // Set to null so that a later onBackPressed skips the destroyed view.
            webView = null;
        }
    }
}
