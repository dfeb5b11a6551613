/*
 * A write-only bean: callers fill id, name, bundle and an Ext through setters, and the serializer
 * turns the fields into JSON.
 */
package com.zero.tan.data.remote.bean.request;

/**
 * App part of the bid request.
 */
public class AppBean {
    private String id;
    private String name;
    private String bundle;
    private Ext ext;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    /**
     * Both values are strings, so a version number is sent as text.
     */
    public static class Ext {
        private String sdk_version;
        private String sdk_type;

        public void setSdk_version(String sdk_version) {
            this.sdk_version = sdk_version;
        }

        public void setSdk_type(String sdk_type) {
            this.sdk_type = sdk_type;
        }

    }
}
