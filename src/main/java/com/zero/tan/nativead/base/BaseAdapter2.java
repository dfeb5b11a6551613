/*
 * Shared base for ad adapters. It holds the application context, placement id and ad type, and
 * sends lifecycle analytics events (load, load result, fill, cancel, close) stamped with
 * placement, network type, package and ad type. The state field records the last stage reached,
 * and trackCancel reports it as the step. It also caches a placement's raw response on disk with
 * expiry records, requests offline cache URLs ahead of time, and checks whether an ad's app is
 * already installed.
 */
package com.zero.tan.nativead.base;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.athena.config.EventParams;
import com.transsion.core.CoreManager;
import com.transsion.core.util.NetworkUtils;
import com.transsion.core.util.SpUtils;
import com.transsion.core.util.StringUtils;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.util.CacheExpiryUtil;
import com.zero.ta.common.util.DiskCache;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.NetUtils;
import com.zero.ta.common.util.PackageUtils;
import com.zero.tan.tracker.Destroyable;
import com.zero.tan.tracker.EventTracker;
import com.zero.tan.config.ServerEnv;
import com.zero.tan.data.impl.TanAthenaTracker;
import com.zero.tan.data.remote.request.AdTracker;
import com.zero.tan.data.remote.request.OfflineCacheRequest;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.utils.AdClickHandler;

import java.util.List;

public class BaseAdapter2 {
    /**
     * Per-adapter event buffer; destroy2 flushes whatever it still holds.
     */
    private Destroyable tracker = new EventTracker();
    protected Context mContext;
    protected String mPlacementId;
    protected boolean ready;
    /**
     * Last lifecycle stage reached: 1 after load, 2 after load result, 3 after fill. It is sent as
     * the step of a cancel event.
     */
    protected int state = 1;
    protected int adType;
    /**
     * Must be set before onLoadResult, because the load-result duration is the current time minus
     * this value.
     */
    protected Long startTime;
    protected String source = "";
    protected int retryCount = 0;
    protected boolean enabled = true;

    public BaseAdapter2(Context context, String placementId, int inputType) {
        // Keeps the application context rather than the caller's context, so the adapter does not
        // hold on to an Activity.
        this.mContext = context.getApplicationContext();
        this.mPlacementId = placementId;
        this.adType = inputType;
    }

    public void setPlacementId(String placementId) {
        this.mPlacementId = placementId;
    }

    public boolean isReady() {
        return ready;
    }

    public void startLoad() {
        // Only records the load event and sets state to 1; no request is made here.
        trackLoad();
    }

    public void onLoadResult(String rid, int reason, int subReason, int count) {
        trackLoadResult(rid, reason, subReason, count);
    }

    public void destroy2() {
        tracker.destroy();
    }

    public void preloadCache(List<AdItem> adItemList) {
        // The list itself must not be null. Null entries are skipped. Each item with a third-party
        // cache URL gets its own request, but only while the network is available and a placement
        // id is set.
        for (AdItem adItem : adItemList) {
            if (adItem == null) continue;
            if (!TextUtils.isEmpty(mPlacementId) && !TextUtils.isEmpty(adItem.getThird_cache_url()) && NetworkUtils.isNetworkAvailable()) {
                OfflineCacheRequest cacheRequest = new OfflineCacheRequest().setUrl(adItem.getThird_cache_url());
                cacheRequest.setHttpParams(cacheRequest.getCacheParams(mPlacementId));
                cacheRequest.loadAd();
            }
        }
    }

    public boolean checkInstalled(AdItem adItem) {
        // True only when the landing URL, package name and pkgver are all set, the landing URL
        // counts as predownload, and the package check passes with pkgver parsed as an int. On
        // success, pu_url, if set, is reported as an impression.
        if (!TextUtils.isEmpty(adItem.getLanding_url()) && !TextUtils.isEmpty(adItem.getPkgname())
                && !TextUtils.isEmpty(adItem.getPkgver()) && AdClickHandler.isPredownload(adItem.getLanding_url())
                && PackageUtils.isPackageVersionAtLeast(mContext, adItem.getPkgname(), Integer.parseInt(adItem.getPkgver()))) {
            if (!TextUtils.isEmpty(adItem.getPu_url())) {
                AdTracker.reportImpressions(adItem.getPu_url(), null, "");
            }
            return true;
        } else {
            return false;
        }
    }

