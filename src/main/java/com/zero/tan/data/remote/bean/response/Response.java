/*
 * Holds one parsed ad response: its response and request ids, the nbr code, custom data and the
 * AdItems made from its bids. Every accessor is a plain get or set with no checks, so fields stay
 * null, or 0 for nbr, until they are set.
 */
package com.zero.tan.data.remote.bean.response;

import com.zero.tan.data.remote.bean.AdItem;
import java.util.List;

/**
 * Parsed response: the bids flattened into AdItems.
 */
public class Response {
    private String response_id;
    private String request_id;
    private int nbr;
    private String customdata;
    private List<AdItem> adItems;

    public String getResponse_id() {
        return response_id;
    }

    public void setResponse_id(String response_id) {
        this.response_id = response_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public int getNbr() {
        return nbr;
    }

    public void setNbr(int nbr) {
        this.nbr = nbr;
    }

    public String getCustomdata() {
        return customdata;
    }

    public void setCustomdata(String customdata) {
        this.customdata = customdata;
    }

    public List<AdItem> getAdItems() {
        return adItems;
    }

    public void setAdItems(List<AdItem> adItems) {
        this.adItems = adItems;
    }

}
