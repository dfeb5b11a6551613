/*
 * The same shape as ClickUrlBean, a url plus tags. AdItem.getImpTrackUrl joins only the urls of
 * these beans.
 */
package com.zero.tan.data.remote.bean.response;

import java.util.List;

/**
 * Impression tracker url with its macro tags.
 */
public class ImptrackersBean {
    private String url;
    private List<TagsBean> tags;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<TagsBean> getTags() {
        return tags;
    }

}
