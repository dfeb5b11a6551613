/*
 * Serves banner ads for one slot out of a cache shared by every BannerCacheHandler, by filling the
 * hooks CacheAdLoader declares. New banners are built by reflection from the class registered for
 * the network's platform name. The position set through setPosition is passed to that constructor.
 * When a result is requested, the next cached banner for the slot replaces and destroys the one
 * handed out before. The handler's request body is then pushed into that banner's forwarding
 * listener, so its later callbacks carry this request.
 */
package com.zero.mediation.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zero.common.base.BaseBanner;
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

public class BannerCacheHandler extends CacheAdLoader {

    /**
     * Static, so banners loaded by one handler can be taken by any other handler asking for the
     * same slot id.
     */
    private static AdCache<BaseBanner> cache = new AdCache<BaseBanner>();

    /**
     * Defaults to 0, and only banners built after setPosition is called receive a new value.
     */
    private int position;

    @Override
    protected Iad createAd(@NonNull Context context, @NonNull NetWork netWork, @NonNull ResponseBody body, int numberToRequest) {
        return createBanner(context, netWork, body, numberToRequest);
    }

    @Override
    protected void notifyAlliance(@NonNull Object banner, TAdRequestBody body ) {
        notifyAllianceCallback((BaseBanner) banner, body);
    }

    @Override
    protected void destroyCached(Object ad) {
        destroyBanner((BaseBanner) ad);
    }

    @Override
    public Object getResult() {
        return takeCachedBanner();
    }

    @Override
    protected void onCacheLoaded(Object ad) {
        notifyAllianceLoaded((BaseBanner) ad);
    }

    public BannerCacheHandler(final String slotId, TAdRequestBody requestBody) {
        super(slotId, requestBody);
    }

    protected void notifyAllianceLoaded(BaseBanner banner) {
        if(requestBody.getAllianceListener()!=null){
            requestBody.getAllianceListener().onAllianceLoad();
        }
    }


    /**
     * Each missing link (the banner, its request body, its listener) ends the call silently. Only
     * a ForwardingListener is updated, and it gets the body passed in here, not the banner's own.
     */
    protected void notifyAllianceCallback(@NonNull BaseBanner banner, TAdRequestBody body ) {
        if(banner ==null){
            return;
        }
        TAdRequestBody adRequestBody = banner.getRequestBody();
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


    protected BaseBanner createBanner(@NonNull Context context, @NonNull NetWork netWork, @NonNull ResponseBody body, int numberToRequest) {
        return instantiateBanner(context, netWork, body);
    }

    /**
     * On a hit the earlier result is destroyed before being replaced, so a caller holding the
     * previous banner must not keep using it. On a miss the earlier result, possibly null, is
     * returned again without another listener update.
     */
    public BaseBanner takeCachedBanner() {
        BaseBanner ad = getAdCache().getCache(slotId);
        if (ad != null) {
            if (cachedResult != null) {
                ((BaseBanner) cachedResult).destroyAd();
                cachedResult = null;
            }
            cachedResult = ad;
            notifyAllianceCallback(ad,requestBody);
            return ad;
        } else {
            AdLogUtil.Log().e("BannerCacheHandler", "no ad or all ad is expired");
        }

        return (BaseBanner) cachedResult;
    }

    protected void destroyBanner(BaseBanner banner) {
        if (banner != null) {
            banner.destroyAd();
        }
    }

    @Override
    protected AdCache<BaseBanner> getAdCache() {
        return cache;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns null when the network id has no platform name, no class is registered for it, or the
     * constructor lookup or call throws. If a setter throws after construction, the stack trace is
     * printed and the partly configured banner is still returned.
     */
    private BaseBanner instantiateBanner(Context context, NetWork adSource, ResponseBody body) {
        String adPlatformName = AdSourceManager.getSourceNameByType(adSource.getId());
        HashMap<String, Class<?>> bannerClasses = AdSourceManager.getInstance().getBannerClasses();
        BaseBanner bannerAd = null;
        if (!TextUtils.isEmpty(adPlatformName)) {
            Class<?> clz = bannerClasses.get(adPlatformName);
            if (clz != null) {
                Class<?>[] params = new Class<?>[]{Context.class, String.class, String.class, int.class, TrackInfor.class};
                // The arguments line up one for one with the parameter types above, and the cid is
                // turned into a String by concatenation.
                Object[] args = new Object[]{context, body.getCid() + "", adSource.getPmid(), position, BaseAd2.createTrackInfor(adSource,body,slotId)};
                try {
                    Constructor<?> constructor = clz.getConstructor(params);
                    bannerAd = (BaseBanner) constructor.newInstance(args);
                    bannerAd.setPriority(adSource.getPriority());
                    bannerAd.setTtl(adSource.getTtl());
                    bannerAd.setAdSource(adSource.getId());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        return bannerAd;
    }
}
