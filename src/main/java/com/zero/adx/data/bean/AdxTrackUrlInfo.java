/*
 * Mutable bean for one pending tracking url. Setters store their values as given, with no checks,
 * and nothing in this class compares the two times.
 */
package com.zero.adx.data.bean;

/**
 * A tracking url waiting to be sent: its ad type, placement, when it was stored and how long (ms) it may wait.
 */
public class AdxTrackUrlInfo {
    private int adType;
    private String pid;
    private String url;
    private long lastReportTime;
    private long trackCacheTime;

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getLastReportTime() {
        return lastReportTime;
    }

    public void setLastReportTime(long lastReportTime) {
        this.lastReportTime = lastReportTime;
    }

    public long getTrackCacheTime() {
        return trackCacheTime;
    }

    public void setTrackCacheTime(long trackCacheTime) {
        this.trackCacheTime = trackCacheTime;
    }

}
