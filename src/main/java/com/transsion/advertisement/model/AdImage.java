/*
 * Holds an ad image's two URLs; getHdpiUrl falls back to the default url when no hdpi one was
 * sent.
 */
package com.transsion.advertisement.model;

/**
 * An ad image as the ad server sends it: the default url and the one for hdpi screens.
 */
public class AdImage {
    private String url;
    private String hdpiUrl;

    public String getUrl() {
        return url;
    }

    public String getHdpiUrl() {
        return hdpiUrl != null ? hdpiUrl : url;
    }
}
