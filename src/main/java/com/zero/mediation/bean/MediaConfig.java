/*
 * Three static classes mirror the JSON: ConfigData is the root, AdConfig holds one int switch per
 * source, and Msg holds one keyword string per brand plus "other". The keyword strings are
 * returned as raw text, unsplit.
 */
package com.zero.mediation.bean;

import com.transsion.json.annotation.JsonField;

/**
 * The media config (GET ServerManager.getMediaConfigUrl()): ad switch, refresh interval in hours,
 * per-source switches and the brands' sensitive keywords (comma separated).
 */
public class MediaConfig {

    public static class ConfigData {
        @JsonField(name = "ad_flag")
        private int adFlag;
        private int offdur;
        @JsonField(name = "ad_config")
        private AdConfig adConfig;
        private Msg msg;

        public int getAdFlag() {
            return adFlag;
        }

        public int getOffdur() {
            return offdur;
        }

        /**
         * The getter keeps the JSON-style name getAd_config although the field is adConfig.
         */
        public AdConfig getAd_config() {
            return adConfig;
        }

        public Msg getMsg() {
            return msg;
        }

        @Override
        public String toString() {
            return "ConfigData{ad_flag=" + adFlag + ", offdur=" + offdur + ", ad_config=" + adConfig
                    + ", msg=" + msg + '}';
        }
    }

    public static class AdConfig {
        /**
         * Plain int switches, so a switch that is never set reads as 0.
         */
        private int fan;
        private int admob;
        private int tan;
        private int adx;

        public int getFan() {
            return fan;
        }

        public int getAdmob() {
            return admob;
        }

        public int getTan() {
            return tan;
        }

        public int getAdx() {
            return adx;
        }

        @Override
        public String toString() {
            return "{fan=" + fan + ", admob=" + admob + ", tan=" + tan + ", adx=" + adx + '}';
        }
    }

    public static class Msg {
        private String itel;
        private String infinix;
        private String tecno;
        private String other;

        public String getItel() {
            return itel;
        }

        public String getInfinix() {
            return infinix;
        }

        public String getTecno() {
            return tecno;
        }

        public String getOther() {
            return other;
        }

        @Override
        public String toString() {
            return "{itel=" + itel + ", infinix=" + infinix + ", tecno=" + tecno + ", other=" + other + '}';
        }
    }
}
