/*
 * A WebView that applies fixed settings from every constructor: a transparent background,
 * JavaScript on, media allowed to play without a user gesture on API 17 and up, zoom support, and
 * overview-mode layout without a wide viewport.
 */
package com.zero.ta.common.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class TAdWebView extends WebView {

  public TAdWebView(Context context) {
    this(context, null);
  }

  public TAdWebView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TAdWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initSettings();
  }

  private void initSettings() {
    // Color 0 is fully transparent, so the parent shows through pages that have no background of
    // their own.
    setBackgroundColor(0);
    WebSettings settings = getSettings();
    settings.setJavaScriptEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      settings.setMediaPlaybackRequiresUserGesture(false);
    }

    settings.setSupportZoom(true);
    settings.setUseWideViewPort(false);
    settings.setLoadWithOverviewMode(true);

    setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
      }
    });

  }

}
