/*
 * Plain mutable holder whose Serializable marker lets it travel in an Intent extra; renderType
 * decides how renderContent is read.
 */
package com.zero.ta.common.bean;

import java.io.Serializable;

/**
 * What TAdActivity renders, passed as the intent extra "InterstitialBean". renderType: 1 image
 * url, 2 web page url or html, 3 adm markup. Events are broadcast as broadCastPrefix + suffix.
 */
public class InterstitialBean implements Serializable {

    private String broadCastPrefix;
    private int renderType;
    private String renderContent;

    /**
     * Leaves renderType at 0, outside the documented 1 to 3, so the setters must fill the fields
     * before the bean is sent.
     */
    public InterstitialBean() {
    }

    public InterstitialBean(String broadCastPrefix, int renderType, String renderContent) {
        this.broadCastPrefix = broadCastPrefix;
        this.renderType = renderType;
        this.renderContent = renderContent;
    }

    public String getBroadCastPrefix() {
        return broadCastPrefix;
    }

    public void setBroadCastPrefix(String broadCastPrefix) {
        this.broadCastPrefix = broadCastPrefix;
    }

    public int getRenderType() {
        return renderType;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public String getRenderContent() {
        return renderContent;
    }

    public void setRenderContent(String renderContent) {
        this.renderContent = renderContent;
    }
}
