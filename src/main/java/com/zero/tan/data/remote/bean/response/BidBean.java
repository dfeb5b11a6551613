/*
 * One bid as parsed from a seat: identifiers, price, markup, image url, size, a native object and
 * an Ext. AdItem holds the flattened copy of these values.
 */
package com.zero.tan.data.remote.bean.response;

import com.transsion.json.annotation.JsonField;

/**
 * One bid of a seat.
 */
public class BidBean {
    private String id;
    private String cid;
    private double price;
    private String adm;
    private String iurl;
    private int w;
    private int h;
    /**
     * Renamed for the same reason as in the request ImpBean, because native is a Java keyword. The
     * annotation keeps native as the JSON key.
     */
    @JsonField(name = "native")
    private NativeBean nativeBean;
    private ExtBean ext;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getAdm() {
        return adm;
    }

    public String getIurl() {
        return iurl;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public NativeBean getNativeBean() {
        return nativeBean;
    }

    public ExtBean getExt() {
        return ext;
    }

    public void setExt(ExtBean ext) {
        this.ext = ext;
    }

}
