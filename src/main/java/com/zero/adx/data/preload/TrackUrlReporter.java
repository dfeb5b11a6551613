/*
 * Sends ad tracking URLs as GET requests and keeps entries not yet sent as JSON in the ADX store
 * under Constants2.trackUrlKey, so later calls retry them until they expire. The single instance
 * holds the list being sent and a count of running requests, and reportTrackUrl and the request
 * callbacks lock that instance, so they share one list. A call loads the stored list only when
 * nothing is in flight, appends the new URL and requests each unexpired entry; when its counter
 * reaches zero, succeeded entries are removed and the rest is saved.
 */
package com.zero.adx.data.preload;

import android.text.TextUtils;

import com.transsion.json.JsonUtil;
import com.zero.adx.config.Constants2;
import com.zero.adx.data.bean.AdxTrackUrlBean;
import com.zero.adx.data.bean.AdxTrackUrlInfo;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.request.GetRequest;
import com.zero.ta.common.callback2.JsonCallback;
import com.zero.ta.common.util.Loggers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TrackUrlReporter {
    private static TrackUrlReporter instance;

    // The list whose requests are still running, or null when none are, and how many run.
    private AdxTrackUrlBean reportingBean;
    private int running;

    public static synchronized TrackUrlReporter getInstance() {
        if (instance == null) {
            synchronized (TrackUrlReporter.class) {
                if (instance == null) {
                    instance = new TrackUrlReporter();
                }
            }
        }
        return instance;
    }

    /**
     * cacheTime is in minutes. Zero or a negative value falls back to
     * Constants2.cacheExpiryMillis. Each call sends every stored, unexpired URL, not just the new
     * one. While an earlier call's requests are still running, only the new one is sent.
     */
    public synchronized void reportTrackUrl(String planId, int format, String url, int cacheTime) {
        Loggers.adxLogger.debug("report track url:  " + url + ",cache time is :" + cacheTime + " minitues");
        AdxTrackUrlBean trackUrlBean = reportingBean;
        // Storage is read only when no requests are running; otherwise the in-memory list those
        // requests will save is reused, so the new entry joins it and is saved with it.
        String trackUrlCacheStr = trackUrlBean == null ? AdxStore.getStore().getString(Constants2.trackUrlKey, null) : null;
        if (trackUrlCacheStr != null) {
            trackUrlBean = JsonUtil.fromJson(trackUrlCacheStr, AdxTrackUrlBean.class);
        }

        if (trackUrlBean == null) {
            trackUrlBean = new AdxTrackUrlBean();
        }

        if (!TextUtils.isEmpty(url)) {
            if (trackUrlBean.getTrackInfos() == null) {
                trackUrlBean.setTrackInfos(new ArrayList<>());
            }

            AdxTrackUrlInfo info = new AdxTrackUrlInfo();
            info.setAdType(format);
            info.setPid(planId);
            info.setUrl(url);
            info.setLastReportTime(System.currentTimeMillis());

            // Example: cacheTime 30 gives 30 * 60 * 1000 = 1,800,000 ms. The product is int, so
            // above 35,791 minutes it wraps to a negative value and the entry counts as expired
            // when checked.
            if (cacheTime <= 0) {
                info.setTrackCacheTime(Constants2.cacheExpiryMillis);
            } else {
                info.setTrackCacheTime(cacheTime * 60 * 1000);
            }

            trackUrlBean.getTrackInfos().add(info);

        }

        // queued records whether an earlier call's requests were still running before this call's
        // list is published.
        boolean queued = reportingBean != null;
        reportingBean = trackUrlBean;


        try {
            Iterator<AdxTrackUrlInfo> iterator = trackUrlBean.getTrackInfos().iterator();
            final AdxTrackUrlBean tempUrlBean = trackUrlBean;
            // While earlier requests run, the entries before the new one are already being sent.
            int skipped = queued ? trackUrlBean.getTrackInfos().size() - (TextUtils.isEmpty(url) ? 0 : 1) : 0;
            // Starts at the number of entries to send. Expired entries and finished requests each
            // take one off, and whichever takes it to zero writes the list back.
            AtomicInteger counter = new AtomicInteger(trackUrlBean.getTrackInfos().size() - skipped);
            List<AdxTrackUrlInfo> sendedUrls = new ArrayList<>();
            while (iterator.hasNext()) {
                AdxTrackUrlInfo bean = iterator.next();
                // Example: queued with four entries, the new one last, skipped starts at 3, so the
                // first three are passed over and counter starts at 1.
                if (skipped-- > 0) {
                    continue;
                }

                // Expired entries are dropped without being sent
                if (System.currentTimeMillis() - bean.getLastReportTime() > bean.getTrackCacheTime()) {
                    counter.decrementAndGet();
                    iterator.remove();
                    // When the final entry expires the loop ends here: the list is saved now
                    // because, if every entry expired, no callback is left to save it, and
                    // reportingBean is cleared only if no request is pending.
                    if (!iterator.hasNext()) {
                        String newStr = JsonUtil.toJson(tempUrlBean);
                        AdxStore.getStore().putString(Constants2.trackUrlKey, newStr);
                        if (running == 0) {
                            reportingBean = null;
                        }
                        return;
                    }

                    continue;
                }
                GetRequest request = new GetRequest().setUrl(bean.getUrl());
                request.setListener(new JsonCallback<String>() {
                    @Override
                    protected void onDataLoaded(int parseTime, String data) {
                        handleResponse(parseTime, data);
                    }

                    @Override
                    protected void onError(AdError errorMessage) {
                        Loggers.adxLogger.error("report track url failed,code: " + errorMessage.getErrorCode() + " ,reason: " + errorMessage.getErrorMessage());
                        synchronized (TrackUrlReporter.this) {
                            if (counter.decrementAndGet() == 0) {
                                for (AdxTrackUrlInfo sended : sendedUrls) {
                                    tempUrlBean.getTrackInfos().remove(sended);
                                }
                                String newStr = JsonUtil.toJson(tempUrlBean);
                                AdxStore.getStore().putString(Constants2.trackUrlKey, newStr);
                            }
                            // running spans every call, so reportingBean is cleared only after the
                            // last pending request of any call finishes.
                            if (--running == 0) {
                                reportingBean = null;
                            }
                        }
                    }

                    // Any response counts as success; its content is only logged.
                    protected void handleResponse(int what, String response) {
                        Loggers.adxLogger.debug("report track url success,response: " + response);
                        synchronized (TrackUrlReporter.this) {
                            sendedUrls.add(bean);
                            // Once all requests are done, keep only the entries that were not sent
                            if (counter.decrementAndGet() == 0) {
                                for (AdxTrackUrlInfo sended : sendedUrls) {
                                    tempUrlBean.getTrackInfos().remove(sended);
                                }
                                String newStr = JsonUtil.toJson(tempUrlBean);
                                AdxStore.getStore().putString(Constants2.trackUrlKey, newStr);
                            }
                            if (--running == 0) {
                                reportingBean = null;
                            }
                        }
                    }
                });
                // Counted before loadAd, so even a callback that runs at once on this thread finds
                // the request counted; the lock is reentrant, so it does not block.
                running++;
                request.loadAd();
            }
            if (running == 0) {
                reportingBean = null;
            }
        } catch (Exception e) {
            // An exception here, such as an empty url with no stored list leaving getTrackInfos()
            // null, still clears reportingBean, which was set before the try.
            if (running == 0) {
                reportingBean = null;
            }
            Loggers.adxLogger.debug(e.getLocalizedMessage());
        }


    }

}
