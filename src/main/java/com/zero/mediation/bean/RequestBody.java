/*
 * Carries the device, app and network facts of a config request in one mutable bean. Values go in
 * only through its setters and, with no getters, come out only when the whole object is serialized
 * by field name. Each field name is therefore part of what the server receives. Fields never set
 * keep Java defaults: null for the strings and 0 for the numbers.
 */
package com.zero.mediation.bean;

/**
 * Device and app part of the slot config request (AdServerRequest), sent as JSON with its field
 * names; the request adds slotid and gaid.
 */
public class RequestBody {
    /**
     * Renaming any field changes the JSON key sent, since serialization goes by field names.
     */
    private String token;
    private int appid;
    private String appver;
    private String pkgname;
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
    private String ifidMd5;
    private String anid;
    private String mac;
    /**
     * lat, lon and accuracy are primitives that stay 0 unless set, so a request built without a
     * location still carries 0 for each.
     */
    private float lat;
    private float lon;
    private int accuracy;
    /**
     * androidLite and sdkLite are ints rather than booleans, so the caller sets the exact numbers;
     * unset, they are 0.
     */
    private int androidLite;
    private int sdkLite;

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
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

    public void setAndroidLite(int androidLite) {
        this.androidLite = androidLite;
    }

    public void setSdkLite(int sdkLite) {
        this.sdkLite = sdkLite;
    }
}
