/*
 * Loads ads for one slot. loadAd moves the work onto the main thread, checks the network and the
 * ad switch, and lets an optional CacheAdLoader answer from its cache. Otherwise it reads the
 * slot's stored ResponseBody or fetches one from the server. A stored body is dispatched at once
 * and, if expired, refreshed in the background without callbacks; a fetched body is dispatched
 * only when nothing was stored. Dispatch runs on the main handler and either hands the body to the
 * loader or builds one ad per network through the subclass. A TimeoutTimer guards each load, and
 * clearCurrentAd tears down the timer, the loader and the request.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.core.device.DeviceInfo;
import com.transsion.core.pool.ThreadPoolManager;
import com.transsion.core.util.AppUtils;
import com.transsion.core.util.NetworkUtils;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.event.EventTrack;
import com.zero.common.interfacz.Iad;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AdNetUtil;
import com.zero.mediation.adapter.AllianceListenerAdapter;
import com.zero.mediation.adapter.MediationListenerAdapter;
import com.zero.mediation.loader.CacheAdLoader;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.config.MediaSync;
import com.zero.mediation.config.ServerManager;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.db.ResponseBodyDaoProxy;
import com.zero.mediation.net.callback.TypedCallback;
import com.zero.mediation.net.request.AdServerRequest;
import com.zero.mediation.util.AdConfigUtil;
import com.zero.mediation.util.CarrierUtil;
import com.zero.ta.common.util.TimeoutTimer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply isAdTypeValid, createAd and onAdsLoaded, and may override createAdapter and
 * getAdt. Results and errors reach callers only through the listener adapters held by
 * mAdRequestBody.
 */
public abstract class BaseAd2<T extends Iad> {

    /**
     * The same list instance is cleared and refilled by each createAds call and then handed to
     * onAdsLoaded.
     */
    private List<T> ads = new ArrayList<>();
    /**
     * Posts both the load and each dispatch to the main thread; releaseRequest removes all of its
     * pending callbacks, so a dispatch not yet run is dropped when the current ad is cleared.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String TAG = "TBaseAd";
    protected String slotId = "";
    protected Context mContext = null;
    /**
     * Only reset to false in the shown code, inside clearCurrentAd.
     */
    protected boolean adReady;
    private long startTime = 0;
    /**
     * Overwritten with the response's cwaittime on every dispatch, so subclasses see the value of
     * the latest config.
     */
    protected int waitTime = 0;
    /**
     * Set by doLoadAd and cleared on its early exits; clearCurrentAd reads it to decide whether a
     * cancel event is logged.
     */
    private boolean loading = false;
    private boolean loaded;
    /**
     * Last dispatched config; the two log methods use it to choose between an immediate event and
     * a database lookup.
     */
    private ResponseBody responseBody;
    private TimeoutTimer timer;
    private CacheAdLoader adapter;
    protected AdServerRequest request;
    /**
     * Default body whose listeners are adapters bound to this instance; setRequestBody replaces it
     * and wraps the caller's own listeners the same way.
     */
    protected TAdRequestBody mAdRequestBody = new TAdRequestBody.AdRequestBodyBuild()
            .setAllianceListener(new AllianceListenerAdapter(this))
            .setMediationListener(new MediationListenerAdapter(this)).build();
    /**
     * Only released here, through cancelTimeout, which removes all its callbacks and nulls it.
     */
    protected Handler timeoutHandler;

    /**
     * Only the application context is kept, so the instance holds no Activity.
     */
    protected BaseAd2(Context context, String slotId) {
        this.slotId = slotId;
        this.mContext = context.getApplicationContext();
        AdLogUtil.Log().d(TAG, "mSlotId:=" + slotId);
    }

