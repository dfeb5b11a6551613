/*
 * Mutable holder for all values of one ad request: app and sdk identity, device and screen
 * details, network and operator data, ids, location and the list of impressions. Every setter
 * stores its argument unchanged, with no validation; the class has no getters and no other logic.
 */
package com.zero.adx.data.bean.request;

import java.util.List;

/**
 * Body of the ad request (POST /svr/api/v1/reqad): app, device, network and location fields and the impressions asked for.
 */
public class AdxRequestBody {
    /**
     * Fields never set keep Java defaults: 0 for the numbers and null for the strings and the
     * list.
     */
    private String token;
    private int appId;
    private String appver;
    private String sdkver;
    private String ua;
    private String make;
    private String brand;
    private String model;
    private int sw;
    private int sh;
    private float sd;
    private String os;
    private String osv;
    private String lang;
    private int conn;
    private String mcc;
    private String mnc;
    private String carrier;
    private String gaid;
    private String ifidMd5;
    private String anid;
    private String mac;
    private float lat;
    private float lon;
    private int accuracy;
    private int osp;
    private List<AdxImpBean> imp;

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSw(int sw) {
        this.sw = sw;
    }

    public void setSh(int sh) {
        this.sh = sh;
    }

    public void setSd(float sd) {
        this.sd = sd;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setConn(int conn) {
        this.conn = conn;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setIfidMd5(String ifidMd5) {
        this.ifidMd5 = ifidMd5;
    }

    public void setAnid(String anid) {
        this.anid = anid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setOsp(int osp) {
        this.osp = osp;
    }

    /**
     * The caller's list is stored itself, not copied, so later changes to that list become part of
     * this body.
     */
    public void setImpList(List<AdxImpBean> imp) {
        this.imp = imp;
    }

}
