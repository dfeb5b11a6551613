/*
 * Carries one set of ad tracking values, assembled with the nested Builder: its setters each store
 * one value and return the builder so calls chain, and build() hands the builder to the
 * constructor, which copies all eleven fields across one to one. Fields never set keep Java
 * defaults, null for strings and 0 for ints. Fields of both classes are public, so values can
 * still be changed after build().
 */
package com.zero.adx.data.bean;

public class AdxTrackInfo {

    public String tk;

    public String rid;

    public int aid;

    public String pid;

    public String dev;

    public int adt;

    public int cvt;

    public String cvid;

    public String prc;

    public String invent;

    public String gid;


    /**
     * Reads the builder's fields at call time, so changing the builder afterwards leaves this
     * object as it was.
     */
    public AdxTrackInfo(Builder builder) {
        this.tk = builder.tk;
        this.rid = builder.rid;
        this.aid = builder.aid;
        this.pid = builder.pid;
        this.dev = builder.dev;
        this.adt = builder.adt;
        this.cvt = builder.cvt;
        this.cvid = builder.cvid;
        this.prc = builder.prc;
        this.invent = builder.invent;
        this.gid = builder.gid;
    }


    /**
     * Only aid is printed bare; every other value, including the int fields adt and cvt, is
     * wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "AdxTrackInfo{" +
                "tk='" + tk + '\'' +
                ", rid='" + rid + '\'' +
                ", aid=" + aid +
                ", pid='" + pid + '\'' +
                ", dev='" + dev + '\'' +
                ", adt='" + adt + '\'' +
                ", cvt='" + cvt + '\'' +
                ", cvid='" + cvid + '\'' +
                ", prc='" + prc + '\'' +
                ", invent='" + invent + '\'' +
                ", gid='" + gid + '\'' +
                '}';
    }


    public static final class Builder {

        public String tk;

        public String rid;

        public int aid;

        public String pid;

        public String dev;

        public int adt;

        public int cvt;

        public String cvid;

        public String prc;

        public String invent;

        public String gid;

        public Builder setTk(String tk) {
            this.tk = tk;
            return this;
        }

        public Builder setRid(String rid) {
            this.rid = rid;
            return this;
        }

        public Builder setAid(int aid) {
            this.aid = aid;
            return this;
        }

        public Builder setPid(String pid) {
            this.pid = pid;
            return this;
        }

        public Builder setDev(String dev) {
            this.dev = dev;
            return this;
        }

        public Builder setAdt(int adt) {
            this.adt = adt;
            return this;
        }

        public Builder setCvt(int cvt) {
            this.cvt = cvt;
            return this;
        }

        public Builder setCvid(String cvid) {
            this.cvid = cvid;
            return this;
        }

        public Builder setPrc(String prc) {
            this.prc = prc;
            return this;
        }

        public Builder setInvent(String invent) {
            this.invent = invent;
            return this;
        }

        public Builder setGid(String gid) {
            this.gid = gid;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values, so one builder can
         * produce several differing objects by changing setters between calls.
         */
        public AdxTrackInfo build() {
            return new AdxTrackInfo(this);
        }


    }

}
