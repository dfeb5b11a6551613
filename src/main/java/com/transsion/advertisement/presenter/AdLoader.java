/*
 * Loads the ad list for one place and hands it either to an AdCallback or to an AdDataReceiver.
 * setCallback and bindView each install a consumer and then call load, so each call replaces the
 * consumer and sends another request. load builds an AdRequest from placeId, count and placeType
 * and submits it with retries on the main executor. If that request fails, load reads the cached
 * response for the same request instead. Both paths end in deliver, and onDestroy cancels only the
 * most recent network request.
 */
package com.transsion.advertisement.presenter;

import android.content.Context;

import com.transsion.advertisement.AdManager;
import com.transsion.advertisement.PlaceTagStore;
import com.transsion.advertisement.executor.MainExecutor;
import com.transsion.advertisement.util.AdLog;
import com.transsion.advertisement.model.AdBean2;
import com.transsion.advertisement.model.AdRequest;
import com.transsion.advertisement.model.ListResponse;
import com.transsion.advertisement.view.AdDataReceiver;
import com.transsion.task.Cancelable;
import com.transsion.task.ErrorListener;
import com.transsion.task.Function;
import com.transsion.task.SuccessListener;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdLoader extends AdClickHandler {

    private int maxSize=12;

    private AdConsumer consumer;

    private Function<List<AdBean2>, List<AdBean2>> cacheTypeToken = new Function<List<AdBean2>, List<AdBean2>>(){};

    /**
     * Handle of the latest network request, replaced on every load; the cache fallback request is
     * not kept here and so is never cancelled.
     */
    private Cancelable pendingRequest;

    private Context context;

    /**
     * With this constructor placeId stays null and count 0 until configure is called, which must
     * happen before setCallback or bindView.
     */
    public AdLoader(Context context) {
        this.context = context;
    }

    public AdLoader(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
        // The place type comes from PlaceTagStore for this place id, and count defaults to 12 ads
        // per request.
        this.placeType = new PlaceTagStore(context).getTag(placeId);

        this.count = 12;
    }

    public void configure(String placeId, int count, int placeType){
        this.placeId = placeId;
        this.count = count;
        this.placeType = placeType;
    }

    /**
     * Sets the requested count before loading and returns this so setCallback or bindView can be
     * chained.
     */
    public AdPresenter withCount(int maxSize){
        this.count = maxSize;
        this.maxSize = maxSize;
        return this;
    }

    @Override
    public void setCallback(final AdCallback callback) {
        consumer = new CallbackConsumer(callback);
        load();
    }

    @Override
    public void bindView(AdDataReceiver receiver) {
        consumer = new ViewFillConsumer(receiver);
        load();
    }

    private void load(){
        AdRequest request = AdRequest.builder()
                .setPlaceId(placeId)
                .setCount(count)
                .setTag(placeType)
                .build();

        AdLog.logMessage(request.getCacheKey());
        // The request is retried up to three times one second apart, its result is cached under
        // request.buildFileName(), and listeners run on a MainExecutor.
        pendingRequest = AdManager.getInstance().getAdStats().request(request).setDebug(AdLog.isDebug())
                .withCacheKey(request.buildFileName())
                .retry(3, 1, TimeUnit.SECONDS)
                .executeOn(MainExecutor.create())
                .addSuccessListener(new SuccessListener<ListResponse>() {
                    @Override
                    public void onSuccess(ListResponse response) {
                        deliver(request, response);
                    }
                })
                .addErrorListener(new ErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        //加载广告失败
                        AdLog.logError("load ad error, if cache exist, we get cache data", t);

                        // The cache read registers no error listener, so if it fails too the
                        // consumer is never called.
                        loadFromCache(request);
                    }
                })
                .submit();
    }

    private void loadFromCache(final AdRequest request){
        AdManager.getInstance().getAdStats().requestCached(request)
                .executeOn(MainExecutor.create())
                .addSuccessListener(new SuccessListener<ListResponse>() {
                    @Override
                    public void onSuccess(ListResponse response) {
                        deliver(request, response);
                    }
                }).submit();
    }


    @Override
    public void recordExposure(String adId, String adName) {
        AdStatsManager.getInstance().record(getContext(), adId, 2);
    }

    @Override
    public void onDestroy() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    /**
     * A null response is dropped silently, while a missing consumer is only logged.
     */
    private void deliver(AdRequest request, ListResponse result){
        if(result == null) {
            return;
        }
        if(consumer == null){
            AdLog.logWarning("No ad consumer found!!");
        }else {
            consumer.consume(request, result);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    public interface AdTag {

    }

    public interface AdCallback{
        void onAdResult(ListResponse result);
    }

    interface AdConsumer{
        void consume(AdRequest request, ListResponse result);
    }

    /**
     * CallbackConsumer passes the whole response, while ViewFillConsumer below passes only its
     * item list to the view.
     */
    final class CallbackConsumer implements AdConsumer{
        private AdCallback callback;

        CallbackConsumer(AdCallback callback) {
            this.callback = callback;
        }

        @Override
        public void consume(AdRequest request, ListResponse result) {
            callback.onAdResult(result);
        }
    }

    static final class ViewFillConsumer implements AdConsumer{
        private AdDataReceiver view;

        ViewFillConsumer(AdDataReceiver view) {
            this.view = view;
        }

        @Override
        public void consume(AdRequest request, ListResponse result) {
            view.fill(result.getItems());
        }
    }

    /**
     * Receives download and install progress for "apk" ads; AdClickHandler calls
     * onDownloadContinue or onInstallContinue itself when a task for the package already exists.
     */
    public interface ProgressListener{
        void onProgress(float progress);
        void onStatusChange(int status);
        void onDownloadFailed(String errorMsg);
        void onDownloadContinue();
        void onInstallContinue();
        void onInstallFailed(String errorMsg);
        void onDownloadFinished();
    }

}
