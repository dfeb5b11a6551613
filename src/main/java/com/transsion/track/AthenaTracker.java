/*
 * Entry point of an event-tracking library. init sets up the core, the channel and a fresh session
 * id, then creates a process-wide singleton through getInstance. On creation, getInstance
 * registers a connectivity receiver and may schedule a delayed device report. track validates the
 * appId, renews the session after idle gaps and passes events to a lazily built TrackEmitter,
 * which enqueues them on the shared TrackQueue. The session id, start time, extras and enable flag
 * live in static Config, which all callers share.
 */
package com.transsion.track;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.transsion.athena.cache2.CacheManager;
import com.transsion.athena.config.Config;
import com.transsion.athena.config.EventParams;
import com.transsion.athena.config.LogListener;
import com.transsion.athena.config.PrefixFilter;
import com.transsion.athena.util.NetworkUtils;
import com.transsion.core.CoreManager;

import org.json.JSONObject;

public class AthenaTracker {
    private static final Object lock = new Object();
    static AthenaTracker instance;

    private TrackEmitter emitter;

    private AthenaTracker() {}

    /**
     * The emitter is built on first use and reused afterwards; getInstance calls this once at
     * creation, so the emitter exists before any event is sent.
     */
    final TrackEmitter getEmitter() {
        if (this.emitter == null) {
            this.emitter = new TrackEmitter(TrackQueue.getInstance());
        }
        return this.emitter;
    }

    public static void init(Context context, String channelName, int appId, boolean isDebug) {
        // An empty or null channel is replaced by a placeholder, so a non-empty referrer is stored
        // before getInstance decides whether to schedule the device report.
        if (TextUtils.isEmpty(channelName)) {
            channelName = "un set";
        }
        CoreManager.init(context);
        CoreManager.setDebug(isDebug);
        CoreManager.setVerbose(isDebug);
        Config.setReferrer(channelName);

        NetworkUtils.logger.e("SDK Version is 1.2.17.27");
        String sessionId = NetworkUtils.generateUuid();
        Config.setSessionId(sessionId);
        getInstance(appId);
    }

    public static void setDebugEnabled(boolean isDebug) {
        Config.setUseTestHost(isDebug);
    }

    public static AthenaTracker getInstance(int appId) {
        // The decimal form of appId needs at least four characters because track takes its first
        // four as the prefix: 999 is rejected, 1000 passes, and -123 also passes as "-123".
        if (String.valueOf(appId).length() < 4) {
            throw new IllegalArgumentException("Length of appId must be large than 4");
        }
        // This runs on every call, even when the instance already exists, so every appId passed
        // is accepted by track.
        PrefixFilter.addPrefix(appId);
        // Creation, receiver registration and the delayed report happen once, under the lock;
        // later calls only return the existing instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new AthenaTracker();
                instance.getEmitter();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
                CoreManager.getContext().registerReceiver(networkChangeReceiver, intentFilter);
                // Report device info shortly after startup when a channel is set
                if (!TextUtils.isEmpty(Config.getReferrer())) {
                    // new Handler() binds to the calling thread's Looper, so the first getInstance
                    // call must run on a thread that has one; the report runs 8000 ms later.
                    new Handler().postDelayed(new DeviceInfoReporter(), 8 * 1000L);
                }
            }
        }
        return instance;
    }

    public final void track(String eventName, EventParams eventParams, int appId) {
        if (!Config.isEventAllowed(appId)) {
            return;
        }
        if (!CoreManager.isInitialized()) {
            return;
        }
        // The prefix is the first four characters, so appId 123456 is checked as "1234".
        if (!PrefixFilter.containsPrefix(String.valueOf(appId).substring(0, 4))) {
            throw new IllegalArgumentException("the appId is not belong the app");
        }
        // The start time is refreshed on every event that reaches here, so it acts as a
        // last-activity time. With a 30000 ms interval, an event 40000 ms after the previous one
        // starts a new session and one 20000 ms after does not. Renewal also needs extras stored
        // by an earlier startSession.
        if (Config.getExtras() != null && System.currentTimeMillis() - Config.getSessionStartTime() > Config.getSessionInterval()) {
            // The time is set before startSession so that its nested track call sees a fresh time,
            // takes the else branch and does not recurse.
            Config.setSessionStartTime(System.currentTimeMillis());
            NetworkUtils.logger.e("changeSession:" + Config.getSessionInterval());
            startSession(Config.getSessionCode(), Config.getExtras());
        } else {
            Config.setSessionStartTime(System.currentTimeMillis());
        }
        Config.getLogger().onEvent(appId, 101, "appId:"+appId);
        Config.getLogger().onEvent(appId, 121, "appId:"+appId);
        // A null params object becomes an empty JSON object because the emitter writes ts, event
        // and scode into it.
        if (eventParams != null) {
            getEmitter().sendEvent(eventName, eventParams.toJson(), appId);
        } else {
            getEmitter().sendEvent(eventName, new JSONObject(), appId);
        }
    }

    public void registerCallback(LogListener logger) {
        Config.setLogger(logger);
    }

    /**
     * This is called by the connectivity receiver. It does nothing before the singleton exists,
     * while offline, or when the emitter has no sink.
     */
    public static void flushIfOnline() {
        if (instance != null) {
            AthenaTracker tracker = instance;
            if (NetworkUtils.checkNetworkStatus(CoreManager.getContext())
                    && tracker.getEmitter() != null
                    && tracker.getEmitter().getSink() != null) {
                tracker.getEmitter().getSink().scheduleReset();
            }
        }
    }

    public static void startSession(int appId, Bundle eventParams) {
        if (!Config.isEventAllowed(appId)) {
            return;
        }
        // The new id is set before the session event is tracked, so that event already carries it
        // as scode.
        String sessionId = NetworkUtils.generateUuid();
        Config.setSessionId(sessionId);
        NetworkUtils.logger.e("new session is " + sessionId);
        NetworkUtils.logger.e("changeSession:" + Config.getSessionInterval());
        EventParams params = new EventParams(eventParams);
        AthenaTracker.getInstance(appId).track("session", params, appId);
        // The code and extras are stored last; track reuses them to restart a session with the
        // same values after an idle gap.
        Config.setSessionCode(appId);
        Config.setExtras(eventParams);
    }

    public static void setEnabled(boolean enable) {
        // DeviceInfoReporter checks this flag before sending; disabling also clears the cache.
        Config.reportAll = enable;
        if (!enable) {
            CacheManager.clear();
        }
    }
}
