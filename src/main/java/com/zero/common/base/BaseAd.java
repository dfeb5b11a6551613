/*
 * Shared state and event tracking for ad sources. It holds the context weakly, plus the placement
 * id, cid and the request body whose alliance listener subclasses notify. The alliance methods
 * fill in one TrackInfor and send it through EventTrack as request, fill, impression and click
 * events. Expiry comes from ttl minutes counted from construction, and a 120-second TimeoutTimer
 * calls onTimeOut when it fires. destroyAd clears the context, tracking and request body, while
 * isLoaded decides whether stopLoader destroys.
 */
package com.zero.common.base;

import android.content.Context;

import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.event.EventTrack;
import com.zero.common.utils.AdLogUtil;
import com.zero.ta.common.util.TimeoutTimer;

import java.lang.ref.WeakReference;

public class BaseAd {

    private String TAG = "BaseAd";

    /**
     * Lifetime in minutes; zero or less means the ad never expires.
     */
    private int ttl;
    private int adSource;
    private int delay;

    /**
     * Weak, so a held ad does not keep the context alive; it is null after destroyAd.
     */
    protected WeakReference<Context> mContext;
    protected String mPlacementId;
    protected String mCid;
    protected TAdRequestBody mAdRequestBody;
    private TrackInfor trackInfor;
    private TimeoutTimer runTimer;
    private long startCacheTime;
    /**
     * Subclasses report defultCode 0 with defultMsg as the fill result of a successful load.
     */
    protected int defultCode = 0;
    protected String defultMsg = "success";
    protected long startTime = 0l;
    /**
     * Stays at Integer.MAX_VALUE until setPriority is called.
     */
    private int priority = Integer.MAX_VALUE;
    /**
     * Set by subclasses when a load ends in any way; stopLoader reads it.
     */
    protected boolean isLoaded = false;

    public BaseAd(Context context, String cid, String placementId, TrackInfor trackInfor) {
        // Without a TrackInfor, every alliance method skips reporting.
        if (trackInfor != null) {
            this.trackInfor = trackInfor;
        }
        mContext = new WeakReference<>(context);
        mPlacementId = placementId;
        mCid = cid;
        // The expiry clock starts at construction, not when the load finishes.
        startCacheTime = System.currentTimeMillis();
    }

    private TimeoutTimer.TimeoutListener timeOutCallback = new TimeoutTimer.TimeoutListener() {
        @Override
        public void isTimeOut() {
            AdLogUtil.Log().d(TAG, "Load ad is time out");
            onTimeOut();
        }
    };

    /**
     * 聚合广告加载前 回调 开始聚合加载广告 上报
     */
    public void allianceStart() {
        if (trackInfor != null && trackInfor != null) {
            AdLogUtil.Log().d(TAG, "BaseAd start " + trackInfor.toString());
            EventTrack.getInstance().logEventNetworkReq(trackInfor);
        }
    }

    /**
     * 聚合广告加载完成 回调 上报加载结果
     */
    public void allianceLoad(Long costTime, int code, String msg) {
        if (trackInfor != null && trackInfor != null) {
            // Cost, code and message stay on the same TrackInfor, so later show and click events
            // carry them too.
            trackInfor.setCost(costTime);
            trackInfor.setCode(code);
            trackInfor.setMsg(msg);
            AdLogUtil.Log().d(TAG, "BaseAd load " + trackInfor.toString());
            EventTrack.getInstance().logEventNetworkFill(trackInfor);
        }
    }

    /**
     * 聚合广告展示 回调 开始聚合展示广告 上报
     */
    public void allianceShow() {
        if (trackInfor != null && trackInfor != null) {
            AdLogUtil.Log().d(TAG, "BaseAd show " + trackInfor.toString());
            EventTrack.getInstance().logEventNetworkImp(trackInfor);
        }
    }

    /**
     * 聚合广告点击 回调 开始聚合点击广告 上报
     */
    public void allianceOnclick() {
        if (trackInfor != null && trackInfor != null) {
            AdLogUtil.Log().d(TAG, "BaseAd click " + trackInfor.toString());
            EventTrack.getInstance().logEventNetworkClick(trackInfor);
        }
    }

    public void destroyAd() {
        // After this, alliance reports are skipped and the subclasses' null checks on
        // mAdRequestBody stop listener calls.
        mContext = null;
        trackInfor = null;
        mAdRequestBody = null;
        stopTimer();
    }

    public void setRequestBody(TAdRequestBody AdRequestBody) {
        mAdRequestBody = AdRequestBody;
    }

    public TAdRequestBody getRequestBody() {
        return mAdRequestBody;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public boolean isExpired() {
        return getValidTimeLimit() <= 0;
    }

    public long getValidTimeLimit() {
        // Example: with ttl 30 and 10 minutes elapsed, 1,800,000 − 600,000 = 1,200,000 ms remain.
        // From 30 minutes on, the result is 0 or less and isExpired is true. Math.abs counts a
        // backward clock change as elapsed time.
        if (ttl <= 0)
            return Long.MAX_VALUE;
        else
            return ttl * 60 * 1000 - Math.abs(System.currentTimeMillis() - startCacheTime);
    }

    public int getAdSource() {
        return adSource;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public String getCid() {
        return mCid;
    }

    public void stopLoader() {
        // Only an ad whose load has not finished is destroyed.
        if (isLoaded) {
            return;
        }
        destroyAd();
    }

    protected void startTimer() {
        // The timer is made once with 120,000 ms and reused on each call; stopTimer drops it, so
        // the next start builds a new one.
        if (runTimer == null) {
            runTimer = new TimeoutTimer();
            runTimer.setScheduleTime(120 * 1000);
            runTimer.setTimeoutListener(timeOutCallback);
        }
        runTimer.runTimerTask();
    }

    protected void stopTimer() {
        if (runTimer != null) {
            runTimer.resetTimerTask();
            runTimer = null;
        }
    }

    public void onTimeOut() {
        isLoaded = true;
    }
}
