/*
 * One impression slot in the bid request: an id, a native object or banner that describes the
 * wanted format, and an Ext holding slot_id, ads, ad_type, adw and adh. Getters exist only for the
 * parts that other code reads back.
 */
package com.zero.tan.data.remote.bean.request;

import com.transsion.json.annotation.JsonField;

/**
 * One impression of the bid request.
 */
public class ImpBean {
    private String id;
    /**
     * native is a Java keyword, so the field takes another name and the annotation restores native
     * as the JSON key. getNative and setNative keep the short name.
     */
    @JsonField(name = "native")
    private NativeBean nativeBean;
    private Banner banner;
    private Ext ext;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public NativeBean getNative() {
        return nativeBean;
    }

    public void setNative(NativeBean nativeBean) {
        this.nativeBean = nativeBean;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    /**
     * Carries only an id, so no size fields are sent with a banner.
     */
    public static class Banner {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

    }

    public static class Ext {
        private String slot_id;
        private int ads;
        private int ad_type;
        private int adw;
        private int adh;

        public void setSlot_id(String slot_id) {
            this.slot_id = slot_id;
        }

        public int getAds() {
            return ads;
        }

        public void setAds(int ads) {
            this.ads = ads;
        }

        public void setAd_type(int ad_type) {
            this.ad_type = ad_type;
        }

        public int getAdw() {
            return adw;
        }

        public void setAdw(int adw) {
            this.adw = adw;
        }

        public int getAdh() {
            return adh;
        }

        public void setAdh(int adh) {
            this.adh = adh;
        }

    }
}
