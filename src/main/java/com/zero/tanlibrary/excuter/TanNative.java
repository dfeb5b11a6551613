/*
 * Adapts the Tan native ad API to the BaseNative contract. loadAd creates a TanNativeApi and an
 * AdRequest whose callback converts each delivered ad to a TAdNativeInfo and drops ads with
 * sensitive text or missing assets. The callback then reports the outcome, timeouts, clicks and
 * intercepted downloads to the alliance listener of mAdRequestBody, with timing through
 * allianceLoad. registerViewForInteraction binds a converted ad to a view and reports the show,
 * and unregisterView reports exposure. tanAd is shared state: null until loadAd, replaced on each
 * loadAd, nulled by destroyAd, and while it is null both view methods return at once.
 */
package com.zero.tanlibrary.excuter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.core.CoreManager;
import com.zero.common.base.BaseNative;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TrackInfor;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AutomatedLogUtil;
import com.zero.common.utils.SensitiveUtil;
import com.zero.ta.api.tan.TanNativeApi;
import com.zero.ta.common.bean.InterceptInfo;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.AdCallback;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.callback.InterceptListener;
import com.zero.ta.common.error.AdError;
import com.zero.tanlibrary.convert.NativeAdConverter;

import java.util.ArrayList;
import java.util.List;

public class TanNative extends BaseNative{
    private String TAG = "TanNative";
    private TanNativeApi tanAd;
    /**
     * Number of ads asked for per load. After construction it is at least 1, and defaultCount is
     * the fallback.
     */
    private int adCount = 1;
    private int defaultCount = 1;

    /**
     * Non-positive counts fall back to defaultCount, so adCount 0 or -2 becomes 1, while 3 stays
     * 3.
     */
    public TanNative(Context context, String appId, String placementId, int adCount, int adt, TrackInfor tracer) {
        super(context, appId, placementId, adt, tracer);
        if(adCount <= 0){
            this.adCount = defaultCount;
        }else{
            this.adCount = adCount;
        }
    }

