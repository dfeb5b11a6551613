/*
 * The top of the parsed bid response: ids, nbr and customdata, the list of SeatbidBean entries
 * holding the bids, and an Ext. Most fields have no setter, so the JSON parser fills them.
 */
package com.zero.tan.data.remote.bean.response;

import java.util.List;

/**
 * Bid response as the ad server sends it.
 */
public class AdBean {
    private String id;
    private String bidid;
    private int nbr;
    private String customdata;
    private List<SeatbidBean> seatbid;
    private Ext ext;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBidid() {
        return bidid;
    }

    public int getNbr() {
        return nbr;
    }

    public String getCustomdata() {
        return customdata;
    }

    public List<SeatbidBean> getSeatbid() {
        return seatbid;
    }

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

}
