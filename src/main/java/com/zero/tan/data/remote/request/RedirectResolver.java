package com.zero.tan.data.remote.request;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.pool.ThreadPoolManager;
import com.zero.ta.common.util.Loggers;
import com.zero.tan.data.remote.callback.RedirectCallback;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Http解析类
 * 处理解析多次的重定向.
 */
public class RedirectResolver {


    private HttpURLConnection connection = null;

    /** Same redirect limit that HttpURLConnection applies when following redirects itself. */
    private static final int MAX_REDIRECTS = 20;

    private void resolveUrl(final String url, final RedirectCallback callback){
        resolveUrl(url, callback, 0);
    }

    private void resolveUrl(final String url, final RedirectCallback callback, final int redirects){
        URL urlPath;
        String newurl =  url.replace(" ", "");
        try {

            urlPath = new URL(newurl);
            connection = (HttpURLConnection) urlPath.openConnection();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                connection.setRequestProperty("Connection", "close");
            }
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            int code = connection.getResponseCode ();


            if(302 == code || 301 ==code){
                 String location = connection.getHeaderField ( "Location" );
                 Loggers.tanLogger.debug("appsflyer地址转换 location:"+location);
                if(!TextUtils.isEmpty(location)){
                    Loggers.tanLogger.debug("http redirect url is:" + location);
                    if (location != null && location.startsWith("market://")) {
                        if (callback != null) {
                            callback.onRedirect(location);
                        }
                    } else if (location != null && location.startsWith("https://play.google.com/store/apps/")) {
                        String appUrl = location.replaceAll("https://play.google.com/store/apps/", "market://");
                        if (callback != null) {
                            callback.onRedirect(appUrl);
                        }
                    } else if (redirects < MAX_REDIRECTS) { //all other urls redirect

                        resolveUrl(location, callback, redirects + 1);
                    } else {
                        Loggers.tanLogger.warn("地址转换 too many redirects:" + location);
                    }


                }

            }else{
                Loggers.tanLogger.warn("地址转换code:" + code);
            }

        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            Loggers.tanLogger.warn("地址转换失败:" + e.getMessage());
            e.printStackTrace();

        }

    }

    public void resolveAsync(final String url, final RedirectCallback callback) {

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                resolveUrl(url, callback);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    TrustManager[] trustManagers = new TrustManager[]{
            new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            }
    };



}
