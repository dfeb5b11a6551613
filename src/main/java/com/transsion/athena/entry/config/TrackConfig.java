/*
 * Holds the mutable upload policy for one tid: push window and timing, hash ranges that decide
 * whether the device takes part, network and stream flags, a per-window push count with its limit,
 * and session length. TrackStore fills it from server JSON or from its app.cfg file, writes every
 * field back there, and reads it to decide when and whether to upload. Nothing here persists or
 * validates values.
 */
package com.transsion.athena.entry.config;

import com.transsion.athena.config.Config;
import com.transsion.athena.util.SystemPropertyReader;
import com.transsion.core.CoreManager;

public final class TrackConfig {

    private int streamFlag = 1;

    /**
     * Upper bound compared with NetworkUtils.getTimeSlot() in TrackStore; a slot above it disables
     * pushing for the tid.
     */
    private int urHash = 100;


    /**
     * 600,000 ms, that is ten minutes; -1 marks pushing as disabled.
     */
    private long pushDuration = 600000;

    private int networkFlag = 0;


    /**
     * Inclusive range for the device's advertising-id hash taken modulo 100 in
     * TrackStore.getEffectivePushDuration; the default 0 to 100 spans the whole 0 to 99 result
     * range.
     */
    private int gMin = 0;///Hash对比的gmin
    private int gMax = 100;/////hash对比的gmax


    private int enMin = 0;
    private int enMax = 0;

    /**
     * Data send status, -1 as initial status.
     */
    private int dataFlag = -1;

    private long pushTime = 0;
    /**
     * Used as a push-count limit, not a time: TrackStore treats 0 as unlimited and otherwise
     * reports the limit as reached once pushCount is at least this value.
     */
    private int minInterval = 0;
    /**
     * Incremented by TrackStore.setDataFlag and zeroed by resetPushState.
     */
    private int pushCount = 0;
    private int elFlag = 0;
    /**
     * 1 × 60 × 10 × 1000 = 600,000 ms; TrackStore replaces it with the server's "s" minutes times
     * 60,000.
     */
    private long sessionTime = 1 * 60 * 10 * 1000;


    public TrackConfig() {

    }


    public final int getStreamFlag() {
        return streamFlag;
    }

    public final void setStreamFlag(int streamFlag) {
        this.streamFlag = streamFlag;
    }

    public final int getUrHash() {
        return urHash;
    }

    public final void setUrHash(int urHash) {
        this.urHash = urHash;
    }

    /**
     * Only when Config.isUseTestHost() is true, the system property debug.athena.push_during may
     * override the stored value, with the stored value as its default. Any exception keeps the
     * stored value. toString and TrackStore's toJson call this getter, so an override also shows
     * up in logs and in the saved file.
     */
    public final long getPushDuration() {
        long duration = pushDuration;
        try {
            if (Config.isUseTestHost()) {
                duration = SystemPropertyReader.getSystemLong(CoreManager.getContext(), "debug.athena.push_during", pushDuration);
            }
        } catch (Exception ignored) {

        }
        return duration;
    }

    public final void setPushDuration(long pushDuration) {
        this.pushDuration = pushDuration;
    }

    public final long getPushTime() {
        return pushTime;
    }

    public final void setPushTime(long time) {
        pushTime = time;
    }

    public final int getNetworkFlag() {
        return networkFlag;
    }

    public final void setNetworkFlag(int networkFlag) {
        this.networkFlag = networkFlag;
    }

    public final void setDataFlag(int dataFlag) {
        this.dataFlag = dataFlag;
    }

    public final int getDataFlag() {
        return dataFlag;
    }

    public final int getGMax() {
        return gMax;
    }

    public final int getGMin() {
        return gMin;
    }


    public final void setGMax(int gMax) {
        this.gMax = gMax;
    }

    public final void setGMin(int gMin) {
        this.gMin = gMin;
    }

    public final void setPushCount(int pushCount) {
        this.pushCount = pushCount;
    }

    public final void incrementPushCount() {
        pushCount++;
    }

    public final int getPushCount() {
        return pushCount;
    }

    public final void setMinInterval(int minInterval) {
        this.minInterval = minInterval;
    }

    public final int getMinInterval() {
        return minInterval;
    }

    public final long getSessionTime() {
        return sessionTime;
    }

    public final void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public final void setEnMax(int enMax) {
        this.enMax = enMax;
    }

    public final void setEnMin(int enMin) {
        this.enMin = enMin;
    }

    public final int getEnMax() {
        return enMax;
    }

    public final int getEnMin() {
        return enMin;
    }

    public final void setElFlag(int elFlag) {
        this.elFlag = elFlag;
    }

    public final int getElFlag() {
        return elFlag;
    }

    @Override
    public final String toString() {
        return "Config {" +
                ", pushTime=" + pushTime +
                ", pushDuration=" + getPushDuration() +
                ", dataFlag=" + dataFlag +
                ", urHash=" + urHash +
                ", gMin=" + gMin +
                ", gMax=" + gMax +
                ", streamFlag=" + streamFlag +
                ", netWorkFlag=" + networkFlag +
                '}';
    }
}
