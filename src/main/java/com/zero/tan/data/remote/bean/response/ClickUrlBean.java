/*
 * Pairs one click tracker url with its tags. AdItem.getClickTrackUrl reads only the url, and tags
 * have a getter but no setter.
 */
package com.zero.tan.data.remote.bean.response;

import java.util.List;

/**
 * Click tracker url with its macro tags.
 */
public class ClickUrlBean {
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