    /**
     * Any thread may call this; off the main thread the load is posted to the main handler and
     * runs later, not before this method returns.
     */
    public final void loadAd() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                public void run() {
                    doLoadAd();
                }
            });
        } else doLoadAd();
    }

    /**
     * Adds flag 13 to the request body, then runs the normal load; nothing is loaded when the body
     * is null, as it is after onDestroy.
     */
    public final void preLoadAd() {
        if (mAdRequestBody == null) {
            AdLogUtil.Log().d(TAG, "preLoadAd mAdRequestBody must not null");
            return;
        }
        mAdRequestBody.addFlag(13);
        loadAd();
    }

    /**
     * clearCurrentAd runs before loading is set, so a cancel event is logged only when an earlier
     * load was still marked as loading.
     */
    protected void doLoadAd() {
        loaded = false;
        clearCurrentAd();
        loading = true;
        if (NetworkUtils.isNetworkAvailable()) {
            EventTrack.getInstance().logEventLoadAd(new TrackInfor(CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                    TAdManager.getAppToken(), TAdManager.getAppId(), this.slotId, this.getAdt(), AdNetUtil.getNetworkType(), 0));
            AdLogUtil.Log().d(TAG, "start load ad");
            MediaSync.sync();
            if (AdConfigUtil.isAdEnabled()) {
                // When a loader exists and its loadFromCache returns false, the load ends here as
                // loaded, with no config read and no timer.
                if (!this.checkAdapterReady()) {
                    loaded = true;
                    loading = false;
                    return;
                }
                startMediationLoad();
                // loaded can change during startMediationLoad only through setLoaded, for example
                // from a listener; in that case no timeout is scheduled.
                if (!loaded) {
                    this.runTimerTask();
                }
            } else {
                AdLogUtil.Log().e(TAG, "ad is close");
                this.notifyError(TAdErrorCode.MEDIATION_CLOSE_ERROR);
                loading = false;
            }
        } else {
            AdLogUtil.Log().e(TAG, "net error");
            EventTrack.getInstance().logEventLoadAd(new TrackInfor(CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                    TAdManager.getAppToken(), TAdManager.getAppId(), this.slotId, this.getAdt(), AdNetUtil.getNetworkType(), TAdErrorCode.NETWORK_ERROR.getErrorCode()));
            this.notifyError(TAdErrorCode.NETWORK_ERROR);
            loading = false;
        }
    }

    /**
     * Callers pass 0 when the config came from the database and 1 when it came from the network.
     */
    private void notifyMediationLoad(int res) {
        if (this.mAdRequestBody != null && this.mAdRequestBody.getMediationListener() != null) {
            this.mAdRequestBody.getMediationListener().onMediationLoad(res);
        }
    }

    private void notifyError(TAdErrorCode errorCode) {
        if (this.mAdRequestBody != null && this.mAdRequestBody.getMediationListener() != null) {
            this.mAdRequestBody.getMediationListener().onMediationError(errorCode);
        }
    }

    /**
     * Reports start, then chooses cache or network. The mediation listener is told
     * onMediationStartLoad before any config is read.
     */
    private void startMediationLoad() {
        AdLogUtil.Log().d(TAG, "start mediation load");
        EventTrack.getInstance().logEventConfigReq(new TrackInfor(CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(), TAdManager.getAppToken(), TAdManager.getAppId(),
                this.slotId, this.getAdt(), AdNetUtil.getNetworkType(), 0));

        if (this.mAdRequestBody != null && this.mAdRequestBody.getMediationListener() != null) {
            this.mAdRequestBody.getMediationListener().onMediationStartLoad();
        }

        ResponseBody body = null;
        // Any database failure is swallowed and treated like a missing row, so the load falls
        // through to the network request.
        try {
            body = ResponseBodyDaoProxy.getInstance().getAdMsgById(this.slotId);
        } catch (Throwable throwable) {
            AdLogUtil.Log().e(TAG, "db get error mSlotId:" + this.slotId);
        }

        if (body != null) {
            // An expired body triggers a refresh with the body passed in, which turns off
            // callbacks for that response; the stale body is still logged and dispatched right
            // away.
            if (body.isExpires()) {
                AdLogUtil.Log().d(TAG, "out of time，sync with net");
                this.requestNetwork(body);
            }

            EventTrack.getInstance().logEventConfigResponse(new TrackInfor(body.getCid() + "", CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(), TAdManager.getAppToken(),
                    TAdManager.getAppId(), body.getSlotid(), body.getAdt(), AdNetUtil.getNetworkType(), 1, 0));
            this.notifyMediationLoad(0);

            AdLogUtil.Log().d(TAG, "get date from cache");
            this.dispatchResponse(body);
        } else {
            AdLogUtil.Log().d(TAG, "not have cache, sync with net");
            this.requestNetwork(null);
        }
    }

    /**
     * needCallback is true only when no cached body was dispatched. For a non-null body, storage
     * and the server-result event happen whatever the code or flag is; only dispatch, config
     * events and errors depend on needCallback.
     */
    private void handleNetResponse(ResponseBody body, boolean needCallback) {
        try {
            if (body != null) {
                // Code 0 means success. With needCallback, dispatch happens before the
                // config-response event and onMediationLoad(1).
                if (body.getCode() == 0) {
                    if (needCallback) {
                        dispatchResponse(body);
                        EventTrack.getInstance().logEventConfigResponse(new TrackInfor(body.getCid() + "", CarrierUtil.getSdkVersion(),
                                AppUtils.getVersionCode(), TAdManager.getAppToken(),
                                TAdManager.getAppId(), body.getSlotid(), body.getAdt(), AdNetUtil.getNetworkType(), 0, 0));
                        this.notifyMediationLoad(1);
                    }
                } else if (needCallback) {
                    AdLogUtil.Log().d(TAG, "mediation is error:" + body.getMsg());
                    EventTrack.getInstance().logEventConfigResponse(new TrackInfor("", CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                            TAdManager.getAppToken(), TAdManager.getAppId(),
                            this.slotId, this.getAdt(), AdNetUtil.getNetworkType(), -1, body.getCode()));
                    this.notifyError(new TAdErrorCode(body.getCode(), body.getMsg()));
                }

                // Fills a missing slot id so the stored row can be found again by
                // getAdMsgById(slotId).
                if (TextUtils.isEmpty(body.getSlotid())) {
                    body.setSlotid(this.slotId);
                }

                if (body.isNetWorkEmpty()) {
                    AdLogUtil.Log().d(TAG, "network is empty");
                }

                // Stamps the time of this fetch on the body before it is written to the database.
                body.setLastLoadTime(System.currentTimeMillis());
                try {
                    ResponseBodyDaoProxy.getInstance().insertAll(body);
                } catch (Throwable throwable) {
                    AdLogUtil.Log().e(TAG, "db insertAll error:" + Log.getStackTraceString(throwable));
                }

                EventTrack.getInstance().logEventRequestSSPServerResult(new TrackInfor(body.getCid() + "", CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                        TAdManager.getAppToken(), TAdManager.getAppId(),
                        body.getSlotid(), body.getAdt(), AdNetUtil.getNetworkType(), 0, body.getCode()));
            } else {
                if (needCallback) {
                    this.notifyError(TAdErrorCode.RESPONSE_ERROR);
                    EventTrack.getInstance().logEventConfigResponse(new TrackInfor("", CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                            TAdManager.getAppToken(), TAdManager.getAppId(),
                            this.slotId, this.getAdt(), AdNetUtil.getNetworkType(), -1, -10000));
                }
                EventTrack.getInstance().logEventRequestSSPServerResult(new TrackInfor("", CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                        TAdManager.getAppToken(), TAdManager.getAppId(),
                        this.slotId, this.getAdt(), AdNetUtil.getNetworkType(), -1, -10000));
            }
        } catch (Throwable throwable) {
            if (needCallback) {
                this.notifyError(TAdErrorCode.RESPONSE_ERROR);
            }
            AdLogUtil.Log().e(TAG, "handleNetResponse error:" + Log.getStackTraceString(throwable));
        }

    }

    /**
     * body is the cached config, or null. Each call replaces this.request, so only the latest
     * request's callback is cleared by releaseRequest.
     */
    private void requestNetwork(final ResponseBody body) {
        this.request = new AdServerRequest().setSlotId(this.slotId).setCallback(new TypedCallback<ResponseBody>(true) {
            @Override
            protected void onDataReceived(int state, ResponseBody resultArgs) {
                this.handleResponse(state, resultArgs);
            }

            protected void handleResponse(int state, ResponseBody body2) {
                // Maps a null cached body to needCallback true: a background refresh stores its
                // result without notifying listeners.
                handleNetResponse(body2, body == null);
            }

            @Override
            protected void onRequestError(TAdErrorCode errorCode) {
                AdLogUtil.Log().d(TAG, "mediation is error:" + errorCode.toString());
                // Errors on a background refresh are only logged as server results; the listener
                // is not told, since cached data was already served.
                if (body == null) {
                    EventTrack.getInstance().logEventConfigResponse(new TrackInfor("", CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                            TAdManager.getAppToken(), TAdManager.getAppId(),
                            slotId, getAdt(), AdNetUtil.getNetworkType(), -1, errorCode.getErrorCode()));
                    notifyError(errorCode);
                }
                EventTrack.getInstance().logEventRequestSSPServerResult(new TrackInfor("", CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                        TAdManager.getAppToken(), TAdManager.getAppId(), slotId, getAdt(), AdNetUtil.getNetworkType(), -1, errorCode.getErrorCode()));
            }
        }).setUrl(ServerManager.getServerUrl() + "/svr/api/v1/network");
        // Recorded just before execute, once per request.
        this.startTime = System.currentTimeMillis();
        this.request.execute();

        EventTrack.getInstance().logEventRequestSSPServer(new TrackInfor("", CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                TAdManager.getAppToken(), TAdManager.getAppId(),
                this.slotId, this.getAdt(), AdNetUtil.getNetworkType(), 0, 0));
    }

    /**
     * Stores the body and wait time at once; the network list is handled on the main handler, so
     * removing the handler's callbacks before it runs cancels the dispatch.
     */
    private void dispatchResponse(final ResponseBody response) {
        AdLogUtil.Log().d(TAG, "response is " + response.toString());
        this.responseBody = response;
        this.waitTime = response.getCwaittime();
        this.mHandler.post(new Runnable() {
            public void run() {
                ArrayList<NetWork> networks = response.getNetwork();
                // A null or empty network list ends the load with AD_IS_EMPTY before the ad type
                // is checked.
                if (networks != null && networks.size() > 0) {
                    int i = 0;
                    // Trims each placement id in place, so the trimmed values also reach createAd
                    // and buildTrackInfor.
                    for (int size = networks.size(); i < size; ++i) {
                        String pmid = networks.get(i).getPmid();
                        if (pmid != null) {
                            networks.get(i).setPmid(pmid.trim());
                        }
                    }
                    
                    // The ad type from the response is judged by the subclass; on failure no
                    // listener start event is sent and no ads are built.
                    if (!isAdTypeValid(response.getAdt())) {
                        AdLogUtil.Log().d(TAG, "ad type is error");
                        notifyError(TAdErrorCode.AD_TYPE_ERROR);
                    } else {
                        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                            mAdRequestBody.getAllianceListener().onAllianceStart();
                        }

                        // The loader may serve the request itself; otherwise ads are built from the response
                        CacheAdLoader cacheAdLoader = getAdapter();
                        if (cacheAdLoader == null || !cacheAdLoader.requestAds(mContext, response)) {
                            createAds(response);
                        }
                    }
                } else {
                    AdLogUtil.Log().d(TAG, "ad is empty");
                    notifyError(TAdErrorCode.AD_IS_EMPTY);
                }
            }
        });
    }

    /**
     * Replaces the default body, and the caller's listeners are wrapped in adapters that also hold
     * this instance. A later load or preLoadAd uses this body, including its schedule time.
     */
    public void setRequestBody(TAdRequestBody adRequestBody) {
        this.mAdRequestBody = adRequestBody;
        this.mAdRequestBody.setAllianceListener(new AllianceListenerAdapter(adRequestBody.getAllianceListener(), this));
        this.mAdRequestBody.setmMediationListener(new MediationListenerAdapter(adRequestBody.getMediationListener(), this));
    }

    /**
     * -1 unless a subclass overrides it; the value goes into every TrackInfor built here.
     */
    public int getAdt() {
        return -1;
    }

    /**
     * Does nothing but log; the slot is fixed by the constructor.
     */
    @Deprecated
    public void setId(String id) {
        AdLogUtil.Log().w(TAG, "not support setId method , please use construct method");
    }

    /**
     * Removes every pending main-handler task, including a queued loadAd or dispatch, and detaches
     * the callback so a late response is not handled.
     */
    private void releaseRequest() {
        this.mHandler.removeCallbacksAndMessages(null);
        if (this.request != null) {
            this.request.clearCallback();
            this.request = null;
        }
    }

    /**
     * Stops the timer and timeout handler, destroys and drops the loader, and releases the
     * request. It leaves loading unchanged; its callers reset it themselves.
     */
    protected void clearCurrentAd() {
        AdLogUtil.Log().d(TAG, "TBase ad destroy");
        this.adReady = false;

        this.stopTimer();
        this.cancelTimeout();

        if (this.adapter != null) {
            this.adapter.destroy();
        }

        this.adapter = null;
        this.releaseRequest();

        if (loading) {
            AdLogUtil.Log().d(TAG, "cancel request ad ");
            EventTrack.getInstance().logEventCancelReq(new TrackInfor(CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                    TAdManager.getAppToken(), TAdManager.getAppId(),
                    this.slotId, this.getAdt(), AdNetUtil.getNetworkType(), 0));
        }
    }

    /**
     * True only when a loader exists, the request body is non-null and the loader reports it can
     * show.
     */
    public boolean canShow() {
        com.zero.mediation.loader.CacheAdLoader adapter = this.getAdapter();
        return adapter != null && adapter.canShow();
    }

    /**
     * mAdRequestBody is nulled first, so getAdapter returns null from here on. clearCurrentAd
     * still destroys the loader field itself, and loading is cleared last so it logs a cancel if a
     * load was running.
     */
    public void onDestroy() {
        this.mContext = null;
        this.mAdRequestBody = null;
        this.loaded = false;
        this.responseBody = null;
        this.releaseRequest();
        this.clearCurrentAd();
        loading = false;
    }

    /**
     * Fired by the TimeoutTimer. It clears the ad, which also stops the timer and drops any
     * pending dispatch, then reports onTimeOut.
     */
    private TimeoutTimer.TimeoutListener timeOutListener = new TimeoutTimer.TimeoutListener() {
        @Override
        public void isTimeOut() {
            AdLogUtil.Log().d(TAG, "Load ad is time out");
            clearCurrentAd();
            if (mAdRequestBody != null && mAdRequestBody.getMediationListener() != null) {
                mAdRequestBody.getMediationListener().onTimeOut();
            }

        }
    };

    /**
     * Resets the task and drops the timer, so runTimerTask builds a new one next time.
     */
    public void stopTimer() {
        if (this.timer != null) {
            AdLogUtil.Log().d(TAG, "stop timer");
            this.timer.resetTimerTask();
            this.timer = null;
        }
    }

    /**
     * The default of 60000 ms applies only with no request body. A schedule time of 0 or less
     * turns the timeout off; with 30000 the timer is set for 30000.
     */
    private void runTimerTask() {
        int scheduleTime = 60000;
        if (this.mAdRequestBody != null) {
            scheduleTime = this.mAdRequestBody.getScheduleTime();
        }
        if (scheduleTime > 0) {
            if (this.timer == null) {
                this.timer = new TimeoutTimer();
            }
            // Any earlier task is reset before the listener and delay are set again, so one timer
            // never runs two countdowns.
            this.timer.resetTimerTask();
            this.timer.setTimeoutListener(this.timeOutListener);
            this.timer.setScheduleTime(scheduleTime);
            this.timer.runTimerTask();
            AdLogUtil.Log().d(TAG, "start timer,schedule time is " + scheduleTime);
        }
    }

    /**
     * Per-network tracking info for this instance's slot; createTrackInfor below builds the same
     * record for a slot id passed in.
     */
    protected TrackInfor buildTrackInfor(NetWork network, ResponseBody responseBody) {
        return new TrackInfor(responseBody.getCid() + "",
                TAdManager.getAppToken(),
                responseBody.getRid(),
                network.getId(),
                TAdManager.getAppId(),
                this.slotId,
                network.getPmid(), 1,
                responseBody.getAdt(),
                DeviceInfo.getAdvertisingId(),
                CarrierUtil.getSdkVersion(),
                AppUtils.getVersionCode(),
                AdNetUtil.getNetworkType());
    }

    /**
     * Static so code that has no BaseAd2 instance can build the same record.
     */
    public static TrackInfor createTrackInfor(NetWork network, ResponseBody responseBody, String slotId) {
        return new TrackInfor(responseBody.getCid() + "",
                TAdManager.getAppToken(),
                responseBody.getRid(),
                network.getId(),
                TAdManager.getAppId(),
                slotId,
                network.getPmid(), 1,
                responseBody.getAdt(),
                DeviceInfo.getAdvertisingId(),
                CarrierUtil.getSdkVersion(),
                AppUtils.getVersionCode(),
                AdNetUtil.getNetworkType());
    }

    protected void cancelTimeout() {
        if (this.timeoutHandler != null) {
            this.timeoutHandler.removeCallbacksAndMessages(null);
            this.timeoutHandler = null;
        }
    }

    protected abstract boolean isAdTypeValid(int adType);

    /**
     * Calls createAd once per network in response order and keeps only non-null results.
     * onAdsLoaded is called even when the list ends up empty.
     */
    protected void createAds(ResponseBody response) {
        this.ads.clear();
        ArrayList<NetWork> networkAds = response.getNetwork();
        Iterator<NetWork> iterator;
        if (networkAds != null && networkAds.size() > 0) {
            iterator = networkAds.iterator();

            while (iterator.hasNext()) {
                NetWork network = iterator.next();
                T iad = this.createAd(this.mContext, response, network);
                if (iad != null) {
                    this.ads.add(iad);
                }
            }
        }

        this.onAdsLoaded(ads);
    }

    protected abstract T createAd(Context context, ResponseBody response, NetWork network);

    protected abstract void onAdsLoaded(List<T> adList);

    /**
     * No loader is built while the request body is null. A new loader receives the current body
     * and the current timer field.
     */
    private final void initAdapter() {
        if (this.mAdRequestBody == null) {
            this.adapter = null;
        } else {
            this.adapter = this.createAdapter();
            if (this.adapter != null) {
                this.adapter.setRequestBody(this.mAdRequestBody);
                this.adapter.setTimer(this.timer);
            }
        }
    }

    /**
     * Default returns null, which makes doLoadAd skip the cache check and dispatch build ads
     * through createAds.
     */
    protected CacheAdLoader createAdapter() {
        return null;
    }

    /**
     * Returns null after onDestroy even if the loader field is still set.
     */
    protected final CacheAdLoader getAdapter() {
        if (this.mAdRequestBody == null) {
            return null;
        } else {
            return this.adapter;
        }
    }

    /**
     * Builds a fresh loader for each load; with no loader the load continues to the config step.
     */
    private boolean checkAdapterReady() {
        this.initAdapter();
        return this.adapter == null || this.adapter.loadFromCache();
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Public so code outside this class can mark the load finished; doLoadAd checks this flag
     * before starting the timer.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Before any config has been dispatched, the cached body is read on a ThreadPoolManager thread and
     * nothing is logged if the slot has no cached row. Afterwards the slot id comes from the
     * dispatched body.
     */
    public void logReqAdResponse(final int result) {
        // The database read runs on a pool thread, so its event may be logged after this method
        // returns.
        if (this.responseBody == null) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                public void run() {
                    ResponseBody body = ResponseBodyDaoProxy.getInstance().getAdMsgById(BaseAd2.this.slotId);
                    if (body != null) {
                        EventTrack.getInstance().logEventLoadAdResponse(new TrackInfor(body.getCid() + "", CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                                TAdManager.getAppToken(), TAdManager.getAppId(), BaseAd2.this.slotId,
                                BaseAd2.this.getAdt(), AdNetUtil.getNetworkType(), 0, result));
                    }
                }
            });
        } else {
            // Uses the slot id stored in the dispatched body, which handleNetResponse fills in
            // when the server leaves it empty.
            EventTrack.getInstance().logEventLoadAdResponse(new TrackInfor(this.responseBody.getCid() + "", CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                    TAdManager.getAppToken(), TAdManager.getAppId(),
                    this.responseBody.getSlotid(), this.getAdt(), AdNetUtil.getNetworkType(), 0, result));
        }
    }

    /**
     * Same branching as logReqAdResponse, but logs a use event whose result field is always 0.
     */
    public void logReqAdUse() {
        if (this.responseBody == null) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                public void run() {
                    ResponseBody body = ResponseBodyDaoProxy.getInstance().getAdMsgById(BaseAd2.this.slotId);
                    if (body != null) {
                        EventTrack.getInstance().logEventUseAd(new TrackInfor(body.getCid() + "", CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                                TAdManager.getAppToken(), TAdManager.getAppId(), BaseAd2.this.slotId,
                                BaseAd2.this.getAdt(), AdNetUtil.getNetworkType(), 0, 0));
                    }
                }
            });
        } else {
            EventTrack.getInstance().logEventUseAd(new TrackInfor(this.responseBody.getCid() + "", CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                    TAdManager.getAppToken(), TAdManager.getAppId(), this.responseBody.getSlotid(), this.getAdt(), AdNetUtil.getNetworkType(), 0, 0));
        }
    }
}
