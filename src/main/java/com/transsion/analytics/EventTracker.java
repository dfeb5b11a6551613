/*
 * Buffers tracked events on a background pool and writes them in batches to a statistics content
 * provider, and it switches Firebase Analytics collection on or off. initialize builds the
 * singleton once and runs init on the shared executor. init checks that the statistics app and its
 * provider exist, records the app version and watches the user-analysis secure setting. trackEvent
 * drops events until that check succeeds; after that, addToCache appends each event on the
 * executor. It flushes at once when the cache reaches the max cache size, and otherwise schedules
 * a one-shot upload. Firebase collection stays on only while the secure setting equals 1 and
 * config.enabled is true; refreshFirebaseSwitch re-reads that flag from the provider's
 * firebase_switch at most once a day.
 */
package com.transsion.analytics;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton that buffers tracked events and hands them in batches to the
 * com.almetor.statistics content provider. It also turns Firebase Analytics collection on or off.
 */
public class EventTracker {
  /**
   * Volatile so the double-checked test in initialize never sees a partly built instance.
   */
  private static volatile EventTracker instance;
  private static final Object lock = new Object();
  private final Object firebaseLock = new Object();
  private AnalyticsConfig config = new AnalyticsConfig();
  /**
   * Written only by init on a pool thread, and it is never set back to false. Events tracked
   * before init finishes, or when the provider is missing, are dropped.
   */
  private boolean itelEnabled;
  private Context context;
  /**
   * The core size is 0 and the queue is unbounded, so the pool runs a single worker. Tasks
   * therefore run one at a time in submission order, which keeps init ahead of queued events and
   * keeps events in call order. The idle worker exits after two minutes.
   */
  public static ThreadPoolExecutor executor =
      new ThreadPoolExecutor(0, 8, 2, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(),
          new ThreadPoolExecutor.DiscardOldestPolicy());
  /**
   * Static handle to the last scheduled flush. Only addToCache schedules, under the instance lock,
   * after hasUploadTask is false, so at most one flush is pending.
   */
  private static ScheduledFuture uploadTask;
  private static ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);
  private FirebaseAnalytics firebase;
  private long lastSwitchCheck = 0;
  /**
   * Pending records. addToCache and uploadCachedEvents both hold the instance monitor while they
   * copy and clear it, so no record is cleared without being copied.
   */
  private List<EventRecord> cachedEvents = Collections.synchronizedList(new ArrayList<EventRecord>(10));

  /**
   * The EventRecord fields are static, so every record carries the app key and package from the
   * first initialize call.
   */
  private EventTracker(Context context, String appKey) {
    this.context = context.getApplicationContext();
    EventRecord.appKey = appKey;
    EventRecord.pkg = context.getPackageName();
  }

  /**
   * Only the first call builds the tracker, and later context and appKey arguments are ignored.
   */
  public static void initialize(Context context, String appKey) {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new EventTracker(context, appKey);
          instance.scheduleInit();
        }
      }
    }
  }

  public static EventTracker getInstance() {
    return instance;
  }

  private void scheduleInit() {
    executor.submit(new Runnable() {
      @Override
      public void run() {
        init();
      }
    });
  }

  private void init() {
    DebugUtil.initDebug(context);
    boolean itelInstalled = AppUtils.isAppInstalled(context, "com.almetor.statistics");
    boolean isProviderExported = AppUtils.hasTrackDataProvider(context);
    // Delivery needs both the installed package and an exported track-data provider. If either is
    // missing the flag stays false.
    if (itelInstalled && isProviderExported){
      itelEnabled = true;
    }
    EventRecord.version = AppUtils.getAppVersion(context);
    // A change to the user-analysis setting re-syncs Firebase collection on the main looper.
    context.getContentResolver()
        .registerContentObserver(Settings.Secure.getUriFor("itel_user_analysis_enable"),
            false, new ContentObserver(new Handler(Looper.getMainLooper())) {
              @Override
              public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                instance.syncFirebaseAnalytics();
              }
            });
    instance.syncFirebaseAnalytics();
  }

  public void trackEvent(@NonNull String eventId, @NonNull String event,
      @NonNull String subEvent, @Nullable String label, @Nullable Map<String, Object> params) {
    trackEventAt(eventId, event, subEvent, label, System.currentTimeMillis(), params);
  }

  public void trackEventAt(@NonNull final String eventId, @NonNull final String event,
      @NonNull final String subEvent, @Nullable final String label, final long time,
      @Nullable final Map<String, Object> params) {
    // Null or empty identifiers are rejected before the availability check and are never queued.
    if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(event) || TextUtils.isEmpty(subEvent)) {
      DebugUtil.warn("TrackerUtils", "The eventId,event and subevent cannot be null");
      return;
    }
    if (!itelEnabled) {
      DebugUtil.warn("TrackerUtils", "The ItelStatistics does not exist, drop the trackInfo");
      return;
    }
    enqueueEvent(eventId, event, subEvent, label, time, params);
  }

  private void enqueueEvent(@NonNull final String eventId, @NonNull final String event,
      @NonNull final String subEvent, @Nullable final String label, final long time,
      @Nullable final Map<String, Object> params) {
    // The record is built and cached on the executor, so the caller never waits on the provider
    // insert.
    executor.submit(new Runnable() {
      @Override
      public void run() {
        addToCache(new EventRecord(eventId, event, subEvent, label, time, params));
      }
    });
  }

  /**
   * False before the first schedule and after the flush has run or been cancelled.
   */
  public static boolean hasUploadTask() {
    return uploadTask != null && !uploadTask.isCancelled() && !uploadTask.isDone();
  }

  private synchronized void scheduleUpload() {
    Runnable task = new Runnable() {
      @Override
      public void run() {
        uploadCachedEvents();
      }
    };
    // The delay in seconds comes from getMaxEventCount. For example, a value of 30 flushes 30 s
    // after the first event that found no pending flush.
    uploadTask = scheduler.schedule(task, config.getMaxEventCount(), TimeUnit.SECONDS);
  }

  /**
   * Runs on the scheduler thread. It converts every cached record to ContentValues and
   * bulk-inserts them through the resolver. On an exception the cache is kept for a later flush,
   * whereas addToCache clears the cache on failure.
   */
  private synchronized void uploadCachedEvents() {
    List<EventRecord> list = cachedEvents;
    try {
      if (list == null || list.size() == 0) {
        DebugUtil.debug("TrackerUtils", "putData2ItelStatis is no data");
        return;
      }
      int size = list.size();
      Uri uri = Uri.parse("content://com.almetor.statistics.trackdata.TrackDataProvider");
      if (uri != null) {
        ContentValues[] cvs = new ContentValues[size];
        for (int i = 0; i < size; i++) {
          cvs[i] = cachedEvents.get(i).toContentValues();
        }
        context.getApplicationContext().getContentResolver().bulkInsert(uri, cvs);
        DebugUtil.debug("TrackerUtils", "putToItelStatis data size is: " + cachedEvents.size());
        cachedEvents.clear();
        DebugUtil.debug("TrackerUtils", "putData2ItelStatis to DB finish");
      }
    } catch (Exception e) {
      DebugUtil.error("TrackerUtils", "putData2ItelStatis: ", e);
    }
  }

  /**
   * When the list reaches getMaxCacheSize, all records go out in one bulkInsert. For example, with
   * a limit of 20, the 20th add sends 20 rows. The cache is cleared on success, when no provider
   * answers, and on any exception, so a failed batch is not retried.
   */
  private synchronized void addToCache(EventRecord data) {
    cachedEvents.add(data);
    int size = cachedEvents.size();
    DebugUtil.debug("TrackerUtils", "cachedList size is: " + size);
    if(size >= config.getMaxCacheSize()) {
      try {
        Uri uri = Uri.parse("content://com.almetor.statistics.trackdata.TrackDataProvider");
        if (uri != null) {
          ContentValues[] cvs = new ContentValues[size];
          for (int i = 0; i < size; i++) {
            cvs[i] = cachedEvents.get(i).toContentValues();
          }
          // An unstable client turns a crash of the provider's process into an exception here
          // instead of ending this process. The client is closed in finally.
          ContentProviderClient cpc = context.getApplicationContext().getContentResolver()
              .acquireUnstableContentProviderClient(uri);
          if (cpc == null) {
            DebugUtil.warn("TrackerUtils", "unknown uri! " + uri);
            cachedEvents.clear();
            return;
          } else {
            try {
              cpc.bulkInsert(uri, cvs);
            } finally {
              cpc.close();
            }
          }
          DebugUtil.debug("TrackerUtils", "addDatas to itelstatistics is successful ");
          cachedEvents.clear();
        }
      } catch (Exception e) {
        cachedEvents.clear();
        DebugUtil.error("TrackerUtils", "add2Provider: ", e);
      }
    }
    // After a successful size flush the list is empty, so no timer starts. Leftover records start
    // a timer only when none is pending.
    if (!hasUploadTask()) {
      if (!cachedEvents.isEmpty()) {
        DebugUtil.debug("TrackerUtils", "scheduleData2ItelStatistic start");
        scheduleUpload();
      }
    }
  }

  /**
   * Logs an event to Firebase Analytics. Events are only collected while both the
   * user analysis setting and the remote firebase switch are on.
   */

  @Deprecated
  public void logFirebaseEvent(String category, String action, String label, long value) {
    // Refreshes the remote switch first (at most daily) and returns when it is off. The event is
    // also dropped when category or action is empty.
    refreshFirebaseSwitch();
    if (!config.enabled) return;
    if (TextUtils.isEmpty(category)
        || TextUtils.isEmpty(action)) {
      return;
    }
    try {
      synchronized (firebaseLock) {
        // The check is repeated under the lock. It creates the Firebase instance on first use, or
        // disables and drops it when either switch is off.
        if (isAnalyticsEnabled()) {
          if (firebase == null) {
            firebase = FirebaseAnalytics.getInstance(context.getApplicationContext());
            firebase.setAnalyticsCollectionEnabled(true);
          }
          Bundle content = new Bundle();
          String firebaseEvent;
          // The event name joins action and label before any truncation. For example, action
          // "click" and label "banner" give "click_banner". Label, category, action and the event
          // name are each cut to 32 characters.
          if (!TextUtils.isEmpty(label)) {
            firebaseEvent = action + "_" + label;
            if (label.length() > 32) {
              label = label.substring(0, 32);
            }
            content.putString("Label", label);
          } else {
            firebaseEvent = action;
          }
          if (category.length() > 32) {
            category = category.substring(0, 32);
          }
          if (action.length() > 32) {
            action = action.substring(0, 32);
          }
          content.putString("Category", category);
          content.putString("Action", action);
          if (firebaseEvent.length() > 32) {
            firebaseEvent = firebaseEvent.substring(0, 32);
          }
          content.putLong("Value", value);
          firebase.logEvent(firebaseEvent, content);
          DebugUtil.debug("TrackerUtils",
              "logEvent: event = " + firebaseEvent + " category = " + category
                  + " action = " + action + " label = " + label
                  + " value = " + value);
        } else {
          if (firebase != null) {
            firebase.setAnalyticsCollectionEnabled(false);
            firebase = null;
          }
        }
      }
    } catch (Exception e) {
      // Any failure, including one from logEvent, drops the instance so that the next call creates
      // it again.
      synchronized (firebaseLock) {
        firebase = null;
      }
    }
  }

  /**
   * The first call always queries, because lastSwitchCheck starts at 0. The timestamp advances
   * only after a single-row cursor, so a query exception, a missing provider or another row count
   * leads to a new query on the next call.
   */
  public void refreshFirebaseSwitch() {
    if (System.currentTimeMillis() - lastSwitchCheck > TimeUnit.DAYS.toMillis(1)) {
      Cursor c;
      String mFirebaseGooglePlay = "firebase_switch";
      Uri uri;
      try {
        uri = Uri.parse("content://com.almetor.statistics.trackdata.TrackDataProvider");
        c = context.getContentResolver().query(uri, new String[]{mFirebaseGooglePlay}, "",
            null, null);
      } catch (Exception e) {
        return;
      }
      if (c != null && c.getCount() == 1) {
        try {
          int index = c.getColumnIndex(mFirebaseGooglePlay);
          // Moves onto the only row before the column is read.
          c.moveToNext();
          if (index >= 0) {
            int firebaseValue = c.getInt(index);
            boolean lastEnabled = config.enabled;
            // Only 1 enables collection and any other value disables it. A change re-syncs
            // Firebase at once.
            config.enabled = (firebaseValue == 1);
            if (lastEnabled != config.enabled) syncFirebaseAnalytics();
            DebugUtil.debug("TrackerUtils", "firebaseValue from contentProvider: "+firebaseValue);
          }
        } catch (Exception e) {
          Log.e("[TAS]", "get firebase switch", e);
        } finally {
          c.close();
        }
        lastSwitchCheck = System.currentTimeMillis();
      } else {
        DebugUtil.warn("[TAS]", "cursor: "+c);
        if (c != null) {
          c.close();
        }
      }
    }
  }

  /**
   * Applies the same enable or disable rule as logFirebaseEvent without logging anything. It is
   * called from init, from the settings observer and when the remote switch flips.
   */
  private void syncFirebaseAnalytics() {
    try {
      synchronized (firebaseLock) {
        if (isAnalyticsEnabled()) {
          if (firebase == null) {
            firebase = FirebaseAnalytics.getInstance(context.getApplicationContext());
            firebase.setAnalyticsCollectionEnabled(true);
          }
        } else {
          if (firebase != null) {
            firebase.setAnalyticsCollectionEnabled(false);
            firebase = null;
          }
        }
      }
    } catch (Exception e) {
      synchronized (firebaseLock) {
        firebase = null;
      }
    }
  }

  /**
   * A missing setting reads as -1 and a read error gives 0, so both count as off. Only exactly 1
   * counts as on, and config.enabled must also be true.
   */
  private boolean isAnalyticsEnabled() {
    int userAnalysing;
    try {
      userAnalysing = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(),
          "itel_user_analysis_enable", -1) == 1 ? 1 : 0;
    } catch (Exception e) {
      userAnalysing = 0;
    }
    return userAnalysing != 0 && config.enabled;
  }
}
