/*
 * Runs one splash-ad fetch per start command. It posts an ad request for the placement id taken
 * from the intent, converts the reply with JsonUtil.toResponse, and hands the first returned ad to
 * ImageCacheUtil, so the ad is saved through AdDataInterface only after its images are cached. The
 * body provider builds the Request lazily and stores it in a field, and toResponse later reads
 * that same field to map asset ids to image types. Load and load-result events go to
 * TanAthenaTracker around the request. The service stops itself once the server call succeeds or
 * fails, without waiting for image caching.
 */
package com.zero.tan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.transsion.athena.config.EventParams;
import com.transsion.core.CoreManager;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.callback.AdCallback;
import com.zero.ta.common.request.SslUtils;
import com.zero.ta.common.request.PostRequest;
import com.zero.ta.common.callback2.JsonCallback;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.NetUtils;
import com.zero.tan.config.ServerEnv;
import com.zero.tan.control.LoadController;
import com.zero.tan.data.impl.AdDataInterface;
import com.zero.tan.data.impl.TanAthenaTracker;
import com.zero.tan.data.remote.RequestBuilder;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.request.Request;
import com.zero.tan.data.remote.bean.response.AdBean;
import com.zero.tan.data.remote.bean.response.Response;
import com.zero.tan.utils.ImageCacheUtil;
import com.zero.tan.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求新的开屏广告，并缓存其图片
 */
public class SplashAdLoadServer extends Service {

    /**
     * Set inside getBody when the POST body is built; toResponse reads it afterwards, so it holds
     * the request that produced the current reply. If it is still null, toResponse falls back to
     * each asset's own image type.
     */
    private Request request;

    private String mPlacementId;

    private PostRequest adRequest;

    /**
     * True from just before loadAd until either callback runs; onStartCommand uses it to decide
     * whether an in-flight request must be detached.
     */
    private boolean isLoading = false;
    private AdCallback adListener;
    private LoadController loadController = new LoadController();

    /**
     * Reference point for the during value in trackLoadResult; it is reset both when a command
     * starts and right before loadAd.
     */
    private long startTime;

