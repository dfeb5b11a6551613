/*
 * An image asset: url, width, height and an Ext carrying a type code. Both the class and its Ext
 * implement Serializable, since Java serialization walks into every non-transient field and would
 * otherwise throw NotSerializableException on a non-null ext.
 */
package com.zero.tan.data.remote.bean.response;

import java.io.Serializable;

/**
 * Image asset of a native response.
 */
public class ImgBean implements Serializable {
    private String url;
    private int w;
    private int h;
    private Ext ext;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public static class Ext implements Serializable {
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

    }
}
