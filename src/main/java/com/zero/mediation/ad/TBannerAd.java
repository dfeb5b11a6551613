/*
 * Banner ad slot built on BaseAd2 that accepts only ad type 1 and loads through a
 * BannerCacheHandler configured with the banner size. show takes whatever banner that handler
 * currently returns and draws it into a WrapTadView, and it must run on the main thread. The
 * banner count from the second constructor is stored and logged but no shown method reads it.
 * onAdsLoaded does nothing here, so picking which banner to show is left to the cache handler.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.zero.common.base.BaseBanner;
import com.zero.common.interfacz.Iad;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.loader.CacheAdLoader;
import com.zero.mediation.banner.BannerCacheHandler;

import java.util.List;

public class TBannerAd extends BaseAd2 {
    private int bannerSize;
    private int bannerNum;
    private String TAG = TBannerAd.class.getSimpleName();

    @Override
    protected Iad createAd(Context context, ResponseBody rsp, NetWork network) {
        return createBanner(context, rsp, network);
    }

    @Override
    protected void onAdsLoaded(List adsList) {
    }

    public TBannerAd(Context context, String adPosKey, int bannerSize) {
        super(context, adPosKey);
        this.bannerSize = bannerSize;
        AdLogUtil.Log().d(TAG, "bannerSize:=" + this.bannerSize);

    }

    /**
     * @param bannerNum banner 数量
     */
    public TBannerAd(Context context, String adPosKey, int bannerSize, int bannerNum) {
        super(context, adPosKey);
        this.bannerSize = bannerSize;
        this.bannerNum = bannerNum;
        AdLogUtil.Log().d(TAG, "bannerSize:=" + this.bannerSize);
        AdLogUtil.Log().d(TAG, "bannerNum:=" + this.bannerNum);
    }

    public void clearCurrentAd() {
        super.clearCurrentAd();
        AdLogUtil.Log().d(TAG, "TBanner destroy");
    }

    @Override protected CacheAdLoader createAdapter() {
        // The handler is keyed by this slot's id and request body; the size given to the
        // constructor reaches it through setPosition.
        BannerCacheHandler handler = new BannerCacheHandler(this.slotId, this.mAdRequestBody);
        handler.setPosition(bannerSize);
        return handler;
    }

    @Override protected boolean isAdTypeValid(int adt) {
        return adt == 1;
    }

    @Nullable
    protected BaseBanner createBanner(Context context, ResponseBody responseBody, NetWork network) {
        return null;
    }

    @Override public int getAdt() {
        return 1;
    }

    @Deprecated
    public void bindView(WrapTadView parent) {
    }

    public void show(WrapTadView parent) {
        // Views may only be touched on the main looper, so calls from other threads fail fast with
        // IllegalStateException before anything is changed.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must call show in main thread");
        }
        // The container is emptied first, so it stays blank when there is no handler or no banner.
        parent.removeAllViews();
        CacheAdLoader handler = getAdapter();
        // Any exception from fetching or showing, including a result that is not a BaseBanner, is
        // caught and only logged; the caller gets no error.
        try {
            if (handler != null) {
                BaseBanner ad = (BaseBanner) handler.getResult();
                if (ad != null) {
                    ad.show(parent);
                } else
                    AdLogUtil.Log().e(TAG, "no ad or ad is expired");
            }

        } catch (Exception e) {
            AdLogUtil.Log().e(TAG, "show banner exception");
        }
    }

}
