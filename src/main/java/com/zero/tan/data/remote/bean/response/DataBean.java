/*
 * A value string with an Ext type code. Both classes implement Serializable because Java
 * serialization of a DataBean whose ext is set fails with NotSerializableException unless the Ext
 * is serializable too.
 */
package com.zero.tan.data.remote.bean.response;

import java.io.Serializable;

/**
 * Data asset of a native response.
 */
public class DataBean implements Serializable {
    private String value;
    private Ext ext;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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
