/*
 * Process-wide singleton that wires the ad code together. init first runs setupClient, which
 * builds the shared HttpClient with locale, timezone, network and app-key headers, a bundled CA
 * certificate, verified hosts and a 2 MB disk cache. It then starts SspAdSdk and TAdManager and
 * sets AdConfig.initialized. Other classes reach the client, image loader, stats cache and
 * main-thread handler through its getters. Before init these return null, and getAdClient throws.
 * It also registers itself for configuration changes to refresh locale headers, and it registers a
 * receiver for package installs.
 */
package com.transsion.advertisement;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.transsion.advertisement.cache.AdCache2;
import com.transsion.advertisement.component.GpInstallTracker;
import com.transsion.advertisement.component.ImageLoader;
import com.transsion.advertisement.component.InstallBroadcastReceiver;
import com.transsion.advertisement.component.InstallTaskManager;
import com.transsion.advertisement.presenter.AdLoader;
import com.transsion.advertisement.presenter.AdPresenter;
import com.transsion.advertisement.util.AdLog;
import com.transsion.supernet.util.NetworkUtils;
import com.transsion.log.Logger;
import com.transsion.core.log.LogUtils;
import com.transsion.sspadsdk.core.SspAdSdk;
import com.transsion.supernet.core.ClientConfig;
import com.transsion.supernet.core.ClientConfigBuilder;
import com.transsion.supernet.core.DeviceInfo;
import com.transsion.supernet.core.HttpClient;
import com.zero.mediation.config.TAdManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AdManager implements ComponentCallbacks2 {
  /**
   * Created eagerly in the static block, so getInstance never returns null, but every field set by
   * setupClient stays empty until init runs.
   */
  @SuppressLint("StaticFieldLeak")
  private static AdManager instance;
  private InstallTaskManager bannerHelper = new InstallTaskManager();
  private GpInstallTracker requestHelper = new GpInstallTracker();
  private Context mContext;
  private String appKey;
  private HttpClient adClient;
  private AdCache2 adStats;
  private ImageLoader cacheManager;
  private Handler mainHandler;
  private static String appVersion;

  static {
    instance = new AdManager();
  }

  public static AdManager getInstance() {
    return instance;
  }

  public String getAppKey() {
    return appKey;
  }

  public static String getAppVersion() {
    return appVersion;
  }

  public Handler getMainHandler() {
    return mainHandler;
  }

  /**
   * setupClient runs outside the try, so its exceptions reach the caller. Only SDK startup errors
   * are caught and logged, and initialized is set to true even when they occur.
   */
  public void init(Context context, String appKey, String gaChannel, String ver, String code, String versionCode, String androidId) {
    setupClient(context, appKey);
    try {
      this.mContext = context.getApplicationContext();
      SspAdSdk.init(this.mContext, false);
      TAdManager.setDebug(true);
    } catch (Throwable t) {
      LogUtils.error(t);
    }

    AdConfig.initialized = true;
  }

  private void setupClient(Context context, String appKey) {
    // A file named "debug" in the external cache dir turns on debug logging, cuts the cache
    // duration to 10 minutes and selects the test base URL below.
    File file = new File(context.getExternalCacheDir(), "debug");
    if (file.exists()) {
      AdLog.setDebug(true);
      AdConfig.setCacheDuration(TimeUnit.MINUTES.toMillis(10));
      AdLog.logDebug("ad debug open");
      Logger.DEBUG = true;
    }

    this.appKey = appKey;
    // Assigned here, ahead of init's own assignment, because getCacheDir and
    // registerPackageReceiver further down read mContext.
    mContext = context.getApplicationContext();
    cacheManager = ImageLoader.getInstance(mContext);
    adStats = new AdCache2();

    mainHandler = new Handler(Looper.getMainLooper());

    InputStream caCrtInputStream = null;
    try {
      caCrtInputStream = context.getAssets().open("server.crt");
    } catch (IOException e2) {
      e2.printStackTrace();
    }

    String prodUrl = "https://ads-prod.example/advertisement-v2";

    // AdLog.isDebug reflects the marker-file check above, so the test endpoint is chosen only when
    // that file exists.
    String testUrl = AdLog.isDebug() ? "https://ads-sit.example/advertisementSit" : prodUrl;
    // Header values are captured once here. onConfigurationChanged later re-adds lang, locale and
    // timezone, but mccmnc and network keep their startup values. For example, a default locale of
    // en_US sends lang "EN" and locale "US".
    ClientConfigBuilder builder = new ClientConfigBuilder()
        .setLogger(new com.transsion.supernet.core.Logger() {
          @Override
          public void log(String message) {
            Log.d("Advertisemnt", message);
          }
        })
        .setBaseUrl(testUrl)
        .addHeader("lang", Locale.getDefault().getLanguage().toUpperCase())
        .addHeader("locale", Locale.getDefault().getCountry().toUpperCase())
        .addHeader("timezone", TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT))
        .addHeader("mccmnc", DeviceInfo.getMccMnc(context))
        .addHeader("appKey", appKey)
        .setSslCertificates(caCrtInputStream)
        .setVerifiedHosts(mContext.getResources().getStringArray(R.array.hostUrl))
        .addHeader("network", NetworkUtils.getNetworkType(context).toUpperCase())
        .setConnectTimeout(30L)
        .setCacheBytes(2L * 1024 * 1024)
        .setCacheDir(getCacheDir());

    ClientConfig config = builder.build();
    adClient = new HttpClient(context, config);
    // This registration is what lets onConfigurationChanged refresh headers.
    // registerPackageReceiver reaches mContext through getInstance, which is this same object.
    mContext.registerComponentCallbacks(this);
    registerPackageReceiver();
    bannerHelper.clearCacheFiles();
  }

  /**
   * Creates filesDir/cachefile on demand. If mkdir fails it only logs a warning and still returns
   * the File.
   */
  public File getCacheDir() {
    File file = new File(mContext.getFilesDir(), "cachefile");
    if (!file.exists()) {
      boolean res = file.mkdir();
      if (!res) {
        Logger.warn("dir create err");
      }
    }
    return file;
  }

  /**
   * Throws instead of returning null, so callers such as TokenStore fail at once when init has not
   * run.
   */
  public HttpClient getAdClient() {
    if (adClient == null) {
      throw new IllegalStateException("AdClient not init yet, call init first!");
    }
    return adClient;
  }

  public String getAndroidId() {
    return Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);
  }

  public ImageLoader getCacheManager() {
    return cacheManager;
  }

  public AdCache2 getAdStats() {
    return adStats;
  }

  public Context getContext() {
    return mContext;
  }

  public PackageManager getPackageManager() {
    return mContext.getPackageManager();
  }

  @Override
  public void onTrimMemory(int i2) {

  }

  /**
   * Skipped until setupClient has built the client, and only the three locale-derived headers are
   * re-added.
   */
  @Override
  public void onConfigurationChanged(Configuration configuration) {
    if (adClient != null) {
      adClient.addHeader("lang", Locale.getDefault().getLanguage().toUpperCase());
      adClient.addHeader("locale", Locale.getDefault().getCountry().toUpperCase());
      adClient.addHeader("timezone", TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT));
    }
  }

  @Override
  public void onLowMemory() {

  }

  public InstallTaskManager getBannerHelper() {
    return bannerHelper;
  }

  public GpInstallTracker getRequestHelper() {
    return requestHelper;
  }

  /**
   * Returns an AdLoader bound to the given context and placement, with its ad count set through
   * withCount.
   */
  public AdPresenter createAdLoader(Context context, String placeId, int adCount) {
    return new AdLoader(context, placeId).withCount(adCount);
  }

  /**
   * Each call registers a new receiver for PACKAGE_ADDED broadcasts that carry a package: URI, and
   * setupClient calls it once per init.
   */
  public void registerPackageReceiver() {
    AdLog.logDebug("register install PackageBroadcast");
    InstallBroadcastReceiver installReceiver = new InstallBroadcastReceiver();
    IntentFilter install = new IntentFilter();
    install.addAction("android.intent.action.PACKAGE_ADDED");
    install.addDataScheme("package");
    AdManager.getInstance().getContext().registerReceiver(installReceiver, install);
  }
}
