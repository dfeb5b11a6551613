/*
 * Holds one slot's server-sent mediation config and doubles as its Room row, keyed by slotid. The
 * network list is stored through NetWorkConverter. lastLoadTime, written through setLastLoadTime,
 * works with offdur in isExpires to decide when the stored row is stale. isNetWorkEmpty lets
 * callers tell apart a config that lists no source.
 */
package com.zero.mediation.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import com.zero.mediation.db.NetWorkConverter;

import java.util.ArrayList;

/**
 * A slot's mediation config as the server's /svr/api/v1/network answers it, stored one row per
 * slot in AdResponseBody. offdur is the refresh interval in hours, lastLoadTime when it was stored.
 */
@Entity(tableName = "AdResponseBody")
@TypeConverters(NetWorkConverter.class)
public class ResponseBody {
    private int code;
    private int cid;
    private String rid;
    private String msg;
    /**
     * slotid is the primary key and Room requires it non-null, so it starts initialised rather
     * than null.
     */
    @PrimaryKey
    @NonNull
    private String slotid = "";
    private int adt;
    private int adnum;
    private int navt;
    private int offdur;
    private int waitime;
    private int cwaittime;
    private int model;
    private ArrayList<NetWork> network;
    /**
     * Boxed so that null can stand for never stored; isExpires treats null as expired.
     */
    private Long lastLoadTime;

    public ResponseBody() {
    }

    public ResponseBody(int code, int cid, String rid, String msg, @NonNull String slotid, int adt,
                        int adnum, int navt, int offdur, int waitime, int cwaittime, int model,
                        ArrayList<NetWork> network, Long lastLoadTime) {
        this.code = code;
        this.cid = cid;
        this.rid = rid;
        this.msg = msg;
        this.slotid = slotid;
        this.adt = adt;
        this.adnum = adnum;
        this.navt = navt;
        this.offdur = offdur;
        this.waitime = waitime;
        this.cwaittime = cwaittime;
        this.model = model;
        this.network = network;
        this.lastLoadTime = lastLoadTime;
    }

    /**
     * True when never loaded from the server or loaded more than offdur hours ago.
     */
    public boolean isExpires() {
        // The 60L makes the product long, so a large offdur cannot overflow int: offdur 1000 gives
        // 3,600,000,000 ms, beyond the int maximum. Example: offdur 2 allows 7,200,000 ms, so a
        // row stored three hours ago is expired. With offdur 0, any row stored in an earlier
        // millisecond is expired.
        return lastLoadTime == null
                || System.currentTimeMillis() - lastLoadTime > offdur * 60L * 60 * 1000;
    }

    /**
     * Null and an empty list both count as empty, so callers need no separate null check before
     * iterating.
     */
    public boolean isNetWorkEmpty() {
        return network == null || network.isEmpty();
    }

    public int getCode() {
        return code;
    }

    public int getCid() {
        return cid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getMsg() {
        return msg;
    }

    @NonNull
    public String getSlotid() {
        return slotid;
    }

    public void setSlotid(@NonNull String slotid) {
        this.slotid = slotid;
    }

    public int getAdt() {
        return adt;
    }

    public int getAdnum() {
        return adnum;
    }

    public int getNavt() {
        return navt;
    }

    public int getOffdur() {
        return offdur;
    }

    public void setOffdur(int offdur) {
        this.offdur = offdur;
    }

    public int getWaitime() {
        return waitime;
    }

    public int getCwaittime() {
        return cwaittime;
    }

    public int getModel() {
        return model;
    }

    public ArrayList<NetWork> getNetwork() {
        return network;
    }

    public Long getLastLoadTime() {
        return lastLoadTime;
    }

    public void setLastLoadTime(Long lastLoadTime) {
        this.lastLoadTime = lastLoadTime;
    }

    /**
     * Leaves out adnum, navt, waitime and model.
     */
    @Override
    public String toString() {
        return "ResponseBody{code=" + code + ", cid=" + cid + ", rid='" + rid + "', msg='" + msg
                + "', slotid='" + slotid + "', adt=" + adt + ", offdur=" + offdur + ", cwaittime="
                + cwaittime + ", network=" + network + ", lastLoadTime=" + lastLoadTime + '}';
    }
}
