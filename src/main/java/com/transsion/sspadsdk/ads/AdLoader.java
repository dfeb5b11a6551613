/*
 * Base for a single ad placement: subclasses implement startLoad and pass the request body built
 * by buildRequestBody to the ad SDK. The body's callbacks update the loaded and loading flags and
 * forward every event to adListener with the ad id. adListener starts as the shared
 * DEFAULT_LISTENER, and resetAdListener sets it back to that listener after a subclass has
 * replaced it. Show and click events also reach interactionListener when one is set.
 */
package com.transsion.sspadsdk.ads;

import android.content.Context;

import com.transsion.sspadsdk.util.AdConfigUtil;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.interfacz.TAdMediationListener;

public abstract class AdLoader {

    /**
     * One listener with no fields shared by every loader, so resetting the listener never
     * allocates.
     */
    protected static final DefaultAdListener DEFAULT_LISTENER = new DefaultAdListener();
    protected Context context;
    protected int adId;
    protected String  slotId;
    public AdInteractionListener  interactionListener;
    protected boolean loaded;
    protected boolean loading;
    protected AdListener adListener = DEFAULT_LISTENER;

    public AdLoader(Context context, int adId) {
        // Keeps the application context rather than the caller's, so a loader held in a long-lived
        // pool does not keep an Activity alive.
        this.context = context.getApplicationContext();

        this.adId = adId;
        // Slot id looked up from configuration by ad id; the second constructor takes it directly
        // instead.
        this.slotId = AdConfigUtil.getSlotId(adId);
        loaded = false;
        loading = false;
    }

    public AdLoader(Context context, int adId, String slotId) {
        this.context = context.getApplicationContext();
        this.adId = adId;
        this.slotId = slotId;
        loaded = false;
        loading = false;
    }

    public int getAdId() {
        return adId;
    }

    protected abstract void startLoad();

    /**
     * The loader argument only supplies the ad id reported in the callbacks; the flags, adListener
     * and interactionListener used are always this instance's own.
     */
    public TAdRequestBody buildRequestBody(final AdLoader loader) {
        return new TAdRequestBody.AdRequestBodyBuild().
                setAllianceListener(new TAdAllianceListener() {
                    @Override
                    public void onAllianceLoad() {
                        // A fill marks the ad ready and ends the in-progress state.
                        loaded = true;
                        loading = false;
                        adListener.onAllianceLoad(loader.adId);
                    }

                    @Override
                    public void onAllianceError(TAdErrorCode errorCode) {
                        // Failure here, like the mediation error and timeout below, clears both
                        // flags and leaves the loader neither loaded nor loading.
                        loaded = false;
                        loading = false;
                        adListener.onAllianceError(errorCode,loader.adId);
                    }

                    @Override
                    public void onShow() {
                        adListener.onShow(loader.adId);
                        // interactionListener is public and may be unset, hence the null check.
                        if (interactionListener != null){
                            interactionListener.onAdShown();
                        }
                    }

                    @Override
                    public void onClicked() {
                        adListener.onClicked(loader.adId);
                        if (interactionListener != null){
                            interactionListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onClosed() {
                        // Closing leaves loaded untouched, so the flags still describe the last
                        // load result.
                        adListener.onClosed(loader.adId);
                    }
                })
                .setMediationListener(new TAdMediationListener() {
                    // mediation callback
                    @Override
                    public void onMediationStartLoad() {
                        adListener.onMediationStartLoad(loader.adId);
                    }

                    @Override
                    public void onMediationLoad(int mediationPlatformType) {
                        // The SDK's platform type is passed first, matching the parameter order of
                        // AdListener.onMediationLoad.
                        adListener.onMediationLoad(mediationPlatformType,loader.adId);
                    }

                    @Override
                    public void onMediationError(TAdErrorCode errorCode) {
                        loaded = false;
                        loading = false;
                        adListener.onMediationError(errorCode,loader.adId);
                    }

                    @Override
                    public void onTimeOut() {
                        loaded = false;
                        loading = false;
                        adListener.onTimeOut(loader.adId);
                    }

                })

                .setFlag(3)
                .showInterstitialAdByApk(true)
                .build();
    }

    /**
     * Drops any caller listener, so later SDK callbacks only log and report through
     * DEFAULT_LISTENER.
     */
    protected void resetAdListener() {
        adListener = DEFAULT_LISTENER;
    }

}
