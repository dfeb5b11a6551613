/*
 * Loads native ads for one placement through AdxNativeApi and hands them to the aggregation layer
 * as TAdNativeInfo objects. loadAd builds an AdRequest whose callback does the work. It converts
 * each returned TaNativeInfo and destroys any ad whose title or description is sensitive or whose
 * material is invalid. It then sends a fill record through allianceLoad and passes the surviving
 * ads, or an error, to the alliance listener from mAdRequestBody. registerViewForInteraction and
 * unregisterView work through the same adxLoader, so they only act between loadAd and destroyAd.
 */
package com.zero.adxlibrary.excuter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.core.CoreManager;
import com.zero.adxlibrary.convert.NativeInfoConverter;
import com.zero.common.base.BaseNative;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TrackInfor;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AutomatedLogUtil;
import com.zero.common.utils.SensitiveUtil;
import com.zero.ta.api.adx.AdxNativeApi;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.AdCallback;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.error.AdError;

import java.util.ArrayList;
import java.util.List;

public class AdxNative extends BaseNative {

    private String TAG = "AdxNative";
    private AdxNativeApi adxLoader;

    /**
     * Number of ads requested from the loader; the constructor keeps it at 1 or more.
     */
    private int adCount = 1;

    private int defaultAdCount = 1;
    /**
     * Raw TaNativeInfo objects from the last load that reached a listener; it is only updated when
     * a listener is present.
     */
    private List<TaNativeInfo> nativeInfos = new ArrayList<>();

    /**
     * A count of zero or less falls back to defaultAdCount, so count 0 requests 1 ad and count 3
     * requests 3. BaseNative stores adt as mAdt, which the callbacks check against 3 and 4.
     */
    public AdxNative(Context context, String cid, String id, int count, int adt, TrackInfor trackInfor) {
        super(context, cid, id, adt, trackInfor);
        if (count <= 0) {
            adCount = defaultAdCount;
        } else {
            adCount = count;
        }
    }