    @Override
    public void onCreate() {
        super.onCreate();
        Loggers.tanLogger.debug("onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Loggers.tanLogger.debug("onStart");
        // Overwritten on every start; all later steps, including the URL, the tracked pid and the
        // key the item is saved under, use the latest value.
        mPlacementId = intent.getStringExtra("placementId");
        // A request still loading from an earlier start is detached and dropped before a new one
        // is built, so only one request at a time reports into this service's fields.
        if (adRequest != null && isLoading) {
            adRequest.clearListener();
            adRequest = null;
        }
        // The controller is reset and restarted for each command; onDestroy stops it.
        loadController.reset();
        loadController.start(mPlacementId, false);
        trackLoad();
        startTime = System.currentTimeMillis();
        requestAd();
        // START_NOT_STICKY: if the process is killed, the service is not recreated to retry the
        // fetch.
        return Service.START_NOT_STICKY;
    }

    private void requestAd() {
        adRequest = new PostRequest().setListener(new JsonCallback<AdBean>() {
            @Override
            protected void onDataLoaded(int status, AdBean obj) {
                isLoading = false;
                // A null body skips straight to stopSelf with no load_result event and no
                // adListener call.
                if (obj != null && adRequest != null) {

                    Response response = JsonUtil.toResponse(obj, request);
                    Loggers.tanLogger.debug("response = " + response.toString());
                    // toResponse returns an empty list when no seatbid holds any bid; this is
                    // tracked as result 0 with the server's nbr as reason and passed to adListener
                    // as an AdError.
                    if (response.getAdItems() == null || response.getAdItems().size() <= 0) {
                        trackLoadResult(response.getResponse_id(), 0, response.getNbr(), 2);
                        Loggers.tanLogger.debug("request new splash ad:no ads");
                        if (adListener != null) {
                            adListener.onError(new AdError(response.getNbr(), response.getCustomdata()));
                        }
                    } else {
                        // Only the first ad is kept even if several bids came back; the tracked
                        // reason is fixed at 200 on this path.
                        AdItem item = response.getAdItems().get(0);
                        trackLoadResult(response.getResponse_id(), 1, 200, 2);
                        cacheAdImages(item);
                    }
                }
                // Stopping happens right after the reply is handled; image caching started by
                // cacheAdImages continues through its own callbacks.
                stopSelf();
            }

            @Override
            protected void onError(AdError error) {
                isLoading = false;
                // Failures here carry no response id, so rid is empty and data_source is -1, which
                // tells them apart from server replies tracked with 2.
                trackLoadResult("", 0, error.getErrorCode(), -1);
                Loggers.tanLogger.debug("request new splash ad error:" + error.toString());
                stopSelf();
            }
        }).setUrl(ServerEnv.getServerUrl() + "?sid=" + mPlacementId)
                .setSslSocketFactory(SslUtils.createSocketFactory("-----BEGIN CERTIFICATE-----\nMIIDqTCCApGgAwIBAgIJAJ0NJH7zEvQVMA0GCSqGSIb3DQEBCwUAMGoxCzAJBgNV\nBAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjESMBAGA1UE\nCgwJbW9iYWR2ZW50MQswCQYDVQQLDAJNSTEYMBYGA1UEAwwPKi5tb2JhZHZlbnQu\nY29tMCAXDTE3MDkyOTAzMDIwMloYDzIxMTcwOTA1MDMwMjAyWjBqMQswCQYDVQQG\nEwJJUjEPMA0GA1UECAwGRHVibGluMQ8wDQYDVQQHDAZEdWJsaW4xEjAQBgNVBAoM\nCW1vYmFkdmVudDELMAkGA1UECwwCTUkxGDAWBgNVBAMMDyoubW9iYWR2ZW50LmNv\nbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAORRW0xU1ORADBfFxVn4\nFlkUQrmqhYHlteE913+V1qEJHXNOlPlQ58JRhBxN+srm+/RcL8wV0IL00L3nGwix\nL6QHN06sUNaS5VeBap7v9TPXfXcdsI6ZdiCl0StCg2HJ6GFT2+wtYulanKXn1F2L\nzLMoz0CNFjDhRpXNRrQJb0rP5/YrosXNVBKGbtvjhuTNN4/BkhYnlJlBSC/XCH4x\ntxHSSta91+1pPasbAyOFN99cN5Q0R4jRdK1//lU9Q7DXbmHLT1l4xoHE+bhXhPge\n7BhgIM7WDLqg2LcMuvy1MIYUVxavIF0yQJwgCV+URmnMOpP2CtSAghrUn+2iuJ23\ncUMCAwEAAaNQME4wHQYDVR0OBBYEFBezBDUYJb9S9WqQNAQnPN7YxUv+MB8GA1Ud\nIwQYMBaAFBezBDUYJb9S9WqQNAQnPN7YxUv+MAwGA1UdEwQFMAMBAf8wDQYJKoZI\nhvcNAQELBQADggEBAEsUHUkpt8r0rIv61Uoqgax93AtpctGdZOtGLC9gOxmCB57Z\nHCq7CCwiQvgUm2yJ9bI+yYm4QLXyY6CVU6TBxgnczKEn6N50X46t/sN99HHDyjDP\nGGkSUvYVxcltykrIXplVl20MkdScP+1zE+xbAYvP/0/SfnEkb2baOZ3pEQX70Z0u\nKntk/GzMIW2TuEZM8Uh/f65djzo6xuGls9EEchEbxThcqHTSK20szv73+vXvchVs\n2c2VPHM0BZKIChLBcI15aBo6HnR0I0CFdq/pT2fllVspY5TD/evHKX+0HR9e29dN\nwF879UmmL0kAyObWEiHn98+wIlW29/T0eGaBtB4=\n-----END CERTIFICATE-----"))
                .setPlacementId(mPlacementId).setBodyProvider(new PostRequest.PostResponseParser() {
                    // Called by PostRequest to produce the body; besides serializing, it assigns
                    // the request field that toResponse relies on.
                    @Override
                    public String getBody() {
                        RequestBuilder requestBuilder = new RequestBuilder();
                        request = requestBuilder.createRequest(mPlacementId, 3);
                        return com.transsion.json.JsonUtil.toJson(request);
                    }
                });

        // Reset here so during measures from the actual network call rather than from trackLoad.
        startTime = System.currentTimeMillis();
        isLoading = true;
        adRequest.loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadController.stop();
        Loggers.tanLogger.debug("Splash Ad Service onDestroy");
    }

    /**
     * 缓存图片，成功后保存广告信息
     */
    private void cacheAdImages(final AdItem item) {
        List<String> list = new ArrayList<>();

        // Type 1 caches only iurl; type 3 caches the icon and main image filled by
        // JsonUtil.fillImage. Any other type leaves the list empty, so cacheImages sends no
        // request and never calls back, and the item is not saved.
        int materialType = item.getMatType();
        if (materialType == 1) {
            list.add(item.getIurl());
        } else if (materialType == 3) {
            String icon = item.getIcon().getUrl();
            String image = item.getImage().getUrl();
            list.add(icon);
            list.add(image);
        }

        ImageCacheUtil.cacheImages(list, new ImageCacheUtil.ImageCacheCallback() {
            @Override
            public void onSuccess() {
                // Runs only when every non-empty URL loaded and none failed, so a partially cached
                // ad is never stored.
                AdDataInterface.getInstance().getSplash().saveSplashItem(mPlacementId, item);
            }

            // A failed image leaves nothing saved; the service has already stopped, so nothing
            // retries here.
            @Override
            public void onError(AdError error) {

            }
        });
    }

    public class LocalBinder extends Binder {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns an empty binder with no methods; the work is driven by start commands.
        return new LocalBinder();
    }

    private void trackLoad() {
        TanAthenaTracker.getInstance().track("load",
                new EventParams()
                        .putString("sdk_v", "3.3.0.17")
                        .putString("pid", mPlacementId)
                        .putInt("net_type", NetUtils.getNetType())
                        .putString("rid", "")
                        .putString("pkg", CoreManager.getContext().getPackageName())
                        .putInt("ad_type", 4));
    }

    /**
     * result is 1 or 0; reason is 200, the server nbr or the error code; during is the number of
     * milliseconds since startTime, e.g. a start at 1000 and a reply at 1350 gives 350.
     */
    private void trackLoadResult(String rid, int result, int reason, int dataSource) {
        TanAthenaTracker.getInstance().track("load_result",
                new EventParams()
                        .putString("sdk_v", "3.3.0.17")
                        .putString("pid", mPlacementId)
                        .putInt("net_type", NetUtils.getNetType())
                        .putString("rid", rid)
                        .putString("pkg", CoreManager.getContext().getPackageName())
                        .putInt("ad_type", 4)
                        .putInt("result", result)
                        .putInt("reason", reason)
                        .putInt("during", (int) (System.currentTimeMillis() - startTime))
                        .putInt("data_source", dataSource));
    }
}
