/*
 * Holds one seat's list of BidBeans, exposed only through a getter.
 */
package com.zero.tan.data.remote.bean.response;

import java.util.List;

/**
 * One seat of the bid response.
 */
public class SeatbidBean {
    private List<BidBean> bid;

    public List<BidBean> getBid() {
        return bid;
    }

}
