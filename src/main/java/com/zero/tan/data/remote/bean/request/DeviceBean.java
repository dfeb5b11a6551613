/*
 * A write-only description of the device in the bid request: flat fields for screen, OS, language
 * and connection, a Geo for location, and an Ext for identifiers and locale. Every member is a
 * setter, so the caller builds the object once and it is then serialized. Unset int fields stay 0
 * and unset objects stay null.
 */
package com.zero.tan.data.remote.bean.request;

/**
 * Device part of the bid request.
 */
public class DeviceBean {
    private String cccode;
    private String didmd5;
    private int devicetype;
    private String make;
    private String model;
    private String ifa;
    private int w;
    private int h;
    private String language;
    private String os;
    private String osv;
    /**
     * ppi and pxratio are ints, so a fractional screen density such as 2.75 has to be rounded or
     * truncated by the caller before it is set.
     */
    private int ppi;
    private int pxratio;
    /**
     * UserAgentUtils.getUserAgent supplies a string of this kind, which may be empty but is not
     * null.
     */
    private String ua;
    /**
     * NetUtils.getConnectionType produces values in this numbering: 0, 2, 4, 5 or 6.
     */
    private int connectiontype;
    private Geo geo;
    private Ext ext;

    public void setCccode(String cccode) {
        this.cccode = cccode;
    }

    public void setDidmd5(String didmd5) {
        this.didmd5 = didmd5;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setIfa(String ifa) {
        this.ifa = ifa;
    }

    public void setW(int w) {
        this.w = w;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setPpi(int ppi) {
        this.ppi = ppi;
    }

    public void setPxratio(int pxratio) {
        this.pxratio = pxratio;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setConnectiontype(int connectiontype) {
        this.connectiontype = connectiontype;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public static class Geo {
        /**
         * A float keeps about seven significant digits, so a coordinate like 28.6139391 keeps only
         * about five decimal places.
         */
        private float lat;
        private float lon;
        private String city;
        private String country;
        private String region;
        private int accuracy;
        private int type;

        public void setLat(float lat) {
            this.lat = lat;
        }

        public void setLon(float lon) {
            this.lon = lon;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setAccuracy(int accuracy) {
            this.accuracy = accuracy;
        }

        public void setType(int type) {
            this.type = type;
        }

    }

    /**
     * The extension object serialized under ext. All its fields are strings except orientation.
     */
    public static class Ext {
        private String bundle;
        private String brand;
        private String android_id;
        private String gaid;
        private int orientation;
        private String locale;

        public void setBundle(String bundle) {
            this.bundle = bundle;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setAndroid_id(String android_id) {
            this.android_id = android_id;
        }

        public void setGaid(String gaid) {
            this.gaid = gaid;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }

    }
}
