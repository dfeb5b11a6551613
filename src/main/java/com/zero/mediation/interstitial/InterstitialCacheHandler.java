/*
 * Serves interstitial ads for one slot from a cache shared by every InterstitialCacheHandler,
 * filling the CacheAdLoader hooks. Interstitials are created by reflection from the class
 * registered for the network's platform name. Taking a result pulls the next cached ad for the
 * slot, destroys the ad handed out before, and forwards this handler's request body to the new
 * ad's listener. When a load completes and the request does not ask the app to show the ad itself,
 * the handler takes an ad and shows it straight away.
 */
package com.zero.mediation.interstitial;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zero.common.base.BaseInterstitial;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.Iad;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.ad.BaseAd2;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.loader.BaseAdLoader;
import com.zero.mediation.loader.CacheAdLoader;
import com.zero.mediation.util.AdSourceManager;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class InterstitialCacheHandler extends CacheAdLoader {

    /**
     * Static and keyed by slot id, so any handler for the same slot draws from the same ads.
     */
    private static AdCache<BaseInterstitial> cache = new AdCache<BaseInterstitial>();

    public InterstitialCacheHandler(final String slotId, TAdRequestBody requestBody) {
        super(slotId, requestBody);
    }

    @Override
    protected Iad createAd(@NonNull Context context, @NonNull NetWork netWork, @NonNull ResponseBody body, int numberToRequest) {
        return createInterstitial(context,netWork,body,numberToRequest);
    }

    @Override
    protected void notifyAlliance(@NonNull Object interstitial, TAdRequestBody body ) {
        notifyAllianceCallback((BaseInterstitial) interstitial,body);
    }

    @Override
    protected void destroyCached(Object ad) {
        destroyInterstitial((BaseInterstitial) ad);
    }

    @Override
    public Object getResult() {
        return takeCachedInterstitial();
    }
    @Override
    protected void onCacheLoaded(Object ad) {
        onInterstitialLoaded((BaseInterstitial) ad);
    }



    /**
     * The listener hears about the load first. The show branch goes through
     * takeCachedInterstitial, so cachedResult is replaced, the previous ad destroyed and the
     * listener body updated before show is called. If the cache is empty but an earlier result
     * exists, that earlier ad is shown again.
     */
    protected void onInterstitialLoaded(BaseInterstitial interstitial) {

        if(requestBody.getAllianceListener()!=null){
            requestBody.getAllianceListener().onAllianceLoad();
        }
        if(!requestBody.isShowInterstitialAdByApk() && takeCachedInterstitial()!=null){
            ((BaseInterstitial) cachedResult).show();
        }
    }


    /**
     * Stops quietly at the first null among the ad, its request body and its listener. Only a
     * ForwardingListener receives the body passed in.
     */
    protected void notifyAllianceCallback(@NonNull BaseInterstitial interstitial, TAdRequestBody body ) {
        if(interstitial ==null){
            return;
        }
        TAdRequestBody adRequestBody = interstitial.getRequestBody();
        if(adRequestBody ==null){
            return;
        }
        TAdAllianceListener allianceListener = adRequestBody.getAllianceListener();
        if(allianceListener ==null){
            return;
        }
        if(allianceListener instanceof BaseAdLoader.ForwardingListener){
            ((BaseAdLoader.ForwardingListener)allianceListener).setBody(body);
        }
    }

    protected BaseInterstitial createInterstitial(@NonNull Context context, @NonNull NetWork netWork, @NonNull ResponseBody body, int numberToRequest) {
        return instantiateInterstitial(context,netWork,body);
    }

    protected void destroyInterstitial(BaseInterstitial interstitial) {
        if (interstitial != null) {
            interstitial.destroyAd();
        }
    }
    @Override
    @NonNull
    protected AdCache<BaseInterstitial> getAdCache() {
        return cache;
    }

    /**
     * When no ad is cached for the slot, the miss is logged and the previous result, possibly
     * null, is returned unchanged.
     */
    public BaseInterstitial takeCachedInterstitial() {
        BaseInterstitial ad = getAdCache().getCache(slotId);
        if (ad != null) {
            if (cachedResult != null) {
                ((BaseInterstitial) cachedResult).destroyAd();
                cachedResult = null;
            }
            cachedResult = ad;
            notifyAllianceCallback((BaseInterstitial) cachedResult,requestBody);
        }else{
            AdLogUtil.Log().e("InterstitialCacheHandler","no ad or all ad is expired");
        }

        return (BaseInterstitial) cachedResult;
    }

    /**
     * Unlike the banner constructor, no position int is passed to the interstitial class.
     */
    private BaseInterstitial instantiateInterstitial(Context context, NetWork adSource, ResponseBody body) {
        String adPlatformName = AdSourceManager.getSourceNameByType(adSource.getId());
        HashMap<String, Class<?>> bannerClasses = AdSourceManager.getInstance().getInterClasses();
        BaseInterstitial bannerAd = null;
        if (!TextUtils.isEmpty(adPlatformName)) {
            Class<?> clz = bannerClasses.get(adPlatformName);
            if (clz != null) {
                Class<?>[] params = new Class<?>[]{Context.class, String.class, String.class, TrackInfor.class};
                Object[] args = new Object[]{context, body.getCid() + "", adSource.getPmid(),BaseAd2.createTrackInfor(adSource,body,slotId)};
                try {
                    Constructor<?> constructor = clz.getConstructor(params);
                    bannerAd = ((BaseInterstitial) constructor.newInstance(args));
                } catch (Exception exception) {
                    // Any failure finding or calling the constructor yields null, and the setters
                    // below are skipped.
                    return bannerAd;
                }

                // Setter failures are swallowed, so an ad whose priority, ttl or source were not
                // all set can still be returned.
                try {
                    bannerAd.setPriority(adSource.getPriority());
                    bannerAd.setTtl(adSource.getTtl());
                    bannerAd.setAdSource(adSource.getId());
                }catch (Exception e){

                }
            }
        }

        return bannerAd;
    }
}
