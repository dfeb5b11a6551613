/*
 * Wraps the stored list of track URL entries; the JsonField annotation ties the list to the
 * "trackInfos" key in JSON.
 */
package com.zero.adx.data.bean;

import com.transsion.json.annotation.JsonField;

import java.util.List;

public class AdxTrackUrlBean {
    @JsonField(name = "trackInfos")
    private List<AdxTrackUrlInfo> trackInfos;

    public List<AdxTrackUrlInfo> getTrackInfos() {
        return trackInfos;
    }

    public void setTrackInfos(List<AdxTrackUrlInfo> trackInfos) {
        this.trackInfos = trackInfos;
    }
}
