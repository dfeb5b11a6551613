/*
 * Holds the response ext object, whose one value, offline, is 0 until set.
 */
package com.zero.tan.data.remote.bean.response;

/**
 * ext Parameter for Json Object
 *
 */
public class Ext {
    public int offline =0;
    public int getOffline() {
        return offline;
    }

    public void setOffline(int offline) {
        this.offline = offline;
    }

}
