package com.zero.tan.data.remote.bean.response;

import java.util.List;

/**
 * One seat of the bid response.
 */
public class SeatbidBean {
    private String seat;
    private List<BidBean> bid;

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public List<BidBean> getBid() {
        return bid;
    }

    public void setBid(List<BidBean> bid) {
        this.bid = bid;
    }

}
