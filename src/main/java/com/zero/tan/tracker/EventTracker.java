/*
 * Buffers string key-value pairs in a JSON object and uploads them as one request body when a put
 * asks for a flush. After each flush the buffer is set to null and the next put starts a fresh
 * object, so each upload holds only the pairs added since the previous one. destroy flushes any
 * leftovers with a break marker. trackSlot adds device and slot fields and flushes on the sid.
 */
package com.zero.tan.tracker;

import android.text.TextUtils;

import com.transsion.core.device.DeviceInfo;
import com.transsion.http.HttpFactory;
import com.transsion.http.callback.AsyncResponseHandler;
import com.zero.ta.common.request.SslUtils;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.NetUtils;
import com.zero.ta.common.util.UserAgentUtils;
import com.zero.tan.config.SdkConfig;

import org.json.JSONObject;

public class EventTracker implements Destroyable {
    /**
     * Null between a flush and the next put; putParam recreates it lazily.
     */
    private JSONObject params = new JSONObject();

    public void trackSlot(String sid, boolean flush) {
        Loggers.tanLogger.debug("track slot");
        // Only the final sid put may flush, so all four fields go out in one upload when flush is
        // true.
        put("gaid", DeviceInfo.getAdvertisingId(), false);
        put("version", "3.3.0.17", false);
        put("net_type", String.valueOf(NetUtils.getNetType()), false);
        put("sid", sid, flush);
    }

    public void put(String key, String value, boolean flush) {
        putParam(key, value, flush);
    }

    @Override
    public synchronized void destroy() {
        // Nothing is uploaded when the buffer is empty; otherwise break=1 is added and the buffer
        // is flushed.
        if (hasParams()) {
            Loggers.tanLogger.debug("track destroy");
            put("break", "1", true);
        }

    }

    /**
     * Synchronized like destroy, so a put and a destroy on the same tracker never run at once.
     * Exceptions from the JSON put or the upload are printed and swallowed.
     */
    private synchronized void putParam(String key, String value, boolean flush) {
        try {
            if (this.params == null) {
                this.params = new JSONObject();
            }

            this.params.put(key, value);
            if (flush) {
                this.flush(this.params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void reset() {
        if (this.params != null) {
            this.params = null;
        }

    }

    private boolean hasParams() {
        // True only when the buffer exists and holds at least one key.
        return this.params != null && this.params.keys().hasNext();
    }

    /**
     * The buffer is reset right after upload returns, whatever the request's later outcome,
     * because the response callbacks never touch it.
     */
    private void flush(JSONObject params) {
        if (params != null) {

            this.upload(params.toString(), params);
        }

        this.reset();
    }

    private void upload(String content, JSONObject params) {
        // An empty content string sends nothing and is only logged.
        if (!TextUtils.isEmpty(content)) {
            Loggers.tanLogger.debug("content info is := " + content);
            StringBuffer event_url = new StringBuffer("https://track.example/tad/e2/track");
            // A sid in the payload is repeated as a query parameter: sid "s1" gives the base URL
            // plus "?sid=s1".
            if (params != null && !TextUtils.isEmpty(params.optString("sid"))) {
                event_url.append("?sid=" + params.optString("sid"));
            }

            Loggers.tanLogger.debug("url is := " + event_url);
            // The request is sent over TLS pinned to the certificate below
            HttpFactory.newCacheProvider().debug(SdkConfig.isDebug())
                    .sslSocketFactory(SslUtils.createSocketFactory("-----BEGIN CERTIFICATE-----\nMIIDqTCCApGgAwIBAgIJAJ0NJH7zEvQVMA0GCSqGSIb3DQEBCwUAMGoxCzAJBgNV\nBAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjESMBAGA1UE\nCgwJbW9iYWR2ZW50MQswCQYDVQQLDAJNSTEYMBYGA1UEAwwPKi5tb2JhZHZlbnQu\nY29tMCAXDTE3MDkyOTAzMDIwMloYDzIxMTcwOTA1MDMwMjAyWjBqMQswCQYDVQQG\nEwJJUjEPMA0GA1UECAwGRHVibGluMQ8wDQYDVQQHDAZEdWJsaW4xEjAQBgNVBAoM\nCW1vYmFkdmVudDELMAkGA1UECwwCTUkxGDAWBgNVBAMMDyoubW9iYWR2ZW50LmNv\nbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAORRW0xU1ORADBfFxVn4\nFlkUQrmqhYHlteE913+V1qEJHXNOlPlQ58JRhBxN+srm+/RcL8wV0IL00L3nGwix\nL6QHN06sUNaS5VeBap7v9TPXfXcdsI6ZdiCl0StCg2HJ6GFT2+wtYulanKXn1F2L\nzLMoz0CNFjDhRpXNRrQJb0rP5/YrosXNVBKGbtvjhuTNN4/BkhYnlJlBSC/XCH4x\ntxHSSta91+1pPasbAyOFN99cN5Q0R4jRdK1//lU9Q7DXbmHLT1l4xoHE+bhXhPge\n7BhgIM7WDLqg2LcMuvy1MIYUVxavIF0yQJwgCV+URmnMOpP2CtSAghrUn+2iuJ23\ncUMCAwEAAaNQME4wHQYDVR0OBBYEFBezBDUYJb9S9WqQNAQnPN7YxUv+MB8GA1Ud\nIwQYMBaAFBezBDUYJb9S9WqQNAQnPN7YxUv+MAwGA1UdEwQFMAMBAf8wDQYJKoZI\nhvcNAQELBQADggEBAEsUHUkpt8r0rIv61Uoqgax93AtpctGdZOtGLC9gOxmCB57Z\nHCq7CCwiQvgUm2yJ9bI+yYm4QLXyY6CVU6TBxgnczKEn6N50X46t/sN99HHDyjDP\nGGkSUvYVxcltykrIXplVl20MkdScP+1zE+xbAYvP/0/SfnEkb2baOZ3pEQX70Z0u\nKntk/GzMIW2TuEZM8Uh/f65djzo6xuGls9EEchEbxThcqHTSK20szv73+vXvchVs\n2c2VPHM0BZKIChLBcI15aBo6HnR0I0CFdq/pT2fllVspY5TD/evHKX+0HR9e29dN\nwF879UmmL0kAyObWEiHn98+wIlW29/T0eGaBtB4=\n-----END CERTIFICATE-----"))
                    .content(content).url(event_url.toString())
                    .addHeader("User-Agent", UserAgentUtils.getUserAgent())
                    .build().execute(new AsyncResponseHandler(true) {
                @Override
                public void onFailure(int statusCode, String errMessage, Throwable throwable) {
                    Loggers.tanLogger.error("full even track to service is failed,reason is :=" + errMessage);
                }

                @Override
                public void onSuccess(int statusCode, String text) {
                    Loggers.tanLogger.debug("full even track to service is success");
                }
            });
        } else {
            Loggers.tanLogger.debug("full even track info is empty");
        }

    }
}