    @Override
    public void loadAd() {
        // With no live context the method returns before any request, so no start is reported and
        // no callback fires.
        if(mContext == null || mContext.get() == null){return;}
        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Native","LoadAd");
        // Shared by both delivery callbacks, which clear it before refilling. The listener
        // receives this same list object.
        final List<TAdNativeInfo> adList = new ArrayList<>();
        // A count above 1 uses the constructor that takes a count; a count of 1 uses the single-ad
        // form.
        if(adCount > 1){
            tanAd = new TanNativeApi(CoreManager.getContext(),mPlacementId,adCount);
        }else{
            tanAd = new TanNativeApi(CoreManager.getContext(),mPlacementId);
        }
        // 构造AdRequest
        AdRequest adRequest = new AdRequest.AdRequestBuilder()
                .setAutoLoad(mAdt == 4 ? false : true)
                .setRetryCount(1)
                .setListener(new AdCallback() {
                    // The code is sent to allianceLoad with the elapsed load time, and 0 is
                    // replaced by 100 for that call only. For example, code 0 is tracked as 100,
                    // while onAllianceError still gets a TAdErrorCode holding 0.
                    @Override
                    public void onError(AdError adError) {
                        isLoaded = true;
                        AdLogUtil.Log().d(TAG,"tan native is error, error code is " + adError.getErrorCode() + ", error msg is " + adError.getErrorMessage());
                        int errorCode = adError.getErrorCode();
                        if (errorCode==0) {
                            errorCode =100;
                        }
                        allianceLoad(System.currentTimeMillis() - startTime,errorCode,
                                adError.getErrorMessage());
                        if(null != mAdRequestBody && null != mAdRequestBody.getAllianceListener()){
                            mAdRequestBody.getAllianceListener().onAllianceError(new TAdErrorCode(adError.getErrorCode(),adError.getErrorMessage()));
                        }
                    }

                    // Single-ad path. An ad is dropped and destroyed if conversion gives null or
                    // if its title or description is sensitive. Otherwise mAdt 3 keeps it only
                    // with valid material and mAdt 4 only with a valid icon, so an mAdt 4 ad with
                    // an icon but no image is kept. Any other mAdt always destroys it.
                    @Override
                    public void onNativeInfo(TaNativeInfo nativeAd) {
                        isLoaded = true;
                        AdLogUtil.Log().d(TAG,"tan onAdLoaded single ad");
                        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Native","Loaded");
                        adList.clear();
                        TAdNativeInfo nativeInfo = NativeAdConverter.convert(nativeAd, mAdt, getTtl(),TanNative.this);
                        if(nativeInfo != null){
                            if(SensitiveUtil.isSensitive(nativeInfo.getTitle()) || SensitiveUtil.isSensitive(nativeInfo.getDescription())){
                                nativeInfo.destroyAd();
                                AdLogUtil.Log().e(TAG, "tan ad include sensitive word: " + nativeAd.getTitle() + "," + nativeAd.getDescription());
                            }else{
                                if (mAdt == 3&&nativeInfo.isMaterielValid()) {
                                    adList.add(nativeInfo);
                                }else if (mAdt == 4&&nativeInfo.isIconValid()) {
                                    adList.add(nativeInfo);
                                }else {
                                    nativeInfo.destroyAd();
                                    AdLogUtil.Log().e(TAG, "tan has no icon&image");
                                }
                            }
                        }
                        // Success is tracked with the default code. An empty list is reported as
                        // SENSITIVE_ERROR, whether the ad was dropped for sensitive text, missing
                        // assets or a null conversion.
                        if(adList.size() > 0){
                            allianceLoad(System.currentTimeMillis()-startTime, defultCode,defultMsg);
                            if(null != mAdRequestBody && null != mAdRequestBody.getAllianceListener()){
                                mAdRequestBody.getAllianceListener().onAllianceLoad(adList);
                            }
                        }else{
                            allianceLoad(System.currentTimeMillis()-startTime, TAdErrorCode.SENSITIVE_ERROR.getErrorCode(),TAdErrorCode.SENSITIVE_ERROR.getErrorMessage());
                            if(null != mAdRequestBody && null != mAdRequestBody.getAllianceListener()){
                                mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.SENSITIVE_ERROR);
                            }
                        }
                    }

                    // Multi-ad path. Each ad is filtered on its own, and only isMaterielValid is
                    // checked, whatever mAdt is. For example, with three ads where one is
                    // sensitive and one lacks material, a list of one is passed to onAllianceLoad.
                    @Override
                    public void onNativeList(List<TaNativeInfo> nativeAdList) {
                        isLoaded = true;
                        AdLogUtil.Log().d(TAG,"tan onAdLoaded muti ads:" + (nativeAdList != null ? nativeAdList.size() : 0));
                        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Native","Loaded");
                        adList.clear();
                        for(int i = 0 ; i < nativeAdList.size() ; i++){
                            TaNativeInfo ad = nativeAdList.get(i);
                            TAdNativeInfo nativeInfo = NativeAdConverter.convert(ad, mAdt, getTtl(),TanNative.this);
                            if(nativeInfo != null){
                                if(SensitiveUtil.isSensitive(nativeInfo.getTitle())
                                        || SensitiveUtil.isSensitive(nativeInfo.getDescription())){
                                    nativeInfo.destroyAd();
                                    AdLogUtil.Log().e(TAG, "tan ad include sensitive word: " + nativeInfo.getTitle() + "," + nativeInfo.getDescription());
                                }else{
                                    if (nativeInfo.isMaterielValid()) {
                                        adList.add(nativeInfo);
                                    }else {
                                        nativeInfo.destroyAd();
                                        AdLogUtil.Log().e(TAG, "tan has no icon&image");
                                    }
                                }
                            }
                        }
                        if(adList.size() > 0){
                            allianceLoad(System.currentTimeMillis()-startTime, defultCode,defultMsg);
                            if(null != mAdRequestBody && null != mAdRequestBody.getAllianceListener()){
                                mAdRequestBody.getAllianceListener().onAllianceLoad(adList);
                            }
                        }else{
                            allianceLoad(System.currentTimeMillis()-startTime, TAdErrorCode.SENSITIVE_ERROR.getErrorCode(),TAdErrorCode.SENSITIVE_ERROR.getErrorMessage());
                            if(null != mAdRequestBody && null != mAdRequestBody.getAllianceListener()){
                                mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.SENSITIVE_ERROR);
                            }
                        }
                    }

                    // Marks the load as finished and reports NETWORK_TIMEOUT_ERROR to tracking and
                    // to the listener.
                    @Override
                    public void onTimeOut() {
                        isLoaded = true;
                        allianceLoad(System.currentTimeMillis()-startTime,
                                TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),
                                TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorMessage());
                            AdLogUtil.Log().e(TAG,"native is timeout, error code is "
                                    + TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode() + ", error msg is " + TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorMessage());
                        if(null != mAdRequestBody && null != mAdRequestBody.getAllianceListener()) {
                            mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.NETWORK_TIMEOUT_ERROR);
                        }
                    }

                    // Runs the base handler first, then records the click and forwards onClicked.
                    @Override
                    public void onNativeClick(TaNativeInfo taAdNativeInfo) {
                        super.onNativeClick(taAdNativeInfo);
                        AdLogUtil.Log().d(TAG,"tan native is click");
                        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Native","Click");
                        allianceOnclick();
                        if(null != mAdRequestBody && null != mAdRequestBody.getAllianceListener()){
                            mAdRequestBody.getAllianceListener().onClicked();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        super.onAdClose();
                        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Native","Closed");
                    }

                    // Handled like a click: it logs, records "Click", calls allianceOnclick and
                    // forwards onClicked.
                    @Override
                    public void onAdEnd() {
                        AdLogUtil.Log().d(TAG,"tan native is click");
                        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Native","Click");
                        allianceOnclick();
                        if(null != mAdRequestBody && null != mAdRequestBody.getAllianceListener()){
                            mAdRequestBody.getAllianceListener().onClicked();
                        }
                    }

                })
                .setInterceptListener(new InterceptListener() {
                    // Copies the package name, version, MD5 and download URL into an
                    // InterceptAdapter for the listener. A null interceptInfo or listener is
                    // ignored.
                    @Override
                    public void onIntercept(InterceptInfo interceptInfo) {
                        if(null != mAdRequestBody && null != mAdRequestBody.getAllianceListener() && null != interceptInfo){
                            mAdRequestBody.getAllianceListener().onClickIntercept(
                                    new InterceptAdapter(
                                            interceptInfo.getPkgName(),
                                            interceptInfo.getPkgVer(),
                                            interceptInfo.getPkgMd5(),
                                            interceptInfo.getDownloadUrl()));
                        }
                    }
                })
                .setNeedBrowser(true)
                .build();
        // The request turns auto load off when mAdt is 4, allows one retry and needs a browser. It
        // is attached before loadAd, so load results reach the callbacks above.
        if (tanAd != null) {
            tanAd.setAdRequest(adRequest);
            tanAd.loadAd();
        }
        AdLogUtil.Log().d(TAG,"tan native ad start load, ad count is " + adCount + " plid is " + mPlacementId);
        startTime = System.currentTimeMillis();
        allianceStart();
    }

    /**
     * Runs base cleanup first, then releases the API object and nulls it, so the view methods
     * become no-ops until the next loadAd.
     */
    @Override
    public void destroyAd() {
        super.destroyAd();
        if (tanAd != null) {
            tanAd.destroy();
            tanAd = null;
        }
    }

    /**
     * Needs a view and a loaded tanAd. The ad inside the wrapper is cast to TaNativeInfo, and a
     * null adInfo, a null wrapper or a wrong type throws inside the try and is swallowed.
     */
    @Override
    public void registerViewForInteraction(ViewGroup view, List<View> clickables, TAdNativeInfo adInfo) {
        if(view == null || tanAd == null){
            return;
        }
        try {
            TaNativeInfo tanInfo = (TaNativeInfo) adInfo.getNativeAdWrapper().getNativeAd();
            if (tanAd != null) {
                tanAd.bindView(view,tanInfo);
            }
            // Show tracking and onShow run only after bindView returns without throwing. Any
            // exception skips both without reporting.
            allianceShow();
            AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Native","Show");
            if(null != mAdRequestBody && null != mAdRequestBody.getAllianceListener()){
                mAdRequestBody.getAllianceListener().onShow();
            }
        }catch (Exception e) {
        }
    }

    /**
     * Reports exposure of the wrapped ad through tanAd. A null adInfo or a null tanAd returns
     * early, and a cast or call failure is swallowed.
     */
    @Override
    public void unregisterView(TAdNativeInfo adInfo) {
        if(tanAd == null || adInfo == null){return;}
        try {
            TaNativeInfo tanInfo = (TaNativeInfo) adInfo.getNativeAdWrapper().getNativeAd();
            if (tanAd != null) {
                tanAd.reportExposure(tanInfo);
            }
        }catch (Exception e) {
        }
    }

}
