/*
 * Public entry point that turns a caller's HttpRequest into a Call. The constructor builds the
 * call factory, keeps the application context, and fills a shared header map with device values: a
 * hashed device ID, build and locale data, and carrier codes. It also sets the static key that
 * other classes use for encryption. Each newCall or post copies the request, adds these headers,
 * the config's base URL and its default headers, and hands the copy to the call factory. A
 * component callback updates the carrier and language headers when the configuration changes.
 */
package com.transsion.supernet.core;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.transsion.supernet.config.LogConfig;
import com.transsion.supernet.crypto.Crypto;
import com.transsion.supernet.util.HeaderMap;
import com.transsion.supernet.util.NetworkUtils;

import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * HTTP client.
 */
public class HttpClient {
    /**
     * Static, so every instance shares it; BodyEncoder and OkLogInterceptor read it, and each new
     * client built with a context overwrites it.
     */
    static String key;
    /**
     * Guards the bulk header writes; the network header and the configuration-callback updates are
     * written without it.
     */
    private final Object mLock = new Object();
    private CallFactory dispatcher;
    private ClientConfig clientConfig;
    private boolean started = false;
    private Context context;

    private HeaderMap<String, String> headers = new HeaderMap<>(6);

    private LogConfig debugConfig = new LogConfig();


    /**
     * @param context its application context is kept
     */
    public HttpClient(final Context context, ClientConfig clientConfig) {
        this.clientConfig = clientConfig;
        this.dispatcher = new OkHttpCallFactory(clientConfig);


        if (context != null) {
            // Only the application context is stored; the device ID lookup below still uses the
            // context that was passed in.
            this.context = context.getApplicationContext();
            try {
                String uuid = DeviceInfo.getDeviceId(context);
                synchronized (mLock) {
                    // The raw device ID is not put into the headers; only its MD5 hex goes into
                    // the uuid header.
                    this.headers.put("uuid", Crypto.md5Hex(uuid));
                }
                // Must follow getDeviceId, because getKey derives the key from the ID that call
                // cached.
                HttpClient.key = DeviceInfo.getKey();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        // Runs even with a null context, so the static headers are still set while mccmnc and the
        // callback are skipped.
        refreshHeaders();
    }


    /**
     * 指定公共header
     */
    public void addHeader(String key, String value) {
        // Goes into the config's default headers, not into this client's map, so it applies to
        // every request built with this config.
        this.clientConfig.getHeaders().put(key, value);
    }

    public void refreshHeaders() {
        synchronized (mLock) {
            this.headers.put("versionNumber", Integer.toString(Build.VERSION.SDK_INT));
            this.headers.put("deviceName", Build.DEVICE);
            this.headers.put("softwareCompileVersion", Build.VERSION.INCREMENTAL);
            this.headers.put("fingerPrintId", DeviceInfo.getFingerprintHash());
            this.headers.put("suNet", "1.5.7");
            this.headers.put("lang", Locale.getDefault().getLanguage());
            if (this.context != null) {
                this.headers.put("mccmnc", DeviceInfo.getMccMnc(this.context));
            }
            this.headers.put("locale", Locale.getDefault().getCountry());
            // Uses the short daylight-time display name of the default time zone.
            this.headers.put("timezone", TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT));
            // "UI2.0" is sent when the system property is missing or cannot be read.
            this.headers.put("uiVersion", DeviceInfo.getUiVersion("UI2.0"));
        }


        if (context != null) {
            context.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    Log.d("configurationchange", newConfig.toString());
                    String mnc = headers.get("mccmnc");
                    // Builds the value in the same MCC-MNC form as DeviceInfo.getMccMnc and writes
                    // it only when it differs.
                    if (!mnc.equals(newConfig.mcc + "-" + newConfig.mnc)) {
                        HttpClient.this.headers.put("mccmnc", newConfig.mcc + "-" + newConfig.mnc);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The locale list exists only on API 24 and later; the language of the
                        // first locale is uppercased before it is compared.
                        String lang = newConfig.getLocales().get(0).getLanguage().toUpperCase();
                        String lang2 = headers.get("lang");
                        if (!lang2.equals(lang)) {
                            HttpClient.this.headers.put("lang", lang.toUpperCase());
                        }
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }
    }


    /**
     * Start send get request .
     *
     * @param request get request
     * @return call {@link Call}
     */
    public Call newCall(HttpRequest request) {
        // Despite its name, always issues a GET.
        return this.send(request, "GET");

    }

    /**
     * Start send post request .
     *
     * @param request post request
     * @return Result  {@link Call}
     */
    public Call post(HttpRequest request) {
        return this.send(request, "POST");

    }

    private Call send(HttpRequest request, String method) {
        // When disabled, returns the shared failing call before any header or request work is
        // done.
        if (!this.clientConfig.isEnabled()) {
            return Call.DisabledCall.DISABLED;
        }

        if (this.context != null) {
            // Set on every send, so each request carries the current network type in uppercase.
            this.headers.put("network", NetworkUtils.getNetworkType(this.context).toUpperCase());
        }

        // Throws before the request is built if timeout is null; BodyEncoder chooses the encode
        // type from this string.
        Objects.requireNonNull(request.timeout);


        // Works on a copy of the caller's request: this client's headers, the base URL, the method
        // and the timeout are set on it, and the config headers are added as defaults.
        HttpRequest newRequest = new HttpRequest.Builder(request)
                .addHeaders(this.headers)
                .setBaseUrl(clientConfig.getBaseUrl())
                .setMethod(method)
                .setTimeout(request.timeout)
                .setDefaultHeaders(this.clientConfig.getHeaders())
                .build();
        // Files are copied across separately after the copy is built.
        newRequest.files = request.getFiles();
        return this.dispatcher.newCall(newRequest);
    }


}
