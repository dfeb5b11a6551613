/*
 * Holds the regs object of a request: a coppa value that defaults to 0 and an ext object that
 * stays null unless set, with toString printing both.
 */
package com.zero.tan.data.remote.bean.request;

/**
 * Regs Parameter for JSON Object
 *
 */

public class RegsBean {
    private int coppa = 0;
    private Ext ext = null;

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public int getCoppa() {
        return coppa;
    }

    public void setCoppa(int coppa) {
        this.coppa = coppa;
    }

    @Override
    public String toString() {
        return "RegsBean{" +
                "coppa=" + coppa +
                ", ext=" + ext +
                '}';
    }
    public static class Ext{

    }
}