    public void cacheAd(int expiresTime, String cacheResult) {
        Loggers.tanLogger.debug("广告信息添加缓存，placementId：" + mPlacementId);
        // The disk entry is keyed by a hash of the placement id. The expiry helpers receive the
        // raw id together with the ta_sdk_tan store name.
        String key = StringUtils.toHashKey(mPlacementId);
        DiskCache.getInstance().putString(key, cacheResult);
        CacheExpiryUtil.putLastModified("ta_sdk_tan", mPlacementId);
        CacheExpiryUtil.putExpires("ta_sdk_tan", mPlacementId, expiresTime);
    }

    public void clearCache(String cacheResult) {
        // The disk entry is removed only when cacheResult is non-empty. The two expiry keys below
        // are removed in every case.
        if (!TextUtils.isEmpty(cacheResult)) {
            String key = StringUtils.toHashKey(mPlacementId);
            DiskCache.getInstance().remove(key);
        }
        SpUtils.getInstance("ta_sdk_tan").removeCommit("expires_" + StringUtils.toHashKey(mPlacementId));
        SpUtils.getInstance("ta_sdk_tan").removeCommit("lastModified_" + StringUtils.toHashKey(mPlacementId));
    }

    /**
     * 拼接sid
     */
    public String getServerUrl() {
        // For example, placement id "p1" yields the server URL followed by "?sid=p1"; the id is
        // appended as is.
        return ServerEnv.getServerUrl() + "?sid=" + mPlacementId;
    }

    protected AdError getFlagStatus() {
        // A stored ad_flag of 2 returns AD_DISABLED. Any other value, or the default of 1 when
        // unset, returns null, meaning no error.
        long flag = SpUtils.getInstance("ta_sdk_tan").getInt("ad_flag", 1);
        if (flag == 2) {
            return AdError.AD_DISABLED;
        }
        return null;
    }

    /**
     * Empty here; nothing runs unless a subclass overrides it.
     */
    public void runTimerTask() {

    }

    public void trackLoad() {
        // The load event carries an empty rid; the later events carry the rid passed in.
        state = 1;
        TanAthenaTracker.getInstance().track("load", new EventParams().putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId).putInt("net_type", NetUtils.getNetType()).putString("rid", "")
                .putString("pkg", CoreManager.getContext().getPackageName()).putInt("ad_type", adType));
    }

    /**
     * during is the milliseconds since startTime, cast to int: startTime 1000 and now 3500 gives
     * 2500. result carries reason, and reason carries subReason.
     */
    private void trackLoadResult(String rid, int reason, int subReason, int count) {
        state = 2;
        TanAthenaTracker.getInstance().track("load_result", new EventParams().putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId).putInt("net_type", NetUtils.getNetType()).putString("rid", rid)
                .putString("pkg", CoreManager.getContext().getPackageName()).putInt("ad_type", adType).putInt("result", reason)
                .putInt("reason", subReason).putInt("during", (int) (System.currentTimeMillis() - this.startTime))
                .putInt("data_source", count));
    }

    /**
     * The pid and fid arguments are sent as icon and image, while the event's own pid field still
     * comes from mPlacementId.
     */
    public void trackFill(String rid, int reason, int subReason, int count, String pid, String fid) {
        state = 3;
        TanAthenaTracker.getInstance().track("fill", new EventParams().putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId).putInt("net_type", NetUtils.getNetType()).putString("rid", rid)
                .putString("pkg", CoreManager.getContext().getPackageName()).putInt("ad_type", adType).putInt("result", reason)
                .putInt("reason", subReason).putInt("data_source", count).putString("icon", pid)
                .putString("image", fid));
    }

    /**
     * step sends the current state, so a cancel after fill sends 3 and a cancel after only load
     * sends 1.
     */
    public void trackCancel(String rid) {
        TanAthenaTracker.getInstance().track("cancel", new EventParams().putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId).putInt("net_type", NetUtils.getNetType()).putString("rid", rid)
                .putString("pkg", CoreManager.getContext().getPackageName()).putInt("ad_type", adType).putInt("step", state));
    }

    /**
     * Unlike cancel and load result, close sends no step, result or duration.
     */
    public void trackClose(String rid) {
        TanAthenaTracker.getInstance().track("close", new EventParams().putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId).putInt("net_type", NetUtils.getNetType()).putString("rid", rid)
                .putString("pkg", CoreManager.getContext().getPackageName()).putInt("ad_type", adType));
    }

}
