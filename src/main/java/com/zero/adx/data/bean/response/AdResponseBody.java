/*
 * Holds the ad server's answer to one request: a status code and message, the request id and the
 * filled ads. Only rid can be changed after construction, through setRid, and toString prints
 * every field including each ad.
 */
package com.zero.adx.data.bean.response;

import java.util.List;

/**
 * Answer of the ad request: code 0 means success, rid identifies the request, ads the filled ads.
 */
public class AdResponseBody {
    private int code;
    private String msg;
    private String rid;
    private List<AdBean> ads;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public List<AdBean> getAds() {
        return ads;
    }

    @Override
    public String toString() {
        return "AdResponseBody{code=" + code + ", msg=" + msg + ", rid=" + rid + ", ads=" + ads + "}";
    }
}