    @Override
    public void loadAd() {
        // Returns with no tracking if no context was given, it was garbage collected, or destroyAd
        // has nulled mContext.
        if (mContext == null || mContext.get() == null) {
            return;
        }

        AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Native", "LoadAd");
        final List<TAdNativeInfo> adList = new ArrayList<>();
        // A new loader is made on every call, built from CoreManager's context rather than
        // mContext. It becomes the one used by registerViewForInteraction, unregisterView and
        // destroyAd.
        adxLoader = new AdxNativeApi(CoreManager.getContext(), mPlacementId, adCount);
        // icon ads (adt 4) are not auto-loaded
        AdRequest mAdRequest = new AdRequest.AdRequestBuilder().setAutoLoad(mAdt != 4).setListener(new AdCallback() {
            @Override
            public void onError(AdError adError) {
                // Each terminal callback sets isLoaded, so BaseAd.stopLoader no longer destroys
                // this ad.
                isLoaded = true;
                int code = adError.getErrorCode();
                // An error code of 0 would look like defultCode, the success code, so the fill
                // record uses 100 instead. For example, raw code 0 is tracked as 100, while the
                // listener still gets 0.
                if (code == 0) {
                    code = 100;
                }
                AdLogUtil.Log().d(TAG, "native is error, error code is " + adError.getErrorCode() + ", error msg is " + adError.getErrorMessage());
                allianceLoad(System.currentTimeMillis() - startTime, code, adError.getErrorMessage());
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    mAdRequestBody.getAllianceListener().onAllianceError(new TAdErrorCode(adError.getErrorCode(), adError.getErrorMessage()));
                }
            }

            @Override
            public void onNativeList(List<TaNativeInfo> list) {
                AdLogUtil.Log().d(TAG, "onAdLoaded multi");
                isLoaded = true;
                AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Native", "Loaded");
                // adList belongs to this request and is shared by both load callbacks; clearing it
                // keeps a repeated callback from adding to old results.
                adList.clear();
                for (int i = 0; i < list.size(); i++) {
                    // A null conversion is skipped without any destroy call.
                    TAdNativeInfo adInfo = NativeInfoConverter.convert(list.get(i), mAdt, getTtl(),AdxNative.this);
                    if (adInfo != null) {
                        // An ad is kept only if neither text is flagged and isMaterielValid is
                        // true; every rejected ad is destroyed at once.
                        if (!SensitiveUtil.isSensitive(adInfo.getTitle()) && !SensitiveUtil.isSensitive(adInfo.getDescription())) {
                            if (adInfo.isMaterielValid()) {
                                adList.add(adInfo);
                            } else {
                                adInfo.destroyAd();
                                AdLogUtil.Log().e(TAG, "adx has no icon&image");
                            }
                        } else {
                            adInfo.destroyAd();
                            AdLogUtil.Log().e(TAG, "adx ad include sensitive word: " + adInfo.getTitle() + "," + adInfo.getDescription());
                        }
                    }
                }
                // Any survivor gives a success fill. If none survive, including an empty list or
                // all-null conversions, SENSITIVE_ERROR is reported even when missing material was
                // the cause. For example, 3 ads with 1 flagged and 2 lacking images report
                // SENSITIVE_ERROR.
                if (adList.size()>0) {
                    allianceLoad(System.currentTimeMillis() - startTime, defultCode, defultMsg);
                    if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                        // Holds the whole incoming list, including entries that were filtered out.
                        nativeInfos = list;
                        mAdRequestBody.getAllianceListener().onAllianceLoad(adList);
                    }
                } else {
                    allianceLoad(System.currentTimeMillis() - startTime, TAdErrorCode.SENSITIVE_ERROR.getErrorCode(), TAdErrorCode.SENSITIVE_ERROR.getErrorMessage());
                    if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                        //敏感词也回填失败
                        mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.SENSITIVE_ERROR);
                    }
                }
            }

            @Override
            public void onNativeInfo(final TaNativeInfo info) {
                AdLogUtil.Log().d(TAG, "onAdLoaded single ad");
                isLoaded = true;

                AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Native", "Loaded");
                adList.clear();
                TAdNativeInfo adInfo = NativeInfoConverter.convert(info, mAdt, getTtl(),AdxNative.this);
                if (adInfo != null) {
                    if (!SensitiveUtil.isSensitive(adInfo.getTitle()) && !SensitiveUtil.isSensitive(adInfo.getDescription())) {
                        // The material rule depends on ad type: adt 3 needs isMaterielValid and
                        // adt 4 needs isIconValid. Any other adt rejects the ad, so mAdt 1 always
                        // ends in SENSITIVE_ERROR.
                        if ((mAdt == 3 && adInfo.isMaterielValid()) || (mAdt == 4 && adInfo.isIconValid())) {
                            adList.add(adInfo);
                        } else {
                            adInfo.destroyAd();
                            AdLogUtil.Log().e(TAG, "adx has no icon&image");
                        }
                    } else {
                        adInfo.destroyAd();
                        AdLogUtil.Log().e(TAG, "adx ad include sensitive word: " + adInfo.getTitle() + "," + adInfo.getDescription());
                    }
                }
                if (adList.size()>0) {
                    allianceLoad(System.currentTimeMillis() - startTime, defultCode, defultMsg);
                    if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                        // Replaces the stored raw ads with just this one.
                        nativeInfos.clear();
                        nativeInfos.add(info);
                        mAdRequestBody.getAllianceListener().onAllianceLoad(adList);
                    }
                } else {
                    allianceLoad(System.currentTimeMillis() - startTime, TAdErrorCode.SENSITIVE_ERROR.getErrorCode(), TAdErrorCode.SENSITIVE_ERROR.getErrorMessage());
                    if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                        //敏感词也回填失败
                        mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.SENSITIVE_ERROR);
                    }
                }
            }

            @Override
            public void onTimeOut() {
                // A timeout sends NETWORK_TIMEOUT_ERROR both to tracking and to the listener.
                isLoaded = true;
                allianceLoad(System.currentTimeMillis() - startTime, TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorMessage());
                AdLogUtil.Log().e(TAG, "native is timeout, error code is " + TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode() + ", error msg is " + TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorMessage());
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.NETWORK_TIMEOUT_ERROR);
                }

            }

            @Override
            public void onAdClose() {
                // Close is only recorded in the automated log; it causes no tracking event and no
                // listener call.
                super.onAdClose();
                AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Native", "Closed");
            }

            @Override
            public void onAdEnd() {
                // onAdEnd is handled as a click: it sends click tracking and calls onClicked.
                AdLogUtil.Log().d(TAG, "banner is click");
                AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Native", "Click");
                allianceOnclick();
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    mAdRequestBody.getAllianceListener().onClicked();
                }
            }
        }).build();
        // The request must be set before loadAd. Callbacks measure cost as now minus startTime,
        // which is set after loadAd returns, and allianceStart then sends the request record.
        adxLoader.setAdRequest(mAdRequest);
        AdLogUtil.Log().d(TAG, "adx native ad start load, ad count is " + adCount + " plid is " + mPlacementId);
        adxLoader.loadAd();
        startTime = System.currentTimeMillis();
        allianceStart();
    }

    @Override
    public void destroyAd() {
        // super.destroyAd clears the context, tracking, request body and timer. Nulling the loader
        // then makes register and unregister return at once.
        super.destroyAd();
        if (adxLoader != null) {
            adxLoader.destroy();
            adxLoader = null;
        }
    }

    @Override
    public void registerViewForInteraction(ViewGroup view, List<View> clickViews, TAdNativeInfo nativeInfo) {
        // Nothing is bound before loadAd or after destroyAd.
        if (view == null||adxLoader==null) {
            return;
        }
        // The same ad goes to reportExposure through unregisterView before it is bound.
        unregisterView(nativeInfo);
        try {
            // The wrapped native ad must be a TaNativeInfo. If the cast or the bind throws, the
            // exception is caught and no show tracking or onShow follows.
            TaNativeInfo nativeAd=(TaNativeInfo)nativeInfo.getNativeAdWrapper().getNativeAd();
            adxLoader.bindView(view,nativeAd);
            allianceShow();
            AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Native", "Show");
            if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                mAdRequestBody.getAllianceListener().onShow();
            }
        }catch(Exception e){

        }
    }

    @Override
    public void unregisterView(TAdNativeInfo nativeInfo) {
        // This only calls reportExposure; a null nativeInfo throws inside the try and is ignored.
        if (adxLoader == null)
            return;
        try {
            TaNativeInfo nativeAd=(TaNativeInfo)nativeInfo.getNativeAdWrapper().getNativeAd();
            adxLoader.reportExposure(nativeAd);
        }catch (Exception e){

        }
    }
}
